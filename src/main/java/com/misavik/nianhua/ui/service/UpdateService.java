/*
 * Background service that refreshes the stored user and the start-page image each time it is
 * started. onStartCommand sends both requests and stops itself. A user response either saves the
 * user through SessionManager or clears it when the server reports it as overdue. A start-page
 * response compares the server's update_time with the guide time in UserPreferences. When the
 * server's time is newer, it stores that time and downloads the first picture for
 * BitmapUtil.saveGuideImage.
 */
package com.misavik.nianhua.ui.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import session.SessionManager;

import network.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.HomePageResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.BitmapUtil;
import com.misavik.nianhua.util.UserPreferences;

import java.util.HashMap;

/**
 * 用来更新用户信息/引导页/启动页
 */
public class UpdateService extends Service {
/**
 * Returns null, so the service cannot be bound and works only through startService.
 */
@Nullable
@Override
public IBinder onBind(Intent intent) {
    return null;
}

public int onStartCommand(Intent intent, int flags, int startId)
{
    // User info is fetched only when a token is stored. The start page is fetched on every start.
    // The requests answer on the app's request queue, so the service stops once they are sent.
    if (!TextUtils.isEmpty(UserPreferences.getInstance().getToken())) {
        loadUserInfo();
    }
    loadStartPage();
    // stopSelf with a start id stops the service only if no later start has arrived since.
    stopSelf(startId);
    return super.onStartCommand(intent, flags, startId);
}

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        HashMap<String,String> params = new HashMap<>();
        // The stored token is the only parameter; it is known to be non-empty here because
        // onStartCommand checked it.
        params.put("token", UserPreferences.getInstance().getToken());
        TypeToken<BaseServerResponse<User>> responseType = new TypeToken<BaseServerResponse<User>>(){};
        RequestFactory.requestPlain(Request.GET_USER_INFO,params,responseType,new Response.Listener<BaseServerResponse<User>>() {
            @Override
            public void onResponse(BaseServerResponse<User> response) {
                handleUserInfo(response);
            }

            public void handleUserInfo(BaseServerResponse<User> response) {
                // Success with data saves the user; an overdue response clears the stored user;
                // any other response leaves the session as it was.
                if (response != null && response.isSuccess() && response.data != null) {
                    User userInfo = response.data;
                    SessionManager.getInstance().saveUser(userInfo);
                } else if ((response != null) && (response.isOverDue())) {
                    SessionManager.getInstance().clearUser();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TemplateBaseActivity.showNetworkError(volleyError);
            }
        });
    }

    private void loadStartPage() {
        TypeToken<BaseServerResponse<HomePageResponse>> responseType = new TypeToken<BaseServerResponse<HomePageResponse>>() {
        };
        RequestFactory.requestPlain(Request.START, null, responseType, new Response.Listener<BaseServerResponse<HomePageResponse>>() {
            @Override
            public void onResponse(BaseServerResponse<HomePageResponse> res) {
                handleStartPage(res);
            }

            public void handleStartPage(BaseServerResponse<HomePageResponse> response) {
                if (response == null || !response.isSuccess()) {
                    // A null response toasts a fixed message, while a failed one toasts the
                    // server's message.
                    TemplateBaseActivity.showToast(response != null ? response.message : "引导页请求失败");
                    return;
                }
                // Without any picture there is nothing to download, and the guide time is left
                // unchanged.
                if (response.data == null || response.data.getPic() == null
                        || response.data.getPic().size() == 0) {
                    return;
                }
                long lastUpdateTime = response.data.getUpdate_time();
                long guideTime = UserPreferences.getInstance().getGuideTime();
                // A stored time of 0 always downloads. For example, with 1500 stored, a server
                // time of 1400 or 1500 is skipped, and 1600 stores 1600 and downloads. The time is
                // stored before the download, so a failed download is not retried until the server
                // time grows.
                if (guideTime != 0 && guideTime >= lastUpdateTime) {
                    return;
                }else{
                    UserPreferences.getInstance().setGuideTime(lastUpdateTime);
                    // Only the first picture in the list is fetched.
                    downloadImage(response.data.getPic().get(0));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TemplateBaseActivity.showNetworkError(error);
            }
        });
    }

    private void downloadImage(String url) {
        // An empty URL is skipped silently, although the guide time has already been updated.
        if (!TextUtils.isEmpty(url)) {
            RequestFactory.loadImage(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    saveBitmap(response);
                }

                public void saveBitmap(Bitmap bitmap) {
                    BitmapUtil.saveGuideImage(bitmap);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    TemplateBaseActivity.showNetworkError(volleyError);
                }
            });
        }
    }

}
