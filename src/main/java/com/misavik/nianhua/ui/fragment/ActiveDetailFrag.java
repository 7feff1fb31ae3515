/*
 * Loads one activity by the "active_id" extra of the hosting activity's intent and fills in its
 * picture, title, subtitle and formatted content. A successful reply with no data closes the
 * screen with a toast. A failed reply or network error only shows a message and leaves the views
 * unfilled.
 */
package com.misavik.nianhua.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.TemplateBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.SubActive;
import com.misavik.nianhua.util.ContentFormatter;

import image.ImageLoader;

import network.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class ActiveDetailFrag extends TemplateBaseFragment {

    private ImageView picView;
    private TextView titleText;
    private TextView subTitleText;
    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_active_detail;
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
        // If the intent has no "active_id" extra, the id falls back to 0 and is still sent to the
        // server.
        loadDetail(getActivity().getIntent().getIntExtra("active_id", 0));
    }

    private void bindViews(View view) {

        picView = (ImageView) view.findViewById(R.id.ivPic);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        subTitleText = (TextView) view.findViewById(R.id.tvSubTitle);
        contentText = (TextView) view.findViewById(R.id.tvContent);

    }

    /**
     * Requests the detail for activeId. The views must already be bound, since the callback writes
     * into them.
     */
    private void loadDetail(final int activeId) {
        Map<String,Object> params = new HashMap<>();
        params.put("id",activeId);
        TypeToken<BaseServerResponse<SubActive>> type = new TypeToken<BaseServerResponse<SubActive>>() {
        };
        RequestFactory.requestPlain(Request.ACTIVE_DETAIL, params, type, new Response.Listener<BaseServerResponse<SubActive>>() {
                    @Override
                    public void onResponse(BaseServerResponse<SubActive> response) {
                        // The loading dialog is dismissed on any response, but the error listener
                        // does not call dismissLoadingDialog.
                        dismissLoadingDialog();
                        if (response != null && response.isSuccess()) {
                            if (response.data != null) {
                                SubActive active = response.data;
                                ImageLoader.getInstance().loadNoNetworkImage(getActivity(), active.getPic(), picView);
                                titleText.setText(active.getTitle());
                                subTitleText.setText(active.getSub_title());
                                // Content passes through ContentFormatter.format before it is
                                // shown, not set as raw text.
                                contentText.setText(ContentFormatter.format(active.getContent()));
                            } else {
                                finishWithoutResult();
                                TemplateBaseActivity.showToast("活动详情信息有误");
                            }
                        } else {
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplateBaseActivity.showNetworkError(error);
                    }
                }
        );
    }
}
