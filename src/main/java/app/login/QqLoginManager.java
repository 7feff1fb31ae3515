/*
 * Runs QQ sign-in through to the app's own account login. login starts the Tencent SDK flow with a
 * listener that is kept in loginListener. The host activity must forward onActivityResult here so
 * that the SDK can deliver the result to that listener. On a ret of 0, the openid and token are
 * stored on the client and the QQ profile is fetched. userInfoListener then sends the openid,
 * nickname and avatar to the app server. On success, the user is saved and the push client id is
 * bound. Failures and the end of the bind step post an EventMessage with item 1 on the default
 * EventBus. openId is shared state between the login callback and the later server call.
 */
package app.login;

import static app.oauth.OpenPlatformKeys.QQ_APP_ID;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import session.SessionManager;
import network.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.EventMessage;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QqLoginManager {

    /**
     * Created on the first getInstance call; all login steps share this one object.
     */
    private static QqLoginManager instance;
    public QQAuth qqAuth;
    /**
     * Written by the login callback and read later by userInfoListener when it calls the server,
     * so a newer login overwrites it.
     */
    private String openId;
    private String accessToken;
    /**
     * Kept so that onActivityResult can hand the SDK result to the listener of the most recent
     * login call.
     */
    private IUiListener loginListener;

    public static QqLoginManager getInstance() {
        if (null == instance) {
            instance = new QqLoginManager();
        }
        return instance;
    }

    public void login(final Activity activity) {
        // Built from the application context so the client does not depend on the passed
        // activity's lifetime.
        final Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        // With a valid session already in place, the method returns without starting a login or
        // posting any event.
        if (!tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    // A ret of 0 marks success; any other value ends the callback with no further
                    // step.
                    if (0 == json.optInt("ret")) {
                        openId = json.optString("openid");
                        accessToken = json.optString("access_token");
                        String expiredTimeInSec = json.optString("expires_in");
                        tencent.setOpenId(openId);
                        // The token must be set on the client before fetchUserInfo, because
                        // UserInfo is built from tencent.getQQToken().
                        tencent.setAccessToken(accessToken, expiredTimeInSec);
                        fetchUserInfo(tencent, activity);
                    }
                }

                @Override
                public void onError(UiError e) {
                    // Shows the SDK's error text, then posts the finished event so that
                    // subscribers learn the flow has ended.
                    TemplateBaseActivity.showToast(e.errorMessage);
                    notifyLoginFinished();
                }
            };
            loginListener = listener;
            tencent.login(activity, "all", listener);
        }
    }

    private void fetchUserInfo(Tencent tencent, Activity activity) {
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        info.getUserInfo(userInfoListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the SDK with the stored listener; login results are also
        // handled through handleResultData below.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        // QQ login result codes
        if (requestCode == Constants.REQUEST_API) {
            if (resultCode == Constants.REQUEST_LOGIN) {
                Tencent.handleResultData(data, loginListener);
            }
        }
    }

    /**
     * Created together with the instance, so the same listener serves every profile fetch.
     */
    private IUiListener userInfoListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;
                // getString throws when a key is missing, which falls into the catch below and
                // posts the finished event.
                String nickname = json.getString("nickname");
                String avatar = json.getString("figureurl_qq_2");
                // Uses the openId stored by the login callback; QQ_KEY tells the server which
                // provider the id belongs to.
                loginThirdParty(openId, AppConstants.QQ_KEY, nickname, avatar);
            } catch (Exception e) {
                e.printStackTrace();
                notifyLoginFinished();
            }

        }

        @Override
        public void onError(UiError e) {
            TemplateBaseActivity.showToast(e.errorMessage);
            notifyLoginFinished();
        }
    };

    private void loginThirdParty(String openId, String oauthType, final String nickname, final String oauthAvatar) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oauth_id", openId);
        params.put("oauth_type", oauthType);
        params.put("oauth_avatar", oauthAvatar);
        params.put("oauth_nickname", nickname);

        Response.Listener<BaseServerResponse<User>> listener = new Response.Listener<BaseServerResponse<User>>() {

            @Override
            public void onResponse(BaseServerResponse<User> response) {
                // A null response or a failed response shows getErrorMessage's text and ends the
                // flow; success moves on to the push binding.
                if (null != response && response.isSuccess()) {
                    final User data = response.data;
                    SessionManager.getInstance().saveUser(data);
                    // The finished event is not posted here; the bind request posts it when it
                    // completes either way.
                    bindPushCid(UserPreferences.getInstance().getCid());
                } else {
                    TemplateBaseActivity.showToast(getErrorMessage(response));
                    notifyLoginFinished();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TemplateBaseActivity.showNetworkError(error);
                notifyLoginFinished();
            }
        };

        // The anonymous TypeToken subclass keeps the generic BaseServerResponse<User> type
        // available to Gson for parsing.
        RequestFactory.requestPlain(Request.THIRD_PARTY_LOGIN, params,
                new TypeToken<BaseServerResponse<User>>() {
                }, listener, errorListener);

    }

    private void bindPushCid(String cid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app", AppConstants.DEVICE_PLATFORM);
        params.put("cid", cid);
        params.put("token", UserPreferences.getInstance().getToken());
        // The device token is always sent as an empty string.
        params.put("devicetoken", "");

        Response.Listener<BaseServerResponse<Object>> listener = new Response.Listener<BaseServerResponse<Object>>() {

            @Override
            public void onResponse(BaseServerResponse<Object> response) {
                // A failed bind only shows a toast; the login itself is already saved, and the
                // finished event follows in every case.
                if (null == response || !response.isSuccess()) {
                    TemplateBaseActivity.showToast("提交Cid失败");
                }
                notifyLoginFinished();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TemplateBaseActivity.showNetworkError(error);
                notifyLoginFinished();
            }
        };

        RequestFactory.requestPlain(Request.BIND_PUSH, params,
                new TypeToken<BaseServerResponse<Object>>() {
                }, listener, errorListener);

    }

    /**
     * Single exit signal for every outcome of the flow; subscribers tell it apart from other
     * EventMessages by item value 1.
     */
    private void notifyLoginFinished() {
        EventMessage eventMsg = new EventMessage();
        eventMsg.setItem(1);
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Returns the server's message when present; a null response or an empty message, e.g. message
     * "", yields the fixed fallback text.
     */
    public String getErrorMessage(BaseServerResponse response) {
        if (null != response && !TextUtils.isEmpty(response.message)) {
            return response.message;
        }
        return "请求失败";
    }

}
