/*
 * Shows the user's saved articles in a swipeable pull-to-refresh list and lets a row be swiped to
 * remove it from the collection. initViews binds the empty-state overlay, shows a loading
 * animation and fetches page 1; the base class's footer callbacks then call loadCollections, the
 * idle footer reloading from page 1 and the loading footer fetching the next page. The adapter's
 * action listener routes a row's delete to deleteCollection, which on success closes the swiped
 * row and drops the article from the adapter, and a row tap to ArticleDetailUI. showEmptyState and
 * showLoading share one overlay that is set as the list's empty view.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import article.OnArticleActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshSwipeListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.ArticleDetailUI;
import com.misavik.nianhua.ui.adapter.ArticleAdapter;
import com.misavik.nianhua.ui.bean.Article;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;
import com.handmark.swipelistview.library.swipelistview.SwipeListView;

import network.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionFrag extends BasePullToRefreshSwipeListFragment {
    private ArticleAdapter adapter;
    /**
     * Last requested page, at the field's default 0 until the refresh in initViews sets it to 1;
     * steps back on a failed next-page load.
     */
    private int page;

    private ImageView emptyImage;
    private TextView emptyText;
    private View emptyLayout;

    @Override
    protected BaseAdapter createAdapter(ViewGroup container) {
        return obtainAdapter((SwipeListView) container);
    }

    @Override
    protected int getContainerId() {
        return R.id.list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_collection;
    }

    /**
     * The adapter is created once, but the action listener is set again on each call; every
     * listener it sets behaves the same, so a later one simply replaces the earlier.
     */
    protected ArticleAdapter obtainAdapter(SwipeListView list) {
        if (adapter == null) {
            adapter = new ArticleAdapter(getActivity());
        }

        adapter.setOnArticleActionListener(new OnArticleActionListener() {
            @Override
            public void onDelete(Article article, int position) {
                // The article's aid is sent as a string, while the Article object and row position
                // are kept for updating the list after the server confirms.
                deleteCollection(String.valueOf(article.getAid()), article, position);
            }

            @Override
            public void onArticleClick(Article article) {
                Intent intent = new Intent(getActivity(), ArticleDetailUI.class);
                // The detail screen receives the aid as the "article_id" extra.
                intent.putExtra("article_id", article.getAid());
                startActivity(intent);
            }
        });

        return adapter;
    }

    @Override
    protected boolean showIdleFooter() {
        super.showIdleFooter();
        loadCollections(true);
        return true;
    }

    @Override
    protected boolean showLoadingFooter() {
        super.showLoadingFooter();
        loadCollections(false);
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindEmptyViews(view);
        showLoading();
        loadCollections(true);
    }

    @Override
    protected int getDividerHeight() {
        return (int) getResources().getDimension(R.dimen.list_divider);
    }

    /**
     * Pages like the appraise list: refresh resets to page 1 and replaces the adapter data,
     * otherwise the page number is raised and the results appended. Token, page and the page size
     * from AppConstants go to the collection list endpoint.
     */
    private void loadCollections(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("pagesize", AppConstants.PAGE_SIZE);
        params.put("token", UserPreferences.getInstance().getToken());

        TypeToken<BaseServerResponse<List<Article>>> responseType = new TypeToken<BaseServerResponse<List<Article>>>() {
        };
        RequestFactory.requestPlain(Request.COLLETION_LIST, params, responseType,
                new Response.Listener<BaseServerResponse<List<Article>>>() {
                    @Override
                    public void onResponse(BaseServerResponse<List<Article>> response) {
                        setRefreshing(false);
                        // A successful reply whose data field is null falls to the failure branch
                        // and shows the request-failed text.
                        if (response != null && response.isSuccess() && response.data != null) {
                            if (response.data.size() != 0) {
                                List<Article> collections = response.data;
                                if (refresh) {
                                    BaseAdapterViewFragment.refreshData(collections, adapter);
                                } else {
                                    BaseAdapterViewFragment.bindData(collections, adapter);
                                }
                                showEmptyState(collections.size() > 0, 0);
                            } else {
                                // An empty page shows the "no collections" message (type 3).
                                showEmptyState(false, 3);
                            }
                        } else {
                            showEmptyState(false, 1);
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                            // Undoing the increment means a failed next-page load is retried with
                            // the same page number; for example, a failed request for page 4
                            // leaves page at 3.
                            if (!refresh) {
                                page--;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// Network failures show the platform error first, then stop the refresh
                    	// indicator and show the network-failure text (type 2).
                    	TemplateBaseActivity.showNetworkError(error);
                        setRefreshing(false);
                        showEmptyState(false, 2);
                        if (!refresh) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Asks the server to remove one article from the collection and changes the list only after a
     * successful reply, so a failed request leaves the row in place and shows the server message
     * or a generic failure toast.
     */
    private void deleteCollection(String articleId, final Article article, final int position) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("aid", articleId);
        params.put("token", UserPreferences.getInstance().getToken());

        TypeToken<BaseServerResponse<Object>> responseType = new TypeToken<BaseServerResponse<Object>>() {
        };
        RequestFactory.requestPlain(Request.DELETE_COLLETION, params, responseType,
                new Response.Listener<BaseServerResponse<Object>>() {
                    @Override
                    public void onResponse(BaseServerResponse<Object> response) {
                        if (response != null && response.isSuccess()) {
                        	TemplateBaseActivity.showToast("取消收藏成功！");
                            ((SwipeListView) getContainer()).closeRow(position);
                            // The swiped row is closed before the article leaves the adapter data,
                            // then notifyDataSetChanged redraws the list; removal is by object, so
                            // it matches the Article passed in rather than an index.
                            adapter.getData().remove(article);
                            adapter.notifyDataSetChanged();
                        } else {
                        	TemplateBaseActivity.showToast(response != null ? response.message : "请求失败！");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	TemplateBaseActivity.showNetworkError(error);
                        setRefreshing(false);
                    }
                });
    }

    private void bindEmptyViews(View view) {
        emptyImage = (ImageView) view.findViewById(R.id.ivEmpty);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyContent);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    /**
     * Same contract as in the appraise list: true hides the overlay and clears the list's empty
     * view, false shows it with a message chosen by type.
     */
    private void showEmptyState(boolean state, int type) {
        if (state) {
            emptyLayout.setVisibility(View.GONE);
            ((SwipeListView) getContainer()).setEmptyView(null);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // 1:请求返回错误，2:网络异常，3:无内容
            emptyImage.setImageResource(R.mipmap.dialog_no_network_deadflower);
            ((SwipeListView) getContainer()).setEmptyView(emptyLayout);
            switch (type) {
                case 1:
                    emptyText.setText(R.string.request_failed);
                    break;
                case 2:
                    emptyText.setText(R.string.network_fail);
                    break;
                case 3:
                    emptyText.setText(R.string.collection_empty);
                    break;
                default:
                    emptyText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Starts the loading animation in the overlay and makes the overlay the list's empty view
     * until the first reply arrives.
     */
    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.anim_loading);
        AnimationDrawable ad = (AnimationDrawable) emptyImage.getDrawable();
        ad.start();
        ((SwipeListView) getContainer()).setEmptyView(emptyLayout);
    }
}
