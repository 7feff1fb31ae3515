/*
 * Receives WeChat SDK callbacks and turns a successful sign-in into an app login. onResp takes the
 * authorization code and starts a chain of steps, each on a new thread that starts the next:
 * exchange the code for a token, check the token, refresh it if the check fails, fetch the WeChat
 * profile, then log in to the app server through Volley. After a successful login the user is
 * saved, the stored push cid is bound, and the activity finishes with a result and posts an
 * EventMessage. Cancellation, denial, share results and any failure before the server login
 * succeeds finish without a result.
 */
package com.misavik.nianhua.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.ApiSession;

import network.RequestFactory;

import session.SessionManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.EventMessage;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.ui.bean.WeChatResponse;
import com.misavik.nianhua.ui.bean.WeChatToken;
import com.misavik.nianhua.ui.bean.WeChatUser;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调
 */
public class WXEntryActivity extends TemplateBaseActivity implements IWXAPIEventHandler {

    /** WeChat's sign-in API: the system property "nianhua.wechat.base", by default WeChat's own address. */
    private static final String WECHAT_BASE = System.getProperty("nianhua.wechat.base", "https://api.weixin.qq.com/");
    private static final String AUTH_URL = WECHAT_BASE + "sns/auth";
    private static final String REFRESH_TOKEN_URL = WECHAT_BASE + "sns/oauth2/refresh_token";
    private static final String USER_INFO_URL = WECHAT_BASE + "sns/userinfo";
    private static final String ACCESS_TOKEN_URL = WECHAT_BASE + "sns/oauth2/access_token?";

    /**
     * Created in onCreate and reused by onNewIntent, which depends on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApi(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one that launched the
        // activity.
        setIntent(intent);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api.handleIntent(intent, this);
    }

    /**
     * 初始化微信API 并且接收请求
     */
    private void initApi(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // The launching intent is handled straight away, so a response carried in it reaches
        // onResp during onCreate.
        api.handleIntent(getIntent(), this);
    }

