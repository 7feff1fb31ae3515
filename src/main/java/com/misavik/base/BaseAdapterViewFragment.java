/*
 * Base for fragments that show an adapter in a list or grid container. initViews finds the
 * container, asks the subclass for an adapter, lets it configure the container and then binds the
 * two. Setup and binding are skipped when no container is found, and binding alone is skipped when
 * no adapter is made. Static helpers replace the contents of a list adapter or swap the cursor on
 * a cursor adapter.
 */
package com.misavik.base;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BaseListAdapter;

import java.util.List;

/**
 * The Adapter View(List、Grid) Container Fragment<br>
 */
public abstract class BaseAdapterViewFragment<A extends BaseAdapter, T extends ViewGroup> extends
        TemplateBaseFragment {

    private T container;

    private A adapter;
    
    @Override
    protected void initViews(View view) {
        // create and bind adapter;
        container = findContainer(view);
        // createAdapter is called even when container is null, so implementations must accept a
        // null argument.
        adapter = createAdapter(container);

        if (container != null) {
            setupContainer(container);
            if (adapter != null) {
                bindAdapter(container, adapter);
            }
        }
    }
    
    protected T findContainer(View view) {
        // The cast is unchecked, so a view of the wrong type only fails later, where it is used as
        // T.
        return (T) view.findViewById(getContainerId());
    }
    
    /**
     * Hook that runs before the adapter is bound; it does nothing by default.
     */
    protected void setupContainer(T container) {
        
    }
    
    protected T getContainer() {
        return container;
    }
    
    protected abstract int getContainerId();
    
    protected abstract A createAdapter(T container);
    
    protected abstract void bindAdapter(T container, A adapter);
    
    public A getAdapter() {
        return adapter;
    }

    /**
     * Clears before appending, so old items don't stay next to the new ones; a null adapter is
     * ignored.
     */
    public static <T> void refreshData(List<T> data, BaseListAdapter<T> adapter) {
        if (adapter != null) {
            adapter.clear();
            bindData(data, adapter);
        }
    }
    
    public static void swapCursor(Cursor cursor, CursorAdapter adapter) {
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Unlike refreshData, this appends without clearing and does not check adapter for null.
     */
    public static <T> void bindData(List<T> data, BaseListAdapter<T> adapter) {
        adapter.addAll(data);
    }
}
