/*
 * Small replacement for PullToRefreshHeaderGridView (com.handmark.pulltorefresh.library), which
 * the served pull-to-refresh apklib lacks: pull-to-refresh around a HeaderGridView, modelled on the
 * apklib's PullToRefreshGridView. Written from this app's callers
 * (BasePullToRefreshGridViewFragment and the layouts that use it); the rest comes from the
 * apklib's PullToRefreshAdapterViewBase.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHeaderGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshHeaderGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new InternalHeaderGridView(context, attrs);
        // the apklib's generated id (res/values/ids.xml), as PullToRefreshGridView uses
        gridView.setId(R.id.gridview);
        return gridView;
    }

    /** Hands setEmptyView to the pull-to-refresh frame and reports over-scrolls to it. */
    final class InternalHeaderGridView extends HeaderGridView implements EmptyViewMethodAccessor {

        InternalHeaderGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshHeaderGridView.this.setEmptyView(emptyView);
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
            OverscrollHelper.overScrollBy(PullToRefreshHeaderGridView.this, deltaX, scrollX,
                    deltaY, scrollY, isTouchEvent);
            return result;
        }
    }
}
