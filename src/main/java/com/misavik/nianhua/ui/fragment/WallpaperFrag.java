/*
 * Shows wallpapers in a paged grid with pull-to-refresh and load-more, and opens
 * WallPaperContainerUI with the whole list and the tapped position. initViews shows a loading
 * animation in the empty view and requests page 1. The base class's footer hooks start either a
 * refresh or a load-more. Each response goes to refreshData or bindData on the adapter, copies the
 * adapter's data into wallpapers and sets the empty state. page and wallpapers are the state that
 * these calls share.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import network.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.BaseAdapterViewFragment;
import com.misavik.base.BasePullToRefreshGridViewFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.WallPaperContainerUI;
import com.misavik.nianhua.ui.adapter.WallPaperAdapter;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.BaseWallPaper;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.util.AppConstants;
import com.handmark.pulltorefresh.library.HeaderGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 壁纸列表
 */
public class WallpaperFrag extends BasePullToRefreshGridViewFragment {

    /**
     * Created once in obtainAdapter, so every createAdapter call gets the same instance.
     */
    private WallPaperAdapter adapter;
    /**
     * A copy of the adapter's data, taken after each non-empty response and passed whole to the
     * detail screen.
     */
    private ArrayList<BaseWallPaper> wallpapers;
    private ImageView ivEmpty;
    private TextView tvEmptyContent;
    /**
     * Becomes the grid's empty view while loading or when there is nothing to show.
     */
    private View emptyLayout;
    /**
     * page is 1-based. A refresh resets it to 1, load-more increments it before the request, and a
     * network error of a load-more steps it back. For example, if page 3 fails it drops to 2, so
     * the next load-more asks for 3 again.
     */
    private int page = 1;

    @Override
    protected BaseAdapter createAdapter(ViewGroup group) {
        // The container must be a HeaderGridView, since the cast throws otherwise.
        return obtainAdapter((HeaderGridView) group);
    }

    @Override
    protected void setupContainer(ViewGroup view) {
        this.setupGrid((HeaderGridView) view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper;
    }

    @Override
    protected void initViews(View bindedView) {
        super.initViews(bindedView);
        // Empty views are bound before showLoading, which uses them.
        bindEmptyViews(bindedView);
        showLoading();
        ((HeaderGridView) getContainer()).setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The first load is a refresh, so it asks for page 1.
        loadWallpapers(true);

    }

    @Override
    protected int getContainerId() {
        return R.id.list;
    }

    @Override
    protected boolean showIdleFooter() {
        super.showIdleFooter();
        // This hook reloads from page 1 and reports that it handled the call.
        this.loadWallpapers(true);
        return true;
    }

    @Override
    protected boolean showLoadingFooter() {
        super.showLoadingFooter();
        // This hook asks for the next page.
        loadWallpapers(false);
        return true;
    }

    protected WallPaperAdapter obtainAdapter(HeaderGridView gridView) {
        if (this.adapter == null) {
            this.adapter = new WallPaperAdapter(getActivity());
        }
        return this.adapter;
    }

    @Override
    protected void setupGrid(HeaderGridView gridView) {
        super.setupGrid(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WallPaperContainerUI.class);
                // An ArrayList goes through the Serializable overload of putExtra, so its elements
                // must be serializable when the intent is sent. wallpapers is null until the first
                // non-empty response, then holds every wallpaper the grid shows.
                intent.putExtra("wallpaper_list", wallpapers);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    private void loadWallpapers(final boolean refresh) {
        Map<Object, Object> params = new HashMap<>();
        // For example, with page at 2 a refresh sends 1 and a load-more sends 3.
        if (refresh) {
            page = 1;
        } else {
            page = page + 1;
        }
        params.put("page", page);
        params.put("pagesize", AppConstants.PAGE_SIZE);

        TypeToken<BaseServerResponse<List<BaseWallPaper>>> responseType = new TypeToken<BaseServerResponse<List<BaseWallPaper>>>() {
        };

        RequestFactory.requestPlain(Request.WALLPAPER_LIST, params, responseType,
                new Response.Listener<BaseServerResponse<List<BaseWallPaper>>>() {
                    @Override
                    public void onResponse(BaseServerResponse<List<BaseWallPaper>> response) {
                        handleList(response);
                    }

                    public void handleList(BaseServerResponse<List<BaseWallPaper>> response) {
                        // The loading dialog and the refresh indicator are cleared for every
                        // response, before its content is checked.
                        dismissLoadingDialog();
                        setRefreshing(false);
                        if (response != null && response.isSuccess()) {
                            // Only a non-empty list reaches the adapter: a refresh passes it to
                            // refreshData and a load-more passes it to bindData.
                            if (response.data != null && response.data.size() != 0) {
                                if (refresh) {
                                    BaseAdapterViewFragment.refreshData(response.data, adapter);
                                } else {
                                    BaseAdapterViewFragment.bindData(response.data, adapter);
                                }
                                // new ArrayList copies the list, so the adapter's later changes do
                                // not alter the list handed to the detail screen.
                                wallpapers = new ArrayList<>(adapter.getData());
                                showEmptyState(wallpapers.size() > 0, 0);
                            } else {
                                // Code 3 shows the empty-list text. Here page keeps its increment,
                                // unlike the failure branches below.
                                showEmptyState(false, 3);
                            }
                        } else {
                            // Code 1 marks a failed or null response; getErrorMessage supplies the
                            // toast, and a load-more gives back its page.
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
                        TemplateBaseActivity.showNetworkError(error);
                        setRefreshing(false);
                        // Code 2 shows the network-failure text.
                        showEmptyState(false, 2);
                        if (!refresh) {
                            page--;
                        }
                    }
                });
    }

    private void bindEmptyViews(View bindedView) {
        ivEmpty = (ImageView) bindedView.findViewById(R.id.ivEmpty);
        tvEmptyContent = (TextView) bindedView.findViewById(R.id.tvEmptyContent);
        emptyLayout = bindedView.findViewById(R.id.emptyLayout);
    }

    /**
     * errorType chooses the text when there is no data: 1 means request failed, 2 means network
     * failure, 3 means empty list, and any other value hides the text. hasData true hides the
     * layout and detaches it as the grid's empty view.
     */
    private void showEmptyState(boolean hasData, int errorType) {
        if (hasData) {
            emptyLayout.setVisibility(View.GONE);
            ((HeaderGridView) getContainer()).setEmptyView(null);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // This replaces the loading animation set by showLoading with the fixed no-data image.
            ivEmpty.setImageResource(
                    R.mipmap.dialog_no_network_deadflower);
            ((HeaderGridView) getContainer()).setEmptyView(emptyLayout);
            switch (errorType) {
                case 1:
                    tvEmptyContent.setText(R.string.request_failed);
                    break;
                case 2:
                    tvEmptyContent.setText(R.string.network_fail);
                    break;
                case 3:
                    tvEmptyContent.setText(R.string.wallpaper_empty);
                    break;
                default:
                    tvEmptyContent.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * anim_loading must inflate to an AnimationDrawable, because the cast below starts it;
     * attaching emptyLayout as the empty view shows it while the adapter has no items.
     */
    private void showLoading() {
        emptyLayout.setVisibility(View.VISIBLE);
        ivEmpty.setImageResource(R.drawable.anim_loading);
        ((AnimationDrawable) ivEmpty.getDrawable()).start();
        ((HeaderGridView) getContainer()).setEmptyView(emptyLayout);
    }

}
