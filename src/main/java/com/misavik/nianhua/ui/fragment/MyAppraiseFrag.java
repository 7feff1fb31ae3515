/*
 * Lists the user's appraise requests page by page in a pull-to-refresh list, using one overlay for
 * the loading, empty and error states. initViews binds the overlay, shows the loading animation
 * and requests page 1; afterwards the base class's footer callbacks drive loadAppraises, the idle
 * footer reloading from page 1 and the loading footer asking for the next page. Each reply either
 * replaces or appends adapter data and then shows or hides the overlay through showEmptyState.
 * Tapping an item whose appraisal succeeded opens AppraiseInfoUI with its id.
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

import appraise.AppraiseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshListFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.bean.Appraise;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;

import network.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppraiseFrag extends BasePullToRefreshListFragment {
    private AppraiseAdapter adapter;
    /**
     * One-based number of the last page requested; loadAppraises sets it to 1 on refresh,
     * increments it for the next page and steps it back when a next-page request fails.
     */
    private int page;

    private ImageView emptyImage;
    private TextView emptyText;
    private View emptyLayout;

    public MyAppraiseFrag() {
        page = 0;
    }

    @Override
    protected BaseAdapter createAdapter(ViewGroup container) {
        return obtainAdapter((ListView) container);
    }

    @Override
    protected void setupContainer(ViewGroup container) {
        setupList((ListView) container);
    }

    /**
     * Creates the adapter once and returns the same instance on later calls, so the reply handlers
     * that write to the adapter field and the list share one data set.
     */
    protected AppraiseAdapter obtainAdapter(ListView list) {
        if (adapter == null) {
            adapter = new AppraiseAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getContainerId() {
        return R.id.list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_appraise;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindEmptyViews(view);
        // The loading overlay is shown before the first request; the reply handlers replace it
        // with the list or an empty or error message.
        showLoading();
        loadAppraises(true);
    }

    @Override
    protected void setupList(ListView list) {
        super.setupList(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Appraise item = (Appraise) parent.getItemAtPosition(position);
                // Only appraisals for which appraiseSuccess is true open the detail screen, with
                // the item's id passed as the "appraise_id" extra.
                if (item != null && item.appraiseSuccess()) {
                    Intent intent = new Intent(getActivity(), AppraiseInfoUI.class);
                    intent.putExtra("appraise_id", item.getId());
                    startActivity(intent);
                } else if (item != null && !item.appraiseSuccess()) {
                }
            }
        });
    }

    @Override
    protected int getDividerHeight() {
        return (int) getResources().getDimension(R.dimen.list_divider);
    }

    /**
     * Sends token, page and page size to the appraise list endpoint. Refresh resets to page 1 and
     * replaces adapter data; otherwise the next page is appended. For example, after pages 1 and 2
     * have loaded, a load-more asks for page 3; if that fails, page drops back to 2 so the next
     * attempt asks for 3 again.
     */
    public void loadAppraises(final boolean refresh) {

        if (refresh) {
            page = 1;
        } else {
            page++;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserPreferences.getInstance().getToken());
        params.put("page", page);
        params.put("pagesize", AppConstants.PAGE_SIZE);

        TypeToken<BaseServerResponse<List<Appraise>>> responseType = new TypeToken<BaseServerResponse<List<Appraise>>>() {
        };
        RequestFactory.requestPlain(Request.MY_APPRAISE_LIST, params, responseType,
                new Response.Listener<BaseServerResponse<List<Appraise>>>() {
                    @Override
                    public void onResponse(BaseServerResponse<List<Appraise>> response) {
                        // The loading dialog and the pull-to-refresh indicator are cleared first
                        // so they stop on every server reply, whatever its content.
                        dismissLoadingDialog();
                        setRefreshing(false);
                        if (response != null && response.isSuccess()) {
                            // A successful reply with no items shows the "no appraisals" message
                            // (type 3).
                            if (response.data == null || response.data.size() == 0) {
                                showEmptyState(false, 3);
                            } else {
                                List<Appraise> appraises = response.data;
                                if (refresh) {
                                    BaseAdapterViewFragment.refreshData(appraises, adapter);
                                } else {
                                    BaseAdapterViewFragment.bindData(appraises, adapter);
                                }
                                showEmptyState(appraises.size() > 0, 0);
                            }
                        } else {
                            // A server-side failure shows the request-failed text (type 1) and a
                            // toast built from the response.
                            showEmptyState(false, 1);
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                            if (!refresh) {
                                page--;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setRefreshing(false);
                        // A network error shows the network-failure text (type 2).
                        showEmptyState(false, 2);
                        TemplateBaseActivity.showNetworkError(error);
                        if (!refresh) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Overridden so that the base class's idle footer triggers a reload from page 1.
     */
    @Override
    protected boolean showIdleFooter() {
        super.showIdleFooter();
        loadAppraises(true);
        return true;
    }

    /**
     * Overridden so that the loading footer fetches the next page.
     */
    @Override
    protected boolean showLoadingFooter() {
        super.showLoadingFooter();
        loadAppraises(false);
        return true;
    }

    private void bindEmptyViews(View view) {
        emptyImage = (ImageView) view.findViewById(R.id.ivEmpty);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyContent);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    /**
     * With state true the overlay is hidden and removed as the list's empty view; with state false
     * it becomes the empty view with the fallback image and a message picked by type, using the
     * codes noted below.
     */
    private void showEmptyState(boolean state, int type) {
        if (state) {
            emptyLayout.setVisibility(View.GONE);
            ((ListView) getContainer()).setEmptyView(null);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // 1:请求返回错误，2:网络异常，3:无内容
            emptyImage.setImageResource(R.mipmap.dialog_no_network_deadflower);
            ((ListView) getContainer()).setEmptyView(emptyLayout);
            switch (type) {
                case 1:
                    emptyText.setText(R.string.request_failed);
                    break;
                case 2:
                    emptyText.setText(R.string.network_fail);
                    break;
                case 3:
                    emptyText.setText(R.string.appraise_empty);
                    break;
                default:
                    emptyText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Swaps the overlay image for the loading animation drawable and starts it; the cast requires
     * anim_loading to be an AnimationDrawable resource.
     */
    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.anim_loading);
        AnimationDrawable ad = (AnimationDrawable) emptyImage.getDrawable();
        ad.start();
        ((ListView) getContainer()).setEmptyView(emptyLayout);
    }
}