    /**
     * 微信请求回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // No request type has a case, so every incoming request is ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    /**
     * 微信请求返回
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Bundle bundle = new Bundle();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A response tagged with the transaction share is a share result, not a sign-in,
                // so the activity just finishes. Every other success is read as an authorization
                // response.
                if (baseResp.transaction != null && baseResp.transaction.equals("share")) {
                    finishWithoutResult();
                } else {
                    // The base response is written to a Bundle and read back as SendAuth.Resp to
                    // reach its authorization code.
                    baseResp.toBundle(bundle);
                    SendAuth.Resp resp = new SendAuth.Resp(bundle);
                    String code = resp.code;
                    requestAccessToken(code);
                }
                //发送成功
                break;
            // Cancel, denial and every other error code all end the same way, with no result.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                finishWithoutResult();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送被拒绝
                finishWithoutResult();
                break;
            default:
                //发送返回
                finishWithoutResult();
                break;
        }
    }

    private void requestAccessToken(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        final TypeToken<WeChatToken> responseType = new TypeToken<WeChatToken>() {
        };
        // Runs on a new thread. requestGet returns the parsed WeChatToken directly, and the next
        // step is started from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeChatToken token = ApiSession.getInstance().requestGet(ACCESS_TOKEN_URL, params, "", responseType);
                    // A null response or a missing access token ends the flow. Otherwise the
                    // access token, open id and refresh token go on to validation.
                    if (token == null || token.getAccess_token() == null) {
                        finishWithoutResult();
                        return;
                    }
                    validateAccessToken(token.getAccess_token(), token.getOpenid(), token.getRefresh_token());
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithoutResult();
                }
            }
        }).start();
    }

    private void validateAccessToken(final String accessToken, final String openId, final String refreshToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        final TypeToken<WeChatResponse> responseType = new TypeToken<WeChatResponse>() {
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeChatResponse response = ApiSession.getInstance().requestGet(AUTH_URL, params, "", responseType);
                    // A null response or any non-zero errcode is treated as an invalid token and
                    // leads to a refresh rather than ending the flow.
                    if (response == null || response.getErrcode() != 0) {
                        refreshAccessToken(refreshToken);
                        return;
                    }
                    // A valid token is used as it is, together with the open id from the code
                    // exchange.
                    fetchUserInfo(accessToken, openId);
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithoutResult();
                }
            }
        }).start();
    }

    private void refreshAccessToken(String refreshToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("grant_type", "refresh_token");
        // Unlike the code exchange, no secret is sent with this request.
        params.put("refresh_token", refreshToken);
        final TypeToken<WeChatToken> responseType = new TypeToken<WeChatToken>() {
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeChatToken token = ApiSession.getInstance().requestGet(REFRESH_TOKEN_URL, params, "", responseType);
                    if (token == null || token.getAccess_token() == null) {
                        finishWithoutResult();
                        return;
                    }
                    // The refreshed access token and the open id returned by the refresh are used,
                    // not the earlier ones.
                    fetchUserInfo(token.getAccess_token(), token.getOpenid());
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithoutResult();
                }
            }
        }).start();
    }

    private void fetchUserInfo(final String accessToken, final String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        final TypeToken<WeChatUser> responseType = new TypeToken<WeChatUser>() {
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeChatUser user = ApiSession.getInstance().requestGet(USER_INFO_URL, params, "", responseType);
                    // Only a null profile stops the flow here. Its fields are passed on as they
                    // are.
                    if (user != null) {
                        // AppConstants.WEIXIN_KEY is sent to the app server as the oauth_type.
                        thirdPartyLogin(user, openId, AppConstants.WEIXIN_KEY);
                    } else {
                        finishWithoutResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithoutResult();
                }
            }
        }).start();
    }

    private void thirdPartyLogin(WeChatUser user, String openId, String platform) {
        Map<String, String> params = new HashMap<String, String>();
        // The WeChat open id identifies the account on the app server, together with the platform
        // type and the profile's avatar URL and nickname.
        params.put("oauth_id", openId);
        params.put("oauth_type", platform);
        params.put("oauth_avatar", user.getHeadimgurl());
        params.put("oauth_nickname", user.getNickname());
        TypeToken<BaseServerResponse<User>> responseType = new TypeToken<BaseServerResponse<User>>() {
        };
        RequestFactory.requestPlain(Request.THIRD_PARTY_LOGIN, params, responseType,
                new Response.Listener<BaseServerResponse<User>>() {
                    @Override
                    public void onResponse(BaseServerResponse<User> response) {
                        // A null or unsuccessful response shows the server's error message and
                        // finishes without logging in.
                        if (response == null || !response.isSuccess()) {
                            showToast(getErrorMessage(response));
                            finishWithoutResult();
                            return;
                        }
                        User userEntity = response.data;
                        // The user is saved before push binding, so the session stays in place
                        // even if binding fails.
                        SessionManager.getInstance().saveUser(userEntity);
                        // The push client id comes from UserPreferences. If none was stored,
                        // getCid returns an empty string, and that is what gets sent.
                        bindPush(UserPreferences.getInstance().getCid());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNetworkError(error);
                        finishWithoutResult();
                    }
                });
    }

    private void bindPush(String cid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app", AppConstants.DEVICE_PLATFORM);
        params.put("cid", cid);
        // The token is read here, after the user was saved. devicetoken is always sent empty.
        params.put("token", UserPreferences.getInstance().getToken());
        params.put("devicetoken", "");
        TypeToken<BaseServerResponse<Object>> responseType = new TypeToken<BaseServerResponse<Object>>() {
        };
        RequestFactory.requestPlain(Request.BIND_PUSH, params, responseType,
                new Response.Listener<BaseServerResponse<Object>>() {
                    @Override
                    public void onResponse(BaseServerResponse<Object> response) {
                        if (response == null || !response.isSuccess()) {
                            showToast("提交Cid失败");
                        }
                        // Login finishes whether or not binding succeeded; a rejected binding only
                        // shows a message.
                        finishLogin();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNetworkError(error);
                        // A network error during binding still completes the login, so a push
                        // failure never undoes a successful sign-in.
                        finishLogin();
                    }
                });
    }

    private void finishLogin() {
        // An empty Intent is returned as the success result, so the calling activity learns only
        // that login completed.
        finishWithResult(new Intent());
        EventMessage message = new EventMessage();
        // Item 1 is the event posted once login completes. EventBus delivers it to every
        // subscriber registered for EventMessage.
        message.setItem(1);
        EventBus.getDefault().post(message);
    }
}
