/*
 * Fills in the adapter-view template with inert defaults: no layout, no container id, no adapter
 * and no binding. It finds an optional empty image by a fixed id before the parent's setup runs.
 * It also offers a divider colour and height read from app resources, for subclasses that apply
 * them.
 */
package com.misavik.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppContextHolder;

/**
 * 
 * Bind a data list to a Container View.
 * 
 */
public class BaseListTmpFragment<A extends BaseAdapter, T extends ViewGroup> extends
        BaseAdapterViewFragment<A, T> {

    protected ImageView emptyImageView;
    
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Off by default; subclasses decide when the empty image may be shown.
     */
    protected boolean isEmptyViewEnabled(){
        return false;
    }
    
    @Override
    protected void initViews(View view) {
        // Looked up before super.initViews so that setupContainer, which runs inside it, can
        // already use the empty image.
        emptyImageView = (ImageView) view.findViewById(R.id.emptyimgview);

        super.initViews(view);
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    protected Drawable createDivider() {
        // Reads the colour through the application context, so it works before the fragment is
        // attached.
        return new ColorDrawable(AppContextHolder.getAppContext().getResources().getColor(R.color.list_divider));
    }

    protected int getDividerHeight() {
        return AppContextHolder.getAppContext().getResources().getDimensionPixelSize(R.dimen.list_divider);
    }
    
    public View getEmptyView() {
        return emptyImageView;
    }

    public ImageView getEmptyImageView() {
        return emptyImageView;
    }

    @Override
    protected A createAdapter(T container) {
        return null;
    }

    @Override
    protected void bindAdapter(T container, A adapter) {
    }

}
