/*
 * Small replacement for HeaderGridView (com.handmark.pulltorefresh.library), which the served
 * pull-to-refresh apklib lacks: a GridView with header and footer views, each shown as a row of
 * its own across the full width. Written from this app's callers
 * (BasePullToRefreshGridViewFragment: addHeaderView, addFooterView; WallpaperFrag:
 * setAdapter, setEmptyView, setSelector, setOnItemClickListener), not from any library source.
 *
 * How: the adapter given to setAdapter is wrapped; each header / footer takes a whole row of
 * numColumns cells (the first cell holds the view, measured as wide as the grid; the others are
 * empty placeholders as high as it), and the last row of items is filled up with empty cells
 * before the footers. Header, footer and filler cells are disabled (no item click). Item positions
 * seen by an OnItemClickListener count the header cells, as ListView's count its headers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {

    private final ArrayList<FullWidthRow> headers = new ArrayList<FullWidthRow>();
    private final ArrayList<FullWidthRow> footers = new ArrayList<FullWidthRow>();
    private RowsAdapter rowsAdapter;
    /**
     * Columns asked for (setNumColumns); no initializer: GridView's constructor sets it. The app's
     * layouts always give numColumns (auto_fit is not supported: it counts as one column).
     */
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a header view, a full-width row above the items. */
    public void addHeaderView(View header) {
        headers.add(new FullWidthRow(getContext(), header));
        rowsChanged();
    }

    /** Adds a footer view, a full-width row below the items. */
    public void addFooterView(View footer) {
        footers.add(new FullWidthRow(getContext(), footer));
        rowsChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (rowsAdapter != null) {
            rowsAdapter.release();
        }
        rowsAdapter = adapter == null ? null : new RowsAdapter(adapter);
        super.setAdapter(rowsAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        rowsChanged();
    }

    private int columns() {
        return Math.max(1, requestedColumns);
    }

    private void rowsChanged() {
        if (rowsAdapter != null) {
            rowsAdapter.notifyDataSetChanged();
        }
    }

    /** Width a full-width row is measured to: the grid's inner width (0 = not known yet). */
    private int innerWidth() {
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : getWidth();
        return Math.max(0, width - getPaddingLeft() - getPaddingRight());
    }

    /** Holds a header / footer view; measured as wide as the grid though it sits in one cell. */
    private final class FullWidthRow extends FrameLayout {

        FullWidthRow(Context context, View view) {
            super(context);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = innerWidth();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell. In a header / footer row it is as high as that row's view; filling up the
     * last row of items it is as high as the cell before it.
     */
    private static final class Placeholder extends View {

        private final View row;

        Placeholder(Context context, View row) {
            super(context);
            this.row = row;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (row != null) {
                height = row.getMeasuredHeight();
            } else if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /** The wrapping adapter: header rows, the items, filler cells, footer rows. */
    private final class RowsAdapter extends BaseAdapter {

        private final ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        RowsAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        private int itemCount() {
            return items.getCount();
        }

        /** Items plus the empty cells that fill their last row up (only when footers follow). */
        private int itemCells() {
            int count = itemCount();
            int cols = columns();
            if (footers.isEmpty() || count % cols == 0) {
                return count;
            }
            return count + cols - count % cols;
        }

        /** Index into the items, or -1 for a header / footer / filler cell. */
        private int itemIndex(int position) {
            int index = position - headerCells();
            return index >= 0 && index < itemCount() ? index : -1;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? items.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? items.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && footers.isEmpty() && items.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && items.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, items.getViewTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            // header, footer and filler cells are never recycled
            return index >= 0 ? items.getItemViewType(index) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            if (index >= 0) {
                return items.getView(index, convertView, parent);
            }
            int cols = columns();
            int headerCells = headerCells();
            FullWidthRow row;
            int cell;
            if (position < headerCells) {
                row = headers.get(position / cols);
                cell = position % cols;
            } else {
                int footerPosition = position - headerCells - itemCells();
                if (footerPosition < 0) {
                    // filler cell of the last row of items
                    return placeholder(null);
                }
                row = footers.get(footerPosition / cols);
                cell = footerPosition % cols;
            }
            return cell == 0 ? row : placeholder(row);
        }

        private View placeholder(View row) {
            Placeholder view = new Placeholder(getContext(), row);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }
}
