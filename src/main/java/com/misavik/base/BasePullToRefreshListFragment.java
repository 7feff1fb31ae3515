/*
 * Binds the pull-to-refresh template to a pull-to-refresh ListView. findContainer wires the
 * refresh and last-item listeners and returns the inner list. setupContainer adds the header and
 * footers with their dividers turned off, attaches the empty view and applies the divider. After
 * setup, the refresh mode and footer visibility follow getInitialRefreshMode. A starting refresh
 * switches to getRefreshMode instead. Refresh, failure and hide-empty calls each post
 * onRefreshComplete one second later. setRefreshingWithImage is a variant that shows a loading
 * image in place of the empty image.
 */
package com.misavik.base;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppContextHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The BasePullToRefreshListFragment<br>
 * <br>
 * <B>Note:</B><br>
 * 1. The container id must be: {@link R#id#pull_to_refresh}<br>
 * 
 */
public class BasePullToRefreshListFragment<A extends BaseAdapter> extends
        BasePullToRefreshFragment<A, ListView> {

    /**
     * Set in initPullToRefresh from findContainer; the delayed-completion methods check it for
     * null.
     */
    private PullToRefreshListView pullToRefresh;

    @Override
    protected void addHeader(ListView container, View view) {
        addListHeader(container, view);
    }

    @Override
    protected void bindAdapter(ListView container, A adapter) {
        bindListAdapter(container, adapter);
    }

    @Override
    protected ListView findContainer(View view) {
        return initPullToRefresh(view);
    }

    @Override
    protected void setupContainer(ListView container) {
        setupList(container);
    }

    @Override
    protected void addFooter(ListView container, View view) {
        addListFooter(container, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_pullrefresh_layout;
    }

    @Override
    protected int getContainerId() {
        return R.id.pull_to_refresh;
    }

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Must follow super.initViews, because pullToRefresh and the footer views only exist after
		// container setup.
		updateRefreshMode();
		//更新显示更新时间
		String label = DateUtils.formatDateTime(getActivity(), System
				.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	protected ListView initPullToRefresh(View view) {
		pullToRefresh = (PullToRefreshListView) view
				.findViewById(getContainerId());

		//下拉刷新listview
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Called before each label is formatted, so whatever locale the hook sets applies
				// to the label.
				setChineseLocale();
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// setLoading(false) shows the footer, then showIdleFooter restores the initial
				// mode. With PULL_FROM_START that hides the footer again. Its false result always
				// completes the refresh at once.
				setLoading(false);
				if (!showIdleFooter()) {
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setChineseLocale();
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// showLoadingFooter always returns false, so the pull-up indicator closes
				// immediately while the footer shows loading.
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
				// hides the footer and schedules completion. onLoadMore is called either way.
				if (!isLoading() && !showLoadingFooter()) {
					setRefreshing(true);
				}
				onLoadMore();
			}
		});

		return pullToRefresh.getRefreshableView();
	}

    protected void bindListAdapter(ListView container, A adapter) {
        container.setAdapter(adapter);
    }

	protected void setupList(ListView container) {
		// Base setup first, so the header and footers are in place before the empty view and
		// divider are applied.
		super.setupContainer(container);

		if (isEmptyViewEnabled() && getEmptyView() != null
				&& getEmptyImageView() != null) {
			container.setEmptyView(getEmptyView());
			AppContextHolder.setVisible(getEmptyImageView(), true);
		}
		// Uses the template's overrides by default: a gray colour drawable and a fixed height of 2
		// pixels.
		container.setDivider(createDivider());
		container.setDividerHeight(getDividerHeight());
	}

	protected void addListHeader(ListView container, View header) {
		if (container != null) {
			// Turned off before adding, so no divider is drawn after the header.
			container.setHeaderDividersEnabled(false);
			container.addHeaderView(header);
		}
	}

	protected void addListFooter(ListView container, View footer) {
		if (container != null) {
			// Likewise, no divider is drawn before the footer.
			container.setFooterDividersEnabled(false);
			container.addFooterView(footer);
		}
	}

	protected PullToRefreshBase.Mode getInitialRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	protected void onListReady() {

	}

	/**
	 * Mode applied when a refresh starts. It is kept apart from getInitialRefreshMode, which
	 * showIdleFooter restores.
	 */
	protected PullToRefreshBase.Mode getRefreshMode() {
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
				// The mode changes only when a refresh starts; stopping keeps the current mode.
				pullToRefresh.setMode(getRefreshMode());
			}
			// Completion is posted one second later in both cases.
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

		if (pullToRefresh != null) {
			// Same delayed completion as setRefreshing, with no change to the loading flag or the
			// mode.
			pullToRefresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefresh.onRefreshComplete();
				}

			}, 1000); // 1000ms延时
		}
	}

	/**
	 * Like setRefreshing, but it puts a loading drawable with the given text value into the empty
	 * image instead of hiding it. The parent's setRefreshing is not called.
	 */
	public void setRefreshingWithImage(boolean refreshing, int text) {
        setLoading(refreshing);

        if (isEmptyViewEnabled()) {
        	AppContextHolder.showLoading(emptyImageView, false, R.drawable.page_loading, text);
        }

        if (pullToRefresh != null) {
            if (refreshing) {
                pullToRefresh.setMode(getRefreshMode());
            }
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
}
