/*
 * Small replacement for PullToRefreshSwipeListView (com.handmark.swipelistview.library.swipelistview),
 * written for this app from its callers (BasePullToRefreshSwipeListFragment and the layout that
 * uses it): pull-to-refresh around a SwipeListView, modelled on the served pull-to-refresh
 * apklib's PullToRefreshListView without its in-list loading views; the rest comes from the
 * apklib's PullToRefreshAdapterViewBase.
 */
package com.handmark.swipelistview.library.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSwipeListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshSwipeListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeListView listView = new InternalSwipeListView(context, attrs);
        // as PullToRefreshListView does, so it can be used like a ListActivity's list
        listView.setId(android.R.id.list);
        return listView;
    }

    /** Hands setEmptyView to the pull-to-refresh frame and reports over-scrolls to it. */
    final class InternalSwipeListView extends SwipeListView implements EmptyViewMethodAccessor {

        InternalSwipeListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshSwipeListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                       int maxOverScrollY, boolean isTouchEvent) {
            boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshSwipeListView.this, deltaX, scrollX,
                    deltaY, scrollY, isTouchEvent);
            return result;
        }
    }
}
