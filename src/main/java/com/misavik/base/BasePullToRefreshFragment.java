/*
 * Adds pull-to-refresh chrome to the adapter-view template. During container setup it adds an
 * optional header, an optional extra footer and an inflated load footer holding more, loading and
 * error views. Hooks then switch that footer between idle, loading and error. A loading flag
 * drives footer visibility through setLoading. The empty image is hidden on refresh, on failure or
 * on request, whenever isEmptyViewEnabled allows it. Subclasses supply addHeader and addFooter for
 * their concrete container type. The footer fields are filled only when setupContainer runs, so
 * every footer-state method needs that setup first.
 */
package com.misavik.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misavik.base.view.BaseListHeaderView;
import com.misavik.nianhua.R;
import com.misavik.nianhua.util.AppContextHolder;

/**
 * The BasePullToRefreshFragment<br>
 */
public abstract class BasePullToRefreshFragment<A extends BaseAdapter, T extends ViewGroup>
		extends BaseListTmpFragment<A, T> implements View.OnClickListener {

	private static final String TAG = BasePullToRefreshFragment.class.getSimpleName();
	
	/**
	 * State codes offered to subclasses; none of the methods in this class read them.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_EMPTY = 3;

	private View emptyViewGroup;
	private View footerView;
	private View extraFooterView;
	private View headerView;

	private View loadingView;
	private View moreView;
	private View errorView;
	private boolean loading;

	@Override
	protected void initViews(View view) {
		emptyViewGroup = view.findViewById(R.id.empty_view_group);
		super.initViews(view);
	}

	@Override
	public View getEmptyView() {
		// Prefers the whole empty view group when the layout has one, and falls back to the single
		// empty image.
		return emptyViewGroup != null ? emptyViewGroup : super.getEmptyView();
	}

	/**
	 * 监听最后一个可见项目的状态
	 */
	protected void onLoadMore() {
		if (loading) {
			return;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void setupContainer(T container) {
		headerView = createHeaderView();
		if (headerView != null) {
			addHeader(container, headerView);
			updateHeaderView();
		}

		extraFooterView = createExtraFooterView();
		if (extraFooterView != null)
			addFooter(container, extraFooterView);

		// createFooter fills footerView, moreView, loadingView and errorView, so it must run
		// before the listeners below are set. The extra footer view goes ahead of the load footer.
		addFooter(container, createFooter());
		super.setupContainer(container);
		moreView.setOnClickListener(this);
		errorView.setOnClickListener(this);
	}

	/**
	 * 处理上拉加載
	 */
	private View createFooter() {
		// Inflated without a parent, so its root's layout params are not applied; the four views
		// are cached for the show methods and onClick.
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_panel,
				null);
		footerView = footer.findViewById(R.id.listview_footer);
		moreView = footerView.findViewById(R.id.listview_footer_more);
		loadingView = footerView.findViewById(R.id.listview_footer_loading);
		errorView = footerView.findViewById(R.id.listview_footer_error);
		return footer;
	}

	@Override
	protected Drawable createDivider() {
		return new ColorDrawable(getResources().getColor(R.color.divider_gray));
	}

	@Override
	protected int getDividerHeight() {
		// A fixed 2 pixels, which replaces the dimension resource the parent reads.
		return 2;
	}

	/**
	 * 增加头腳
	 * @param container
     * @param view
     */
	protected abstract void addHeader(T container, View view);
	protected abstract void addFooter(T container, View view);

	protected void setLoading(boolean loading) {
		this.loading = loading;
		// The footer is hidden while loading and shown again when loading ends, no longer showing
		// the loading view that a load-more set.
		setFooterVisibility(loading ? View.GONE : View.VISIBLE);
		if (!loading) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	protected void setFooterVisibility(int visibility) {
		footerView.setVisibility(visibility);
	}

	@Override
	protected boolean isEmptyViewEnabled() {
		// The empty image is allowed only when there is no header, or when the header is not shown
		// (it or an ancestor is not visible).
		return headerView == null || !headerView.isShown();
	}

	protected View createHeaderView() {
		return null;
	}
	
	protected void updateHeaderView() {
		if (headerView == null) {
			return;
		}

		// Only BaseListHeaderView headers are told to show their empty view; other header types
		// are left as they are.
		if (headerView instanceof BaseListHeaderView) {
			((BaseListHeaderView) headerView).showEmptyView();
		}
	}

	protected View createExtraFooterView() {
		return null;
	}

	/**
	 * 显示表脚图片否，显示请求更多，错误图片
     */
	protected boolean showIdleFooter() {
		// Hides every footer child. Loading uses INVISIBLE rather than GONE, so its space is kept.
		// The method always returns false, so callers that test !showIdleFooter() always go on to
		// complete the refresh.
		loadingView.setVisibility(View.INVISIBLE);
		moreView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		return false;
	}

	/**
	 * lodingfooter 显示
     */
	protected boolean showLoadingFooter() {
		// Also always returns false, so every !showLoadingFooter() test in the subclasses passes.
		loadingView.setVisibility(View.VISIBLE);
		moreView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		return false;
	}
	
	/**
	 * 是否刷新
	 * @param refreshing
     */
	protected void setRefreshing(boolean refreshing) {
		// Whether refreshing starts or stops, the empty image is only hidden here and never shown
		// again.
		setLoading(refreshing);
		if (isEmptyViewEnabled()) {
			AppContextHolder.setVisible(emptyImageView, false);//emptyView
		}
	}

	protected void hideEmptyImage() {
		if (isEmptyViewEnabled()) {
			AppContextHolder.setVisible(emptyImageView, false);//emptyView
		}
	}

	protected void onLoadFailed(boolean retry) {
		if (isEmptyViewEnabled()) {
			AppContextHolder.setVisible(emptyImageView, false);//emptyView
		}

		// With retry the footer is left as it is. Without retry the error view replaces the
		// loading view, and onClick handles a tap on it.
		if (!retry) {
			errorView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Because showLoadingFooter returns false, the condition reduces to the id check: a tap on
		// the more or error view switches the footer to loading and then hides the tapped view. No
		// data load is started here.
		if ((v.getId() == R.id.listview_footer_more || v.getId() == R.id.listview_footer_error)// moreView
				&& !showLoadingFooter()) {  //重新显示list底部
			v.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		return loading;
	}
}
