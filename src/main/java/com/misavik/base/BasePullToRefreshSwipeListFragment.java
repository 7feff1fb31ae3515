/*
 * Binds the pull-to-refresh template to a pull-to-refresh SwipeListView. findContainer wires the
 * refresh and last-item listeners and returns the inner swipe list. Setup adds the header and
 * footers with their dividers off, attaches the empty view and applies the divider. After setup
 * the default locale is switched, the refresh mode and footer visibility follow
 * getInitialRefreshMode, and the last-updated label is stamped. Refresh, failure and hide-empty
 * calls each post onRefreshComplete one second later.
 */
package com.misavik.base;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppContextHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.swipelistview.library.swipelistview.PullToRefreshSwipeListView;
import com.handmark.swipelistview.library.swipelistview.SwipeListView;

import java.util.Locale;

/**
 * The BasePullToRefreshSwipeListFragment<br>
 * <br>
 * <B>Note:</B><br>
 * 1. The container id must be: {@link R#id#pull_to_refresh}<br>
 */
public class BasePullToRefreshSwipeListFragment<A extends BaseAdapter> extends
        BasePullToRefreshFragment<A, SwipeListView> {

    /**
     * Set in initPullToRefresh from findContainer; the delayed-completion methods check it for
     * null.
     */
    private PullToRefreshSwipeListView pullToRefresh;
    
    @Override
    protected void addHeader(SwipeListView container, View view) {
        addSwipeHeader(container, view);
    }

    @Override
    protected void bindAdapter(SwipeListView container, A adapter) {
        bindSwipeAdapter(container, adapter);
    }

    @Override
    protected SwipeListView findContainer(View view) {
        return initPullToRefresh(view);
    }

    @Override
    protected void setupContainer(SwipeListView container) {
        setupSwipeList(container);
    }

    @Override
    protected void addFooter(SwipeListView container, View view) {
        addSwipeFooter(container, view);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_pullrefresh_swipe_layout;
    }

    @Override
    protected int getContainerId() {
        return R.id.pull_to_refresh;
    }

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Runs before the initial label is formatted. The pull listeners below do not call it
		// again.
		setChineseLocale();
		// Must follow super.initViews, because pullToRefresh and the footer views only exist after
		// container setup.
		updateRefreshMode();
		String label = DateUtils.formatDateTime(getActivity(), System
				.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void setChineseLocale() {
		// Changes the process-wide default locale, so every later locale-sensitive call uses it,
		// not just this fragment's labels.
		Locale.setDefault(Locale.CHINA);
	}

	protected SwipeListView initPullToRefresh(View view) {
		pullToRefresh = (PullToRefreshSwipeListView) view
				.findViewById(getContainerId());

		//下拉刷新swipelistview
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// setLoading(false) shows the footer, then showIdleFooter restores the
						// initial mode; with PULL_FROM_START the footer ends up GONE.
						setLoading(false);
						if (!showIdleFooter()) {
							refreshView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// showLoadingFooter always returns false, so the indicator is always
						// closed right away.
						if (!showLoadingFooter()) {
							refreshView.onRefreshComplete();
						}
					}
				});

		// load more when the last item becomes visible.
		pullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// When not loading, this shows the loading footer and starts refreshing, which
				// hides the footer and schedules completion. onLoadMore runs in either case.
				if (!isLoading() && !showLoadingFooter()) {
					setRefreshing(true);
				}
				onLoadMore();
			}
		});

		return pullToRefresh.getRefreshableView();
	}
    
    protected void bindSwipeAdapter(SwipeListView container, A adapter) {
        container.setAdapter(adapter);
    }

	protected void setupSwipeList(SwipeListView container) {
		// Base setup first, so the header and footers are in place before the empty view and
		// divider are applied.
		super.setupContainer(container);

		// The empty view is attached only when allowed and when both the view and the image exist,
		// and the image is then made visible.
		if (isEmptyViewEnabled() && getEmptyView() != null
				&& getEmptyImageView() != null) {
			container.setEmptyView(getEmptyView());
			AppContextHolder.setVisible(getEmptyImageView(), true);
		}
		container.setDivider(createDivider());
		container.setDividerHeight(getDividerHeight());
	}

	protected void addSwipeHeader(SwipeListView container, View header) {
		if (container != null) {
			// Disabled before adding, so no divider line is drawn after the header.
			container.setHeaderDividersEnabled(false);
			container.addHeaderView(header);
		}
	}

	protected void addSwipeFooter(SwipeListView container, View footer) {
		if (container != null) {
			// Disabled before adding, so no divider line is drawn before the footer.
			container.setFooterDividersEnabled(false);
			container.addFooterView(footer);
		}
	}

	protected PullToRefreshBase.Mode getInitialRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected boolean showIdleFooter() {
		updateRefreshMode();
		return super.showIdleFooter();
	}

	protected void updateRefreshMode() {
		Mode mode = getInitialRefreshMode();
		pullToRefresh.setMode(mode);

		// The footer shows only for BOTH or PULL_FROM_END, the modes that allow pulling from the
		// end.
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
				// The refresh mode replaces the current one only when a refresh starts.
				pullToRefresh.setMode(getRefreshMode());
			}
			// Completion is posted one second later, whether refreshing started or stopped.
			pullToRefresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.onRefreshComplete();
				}
			}, 1000); // 1000ms延时
		}
	}

	@Override
	protected void hideEmptyImage(){
		if (isEmptyViewEnabled()) {
			AppContextHolder.setVisible(emptyImageView, false);
		}

		// Same delayed completion as setRefreshing, without touching the loading flag or the mode.
		if (pullToRefresh != null) {
			pullToRefresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.onRefreshComplete();
				}
			}, 1000); // 1000ms延时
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
			}, 1000); // 1000ms延时
		}
	}
	
	/**
	 * Mode that setRefreshing applies when a refresh starts.
	 */
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}
	
}
