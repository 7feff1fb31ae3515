/*
 * Shows a paged list of articles. initViews starts a loading animation and requests page 1. The
 * base class's footer callbacks drive further loads: showIdleFooter reloads page 1 and
 * showLoadingFooter requests the next page. Both go through loadArticles, which keeps the page
 * counter. Responses either replace or append the adapter's rows, and failures or empty pages
 * switch the empty layout to a matching message. Tapping a row opens ArticleDetailUI with the
 * article id under "article_id".
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import network.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.ArticleDetailUI;
import com.misavik.nianhua.ui.adapter.AnimatedArticleAdapter;
import com.misavik.nianhua.ui.bean.Article;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章列表页面
 */
public class ArticleFrag extends BasePullToRefreshListFragment {

	private AnimatedArticleAdapter articleAdapter;
	private View emptyLayout;
	private TextView emptyText;
	private ImageView emptyImage;
	/**
	 * The 1-based number of the last requested page.
	 */
	private int page = 1;

	@Override
	protected BaseAdapter createAdapter(ViewGroup container) {
		return getOrCreateAdapter((ListView) container);
	}

	@Override
	protected void setupContainer(ViewGroup container) {
		setupList((ListView) container);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_article;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		bindEmptyViews(view);
		// The animation sits in the empty layout, which is also the list's empty view, until the
		// first response replaces it.
		showLoading();
		loadArticles(true);
	}

	@Override
	protected void setupList(ListView list) {
		super.setupList(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
				// getItemAtPosition on the parent goes through the list's own adapter, which
				// accounts for any header rows.
				Article article = (Article) parent.getItemAtPosition(idx);
				Intent intent = new Intent(getActivity(), ArticleDetailUI.class);
				intent.putExtra("article_id", article.getId());
				startActivity(intent);
			}
		});

	}

	@Override
	protected int getContainerId() {
		return R.id.list;
	}

	@Override
	protected boolean showIdleFooter() {
		super.showIdleFooter();
		// A footer in its idle state triggers a full reload from page 1.
		loadArticles(true);
		return true;
	}

	@Override
	protected boolean showLoadingFooter() {
		super.showLoadingFooter();
		// A loading footer requests the next page, which is then appended.
		loadArticles(false);
		return true;
	}

	protected AnimatedArticleAdapter getOrCreateAdapter(ListView listView) {
		if (articleAdapter == null) {
			articleAdapter = new AnimatedArticleAdapter(getActivity());
		}
		return articleAdapter;
	}

	@Override
	protected int getDividerHeight() {
		return (int) getResources().getDimension(R.dimen.list_divider);
	}

	/**
	 * 加载文章列表
	 */
	private void loadArticles(final boolean isRefresh) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (isRefresh) {
			// Example: with pages 1 and 2 loaded, page is 2; a load-more sets it to 3, and a
			// failure restores it to 2.
			page = 1;
		} else {
			++page;
		}
		params.put("page", page);
		params.put("pagesize", AppConstants.PAGE_SIZE);
		TypeToken rt = new TypeToken<BaseServerResponse<List<Article>>>() {
		};
		RequestFactory.requestPlain(Request.ARTICLE_LIST, params, rt, new Response.Listener<BaseServerResponse<List<Article>>>() {

			@Override
			public void onResponse(BaseServerResponse<List<Article>> response) {
				// The refresh indicator is stopped before anything else, whatever the outcome.
				setRefreshing(false);
				if (response != null && response.isSuccess()) {
					// An empty page shows the "no articles" state and returns. page is not rolled
					// back here, so the next load-more after an empty page 3 asks for page 4.
					if (response.data == null || response.data.size() == 0) {
						showEmptyState(false, 3);
						return;
					}
					List<Article> list = response.data;
					if (isRefresh) {
						// A refresh replaces the rows, while a load-more appends to them.
						BaseAdapterViewFragment.refreshData(list, articleAdapter);
					} else {
						BaseAdapterViewFragment.bindData(list, articleAdapter);
					}
					// list is non-empty at this point, so this always hides the empty state.
					showEmptyState(list.size() > 0, 0);
				} else {
					showEmptyState(false, 1);
					TemplateBaseActivity.showToast(getErrorMessage(response));
					// A failed load-more steps page back so the same page is asked for again.
					if (!isRefresh) {
						--page;
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				TemplateBaseActivity.showNetworkError(error);
				setRefreshing(false);
				showEmptyState(false, 2);
				// Undoes the increment after a failed load-more, so the next load-more asks for the
				// same page again.
				if (!isRefresh) {
					--page;
				}
			}

		});

	}

	private void bindEmptyViews(View parent) {
		emptyImage = (ImageView) parent.findViewById(R.id.ivEmpty);
		emptyText = (TextView) parent.findViewById(R.id.tvEmptyContent);
		emptyLayout = parent.findViewById(R.id.emptyLayout);
	}

	/**
	 * 显示/隐藏空数据状态
	 * 
	 * @param hasData
	 * @param mode
	 *            0:默认, 1:请求失败, 2:网络失败, 3:请求成功、数据为空
	 */
	private void showEmptyState(boolean hasData, int mode) {
		if (hasData) {
			emptyLayout.setVisibility(View.GONE);
			((ListView) getContainer()).setEmptyView(null);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageResource(R.mipmap.dialog_no_network_deadflower);
			((ListView) getContainer()).setEmptyView(emptyLayout);

			// Each failure kind gets its own message. Mode 0 hides the text instead, and no branch
			// here makes it visible again.
			switch (mode) {
			case 1:
				emptyText.setText(R.string.request_failed);
				break;
			case 2:
				emptyText.setText(R.string.network_fail);
				break;
			case 3:
				emptyText.setText(R.string.article_empty);
				break;
			default:
				emptyText.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void showLoading() {
		emptyLayout.setVisibility(View.VISIBLE);
		emptyImage.setImageResource(R.drawable.anim_loading);
		// The cast relies on anim_loading being an animation drawable, and the drawable must be
		// started explicitly to animate.
		AnimationDrawable anim = (AnimationDrawable) emptyImage.getDrawable();
		anim.start();
		((ListView) getContainer()).setEmptyView(emptyLayout);
	}

}
