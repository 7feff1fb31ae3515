/*
 * Binds the pull-to-refresh template to a pull-to-refresh header grid. findContainer wires the
 * refresh and last-item listeners and returns the inner grid. setupContainer adds the base header
 * and footers and attaches the empty view, and the header and footer hooks add views to the grid.
 * After setup, the refresh mode and footer visibility come from getInitialRefreshMode, and the
 * last-updated label is stamped with the current time. Refresh, failure and hide-empty calls each
 * post onRefreshComplete one second later.
 */
package com.misavik.base;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppContextHolder;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

public class BasePullToRefreshGridViewFragment<A extends BaseAdapter> extends BasePullToRefreshFragment<A, HeaderGridView> {

    /**
     * Set in initPullToRefresh, which runs from findContainer. It is null before that, which is
     * why the delayed-completion methods check it.
     */
    private PullToRefreshHeaderGridView pullToRefresh;
    
    @Override
    protected void addHeader(HeaderGridView container, View view) {
        addGridHeader(container, view);
    }

    @Override
    protected void bindAdapter(HeaderGridView container, A adapter) {
        bindGridAdapter(container, adapter);
    }

    @Override
    protected HeaderGridView findContainer(View view) {
        return initPullToRefresh(view);
    }

    @Override
    protected void setupContainer(HeaderGridView container) {
        setupGrid(container);
    }

    @Override
    protected void addFooter(HeaderGridView container, View view) {
        addGridFooter(container, view);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_pullrefresh_gridview_layout;
    }
    
    @Override
    protected int getContainerId() {
        return R.id.pull_to_refresh;
    }
    
    @Override
	protected void initViews(View view) {
    	super.initViews(view);
    	// Must follow super.initViews, because pullToRefresh and the footer views are only set
    	// once the container has been found and set up.
    	updateRefreshMode();
    	
    	//更新显示更新时间
    	String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

    protected HeaderGridView initPullToRefresh(View view) {
        // The cast assumes the view with getContainerId is a PullToRefreshHeaderGridView. The
        // method returns the inner refreshable grid, which the template then sets up and binds.
        pullToRefresh = (PullToRefreshHeaderGridView) view
                .findViewById(getContainerId());

        // 下拉刷新list
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // setLoading(false) shows the footer, then showIdleFooter resets the footer
                // children and the mode. With the default PULL_FROM_START the footer ends up GONE,
                // and the false result means onRefreshComplete is called at once.
                setLoading(false);
                if (!showIdleFooter()) {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Shows the loading footer; because that returns false, the refresh indicator is
                // closed straight away.
                if (!showLoadingFooter()) {
                    refreshView.onRefreshComplete();
                }
            }
        });

        // load more when the last item becomes visible.
        pullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // When not already loading, this shows the loading footer and calls
                // setRefreshing(true), which sets loading, hides the footer and schedules
                // completion. onLoadMore runs in either case.
                if (!isLoading() && !showLoadingFooter()) {
                    setRefreshing(true);
                }
                onLoadMore();
            }
        });

        return pullToRefresh.getRefreshableView();
    }

    protected void bindGridAdapter(HeaderGridView container, A adapter) {
        container.setAdapter(adapter);
    }

    protected void setupGrid(HeaderGridView container) {
        // Runs the base setup first, so the header and footers are added before the empty view is
        // attached.
        super.setupContainer(container);

        // The empty view is attached only when it is allowed and both the view and the image
        // exist. The image is then made visible, so an empty grid shows it.
        if (isEmptyViewEnabled() && getEmptyView() != null
                && getEmptyImageView() != null) {
            container.setEmptyView(getEmptyView());

            AppContextHolder.setVisible(getEmptyImageView(), true);
        }
    }

    protected void addGridHeader(HeaderGridView container, View header) {
        if (container != null) {
            container.addHeaderView(header);
        }
    }

    protected void addGridFooter(HeaderGridView container, View footer) {
        if (container != null) {
            container.addFooterView(footer);
        }
    }

    /**
     * Hook for subclasses. The default allows only pull-down, which also makes updateRefreshMode
     * hide the load footer.
     */
    protected PullToRefreshBase.Mode getInitialRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }
    
    @Override
    protected boolean showIdleFooter() {
        // Reapplies the initial mode, because setRefreshing may have replaced it.
        updateRefreshMode();
        return super.showIdleFooter();
    }

    protected void updateRefreshMode() {
        Mode mode = getInitialRefreshMode();
        pullToRefresh.setMode(mode);

        // The footer shows only when pulling from the end is possible. BOTH or PULL_FROM_END make
        // it visible, and any other mode hides it.
        if (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) {
            setFooterVisibility(View.VISIBLE);
        } else {
            setFooterVisibility(View.GONE);
        }
    }
    
    @Override
    protected void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);

        if (pullToRefresh != null) {
            if (refreshing) {
                // A starting refresh forces pull-down only, until showIdleFooter restores the
                // initial mode.
                pullToRefresh.setMode(Mode.PULL_FROM_START);
            }
            // Completion is posted to the view's queue one second later, whether refreshing
            // started or stopped.
            pullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.onRefreshComplete();
                }
            }, 1000); // 1000ms延时
        }
    }

    @Override
    protected void hideEmptyImage() {
        if (isEmptyViewEnabled()) {
            AppContextHolder.setVisible(emptyImageView, false);
        }

        // Same delayed completion as setRefreshing, but without touching the loading flag or the
        // mode.
        if (pullToRefresh != null) {
            pullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.onRefreshComplete();
                }
            }, 1000); 
        }
    }

    @Override
    protected void onLoadFailed(boolean retry) {
        // The base hides the empty image and shows the error footer; this adds the delayed
        // completion.
        super.onLoadFailed(retry);

        if (pullToRefresh != null) {
            pullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.onRefreshComplete();
                }
            }, 1000); 
        }
    }
    
}
