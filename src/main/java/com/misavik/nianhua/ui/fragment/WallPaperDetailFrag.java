/*
 * Shows one wallpaper, fetched by the id in the fragment arguments, and lets the user save it
 * after confirming in a dialog. initViews wires the top bar, binds the views and then requests the
 * detail. A successful response stores the wallpaper field and hands its picture URL to Glide. The
 * Glide target fills in the title and subtitle only once the image is ready. The wallpaper field
 * is shared state: the detail response writes it, and both the download button and the image
 * callback read it.
 */
package com.misavik.nianhua.ui.fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import network.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.TemplateBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.SubWallPaper;
import com.misavik.nianhua.util.BitmapUtil;
import com.misavik.view.TopBar;
import com.misavik.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class WallPaperDetailFrag extends TemplateBaseFragment implements View.OnClickListener {

    private ImageView ivWallpaper;
    private TextView tvTitle;
    private TextView tvInfo;
    private View infoLayout;
    private ProgressBar progressBar;
    /**
     * Null until a detail response succeeds with data; the download button and the Glide callback
     * both read it.
     */
    private SubWallPaper wallpaper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper_detail;
    }

    @Override
    protected void initViews(View bindedView) {
        TopBar topBar = (TopBar) bindedView.findViewById(R.id.topBar);
        topBar.setTopbarListener(new TopBar.TopBarListener() {
            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                finishWithoutResult();
            }

            @Override
            public void onRightClick(View view) {
                // Before the detail arrives, or when it has no picture URL, the download is
                // refused with a toast instead of opening the dialog.
                if (wallpaper == null || TextUtils.isEmpty(wallpaper.getPic())) {
                    TemplateBaseActivity.showToast(R.string.wall_paper_info_nil);
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确定下载壁纸到本地吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picture is fetched again as a Bitmap and handed to
                            // BitmapUtil.saveWallpaper; a failed fetch only shows the network
                            // error.
                            RequestFactory.loadImage(wallpaper.getPic(), new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    saveBitmap(response);
                                }

                                public void saveBitmap(Bitmap bitmap) {
                                    BitmapUtil.saveWallpaper(bitmap);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    TemplateBaseActivity.showNetworkError(error);
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        });
        // Views are bound before the request goes out, so the response and Glide callbacks find
        // their fields set.
        bindViews(bindedView);
        // Bundle.getInt returns 0 when the key is absent, so a missing argument requests id 0;
        // getArguments itself must not be null.
        loadDetail(getArguments().getInt("wallpaperId"));
    }

    private void bindViews(View bindedView) {
        ivWallpaper = (ImageView) bindedView.findViewById(R.id.iv_wall_pager);
        tvTitle = (TextView) bindedView.findViewById(R.id.tv_wallpaper_title);
        tvInfo = (TextView) bindedView.findViewById(R.id.tv_wallpaper_info);
        infoLayout = bindedView.findViewById(R.id.llWallpaperInfo);
        // Alpha is on a 0 to 255 scale, so 100 leaves the info panel's background translucent; the
        // layout must give this view a background drawable.
        infoLayout.getBackground().setAlpha(100);
        progressBar = (ProgressBar) bindedView.findViewById(R.id.progress);
    }

    private void loadDetail(int wallpaperId) {
        Map<Object, Object> params = new HashMap<>();
        params.put("id", wallpaperId);
        TypeToken<BaseServerResponse<SubWallPaper>> responseType = new TypeToken<BaseServerResponse<SubWallPaper>>() {
        };
        RequestFactory.requestPlain(Request.WALLPAPER_DETAIL, params, responseType, new Response.Listener<BaseServerResponse<SubWallPaper>>() {
            @Override
            public void onResponse(BaseServerResponse<SubWallPaper> res) {
                handleDetail(res);
            }

            public void handleDetail(BaseServerResponse<SubWallPaper> response) {
                // Three outcomes: success with data shows the image; success without data, or a
                // failed or null response, toasts and closes the fragment. A network error only
                // shows the error and leaves the fragment open.
                if (response != null && response.isSuccess()) {
                    if (response.data != null) {
                        wallpaper = response.data;
                        loadImage(wallpaper.getPic(), ivWallpaper);
                    } else {
                        TemplateBaseActivity.showToast(R.string.wall_paper_info_nil);
                        finishWithoutResult();
                    }
                } else {
                    TemplateBaseActivity.showToast(getErrorMessage(response));
                    finishWithoutResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TemplateBaseActivity.showNetworkError(error);
            }
        });
    }

    private void loadImage(String url, ImageView imageView) {
        // The target draws into ivWallpaper and adds UI updates to the default Glide image
        // callbacks.
        GlideDrawableImageViewTarget imageTarget = new GlideDrawableImageViewTarget(ivWallpaper) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                // The progress bar hides and the info panel with title and subtitle appears only
                // after the image has been drawn.
                progressBar.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                tvTitle.setText(wallpaper.getTitle());
                tvInfo.setText(wallpaper.getSub_title());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable drawable) {
                super.onLoadFailed(e, drawable);
                // After the default failure handling, the view is replaced with the no-network
                // image.
                ivWallpaper.setImageResource(R.mipmap.dialog_no_network_deadflower);
            }
        };
        DrawableTypeRequest<String> urlRequest = Glide.with(this).load(url);
        // page_loading is shown until the request delivers the image or fails.
        urlRequest.placeholder(R.drawable.page_loading)
                .into(imageTarget);
    }

    public void onClick(View view) {
    }
}
