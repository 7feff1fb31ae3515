/*
 * Shows a paged, pull-to-refresh list of activities and opens a detail screen when one is tapped.
 * initViews shows a loading animation and requests page 1. The base fragment's idle and loading
 * footer hooks start a refresh or the next page, and loadActives tracks the page in pageIndex. A
 * refresh response replaces the adapter's data and a load-more response appends to it. One empty
 * layout serves as both the loading indicator and the message for failed, offline or empty
 * results.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import listener.OnActiveClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.ActiveDetailUI;
import com.misavik.nianhua.ui.adapter.ActiveAdapter;
import com.misavik.nianhua.ui.bean.BaseActive;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.RequestFactory;

public class ActiveCenterFrag extends BasePullToRefreshListFragment {

    private ActiveAdapter activeAdapter;
    private ImageView emptyImage;
    private TextView emptyText;
    private View emptyLayout;

    /**
     * The container comes from getContainerId (R.id.list) and is cast to ListView, so that id must
     * name a ListView in the layout.
     */
    @Override
    protected BaseAdapter createAdapter(ViewGroup container) {
        return createAdapter((ListView) container);
    }

    @Override
    protected int getContainerId() {
        return R.id.list;
    }

    /**
     * Page of the last request, starting at 1: reset to 1 on refresh, raised before each
     * load-more, and lowered again when a load-more fails.
     */
    private int pageIndex = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_active_center;
    }

    /**
     * Showing the idle footer also starts a refresh from page 1. Showing the loading footer
     * requests the next page. Both hooks return true.
     */
    @Override
    protected boolean showIdleFooter() {
        super.showIdleFooter();
        loadActives(true);

        return true;
    }

    @Override
    protected boolean showLoadingFooter() {
        super.showLoadingFooter();
        loadActives(false);
        return true;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        bindEmptyViews(view);
        showLoading();
        loadActives(true);
    }

    @Override
    protected int getDividerHeight() {
        return (int) getResources().getDimension(R.dimen.list_divider);
    }

    /**
     * One adapter is created and then reused. The click listener is set on every call, and a tap
     * opens ActiveDetailUI with the activity's id under "active_id", the extra ActiveDetailFrag
     * reads.
     */
    protected ActiveAdapter createAdapter(ListView listView) {

        if (activeAdapter == null) {
            activeAdapter = new ActiveAdapter(getActivity());
        }

        activeAdapter.setOnActiveClickListener(new OnActiveClickListener() {
            @Override
            public void onActiveClick(BaseActive active) {

                Intent intent = new Intent(getActivity(), ActiveDetailUI.class);
                intent.putExtra("active_id",active.getId());
                startActivity(intent);

            }
        });
        return activeAdapter;
    }

    private void loadActives(final boolean isRefresh) {

        Map<String, Object> params = new HashMap<>();
        // Example: a refresh and two load-mores request pages 1, 2 and 3. If page 3 fails,
        // pageIndex drops back to 2 and the next load-more asks for page 3 again.
        if (isRefresh)
            pageIndex = 1;
        else
            pageIndex++;
        params.put("page", pageIndex);
        params.put("pagesize", AppConstants.PAGE_SIZE);
        TypeToken<BaseServerResponse<List<BaseActive>>> type = new TypeToken<BaseServerResponse<List<BaseActive>>>() {
        };
        RequestFactory.requestPlain(Request.ACTIVE_LIST, params, type, new Response.Listener<BaseServerResponse<List<BaseActive>>>() {
                    @Override
                    public void onResponse(BaseServerResponse<List<BaseActive>> response) {
                        // The refresh spinner stops on every response, before the result is
                        // inspected.
                        setRefreshing(false);
                        if (response != null && response.isSuccess()) {
                            // A null or empty list takes the no-data path whether this call was a
                            // refresh or a load-more.
                            if (response.data != null && response.data.size() != 0) {
                                List<BaseActive> actives = response.data;
                                if (isRefresh) {
                                    BaseAdapterViewFragment.refreshData(actives, activeAdapter);
                                } else {
                                    BaseAdapterViewFragment.bindData(actives, activeAdapter);
                                }
                                // actives is non-empty in this branch, so this call always hides
                                // the empty layout.
                                showEmptyState(actives.size() > 0, STATE_EMPTY_SUCCESS);
                            } else {
                                showEmptyState(false, STATE_EMPTY_NO_DATA);
                            }

                        } else {
                            showEmptyState(false, STATE_EMPTY_REQUEST_FAIL);
                            // Without a response object there is no server message, so a fixed
                            // failure text is shown.
                            TemplateBaseActivity.showToast(response != null ? response.message : "请求失败");
                            if (!isRefresh) {
                                pageIndex--;
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplateBaseActivity.showNetworkError(error);
                        setRefreshing(false);
                        showEmptyState(false, STATE_EMPTY_NETWORK_FAIL);
                        // On a network error of a load-more the page number rolls back, so the
                        // next load-more asks for the same page.
                        if (!isRefresh) {
                            pageIndex--;
                        }
                    }
                }
        );
    }

    private void bindEmptyViews(View view) {

        emptyImage = (ImageView) view.findViewById(R.id.ivEmpty);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyContent);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    private static final int STATE_EMPTY_SUCCESS = 0; // 请求成功
    private static final int STATE_EMPTY_REQUEST_FAIL = 1; // 请求但是失败
    private static final int STATE_EMPTY_NETWORK_FAIL = 2; // 网络失败
    private static final int STATE_EMPTY_NO_DATA = 3; // 没有数据

    /**
     * 显示提示布局
     *
     * @param hasData 是否隐藏提示布局
     * @param type    标示提示的类型
     */
    private void showEmptyState(boolean hasData, int type) {

        // With data the layout is hidden and removed as the list's empty view. Otherwise it
        // becomes the empty view with the static image, which replaces the loading animation from
        // showLoading, and its text is chosen by type.
        if (hasData) {
            // 隐藏提示信息
            emptyLayout.setVisibility(View.GONE);
            ((ListView) getContainer()).setEmptyView(null);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.dialog_no_network_deadflower);

            ((ListView) getContainer()).setEmptyView(emptyLayout);

            // 显示提示信息
            switch (type) {
                case STATE_EMPTY_REQUEST_FAIL:
                    emptyText.setText(R.string.request_failed);
                    break;
                case STATE_EMPTY_NETWORK_FAIL:
                    emptyText.setText(R.string.network_fail);
                    break;
                case STATE_EMPTY_NO_DATA:
                    emptyText.setText(R.string.active_empty);
                    break;
                default:
                    // This class passes STATE_EMPTY_SUCCESS only with hasData true, so this branch is
                    // not reached from its calls.
                    emptyText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 显示正在加载..
     */
    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.anim_loading);
        // The cast requires R.drawable.anim_loading to be an animation drawable; the animation is
        // started by hand here.
        AnimationDrawable anim = (AnimationDrawable) emptyImage.getDrawable();
        anim.start();
        ((ListView) getContainer()).setEmptyView(emptyLayout);
    }
}
