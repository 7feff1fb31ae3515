/*
 * Shows the user's notice messages in a pull-to-refresh list, loaded one page at a time from the
 * server. initViews shows a loading animation in the empty layout and requests page 1.
 * showIdleFooter reloads from page 1, and showLoadingFooter asks for the next page. Each answer
 * stops refreshing, hands the messages to the single adapter and sets the empty layout to match
 * the outcome. The page counter is shared by all requests and is rolled back when a load-more
 * fails.
 */
package com.misavik.nianhua.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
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
import com.misavik.nianhua.ui.adapter.MessageAdapter;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Message;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFrag extends BasePullToRefreshListFragment {

    private MessageAdapter adapter;
    private ImageView emptyImage;
    private TextView emptyText;
    private View emptyLayout;
    /**
     * Page number of the latest request: 1 after a reload, raised by one for each load-more and
     * lowered again when a load-more fails.
     */
    private int page;

    @Override
    protected BaseAdapter createAdapter(ViewGroup container) {
        return getOrCreateAdapter((ListView) container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected int getContainerId() {
        return R.id.list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        initEmptyViews(view);
        showLoading();
        loadMessages(true);
    }

    /**
     * Both footer hooks run the base call first, then start a request and return true.
     */
    @Override
    protected boolean showIdleFooter() {
        super.showIdleFooter();
        loadMessages(true);
        return true;
    }

    @Override
    protected boolean showLoadingFooter() {
        super.showLoadingFooter();
        loadMessages(false);
        return true;
    }

    /**
     * The adapter is created once and reused, so the list and the response handler always work on
     * the same instance.
     */
    protected MessageAdapter getOrCreateAdapter(ListView list) {
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity());
        }
        return adapter;
    }

    private void loadMessages(final boolean reload) {
        if (reload) {
            page = 1;
        } else {
            page++;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pagesize", AppConstants.PAGE_SIZE);
        params.put("type", "notice");
        // Only notices are requested, along with the stored token.
        params.put("token", UserPreferences.getInstance().getToken());
        TypeToken<BaseServerResponse<List<Message>>> responseType = new TypeToken<BaseServerResponse<List<Message>>>() {};
        RequestFactory.requestPlain(Request.MESSAGE_LIST, params, responseType, new Response.Listener<BaseServerResponse<List<Message>>>() {

            @Override
            public void onResponse(BaseServerResponse<List<Message>> response) {
                // Refreshing stops on every outcome, whether success or failure.
                setRefreshing(false);
                if (response != null && response.isSuccess()) {
                    if (response.data != null && response.data.size() != 0) {
                        List<Message> messages = response.data;
                        // A reload goes to refreshData and a load-more to bindData, both on the
                        // same adapter. The list is non-empty here, so showEmptyState always gets
                        // true.
                        if (reload) {
                            BaseAdapterViewFragment.refreshData(messages, adapter);
                        } else {
                            BaseAdapterViewFragment.bindData(messages, adapter);
                        }
                        showEmptyState(messages.size() > 0, 0);
                    } else {
                        // A successful empty page counts as having no messages. page is not
                        // lowered in this case, so the next load-more asks for the page after it.
                        showEmptyState(false, 3);
                    }
                } else {
                    showEmptyState(false, 1);
                    TemplateBaseActivity.showToast(getErrorMessage(response));
                    // Only a load-more rolls page back. For example, from page 2 a load-more asks
                    // for 3 and fails, page returns to 2, and the next try asks for 3 again.
                    if (!reload) {
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TemplateBaseActivity.showNetworkError(error);
                setRefreshing(false);
                showEmptyState(false, 2);
                if (!reload) {
                    page--;
                }
            }
        });
    }

    private void initEmptyViews(View view) {
        emptyImage = (ImageView) view.findViewById(R.id.ivEmpty);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyContent);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    // emptyReason: 1 请求失败, 2 网络错误, 3 没有消息
    private void showEmptyState(boolean hasData, int emptyReason) {
        // With data, the empty layout is hidden and removed as the ListView's empty view. Without
        // data, it is shown with the no-network image, set as the empty view, and given the text
        // for the reason.
        if (hasData) {
            emptyLayout.setVisibility(View.GONE);
            ((ListView) getContainer()).setEmptyView(null);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.dialog_no_network_deadflower);
            ((ListView) getContainer()).setEmptyView(emptyLayout);
            switch (emptyReason) {
                default:
                    emptyText.setVisibility(View.GONE);
                    break;
                case 1:
                    emptyText.setText(R.string.request_failed);
                    break;
                case 2:
                    emptyText.setText(R.string.network_fail);
                    break;
                case 3:
                    emptyText.setText(R.string.message_empty);
                    break;
            }
        }
    }

    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        // anim_loading must be an animation-list, because the drawable is cast to
        // AnimationDrawable and started. The layout stays as the ListView's empty view until the
        // first answer arrives.
        emptyImage.setImageResource(R.drawable.anim_loading);
        AnimationDrawable loadingAnimation = (AnimationDrawable) emptyImage.getDrawable();
        loadingAnimation.start();
        ((ListView) getContainer()).setEmptyView(emptyLayout);
    }
}
