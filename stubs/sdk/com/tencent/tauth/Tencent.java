/*
 * Stand-in for the QQ Open SDK's Tencent class (com.tencent.tauth): QQ sign-in and sharing.
 * Written from this app's callers (app/login/QqLoginManager, app/share/QqShareManager), not from
 * the SDK's sources. Like the real SDK it talks to the QQ app (package com.tencent.mobileqq)
 * through Intents: login starts the QQ app's login screen for a result, and the answer the QQ app
 * sends back (extra "key_response", a JSON text with openid, access_token, expires_in, ret, and
 * the user's nickname / figureurl_qq_2 when QQ hands them over) reaches the listener through
 * onActivityResultData / handleResultData. When no QQ app is installed the listener gets onError.
 * It makes up no user data.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Package of the QQ app. */
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Action of the QQ app's login screen. */
    static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    /** Extra of the QQ app's answer: a JSON text. */
    static final String KEY_RESPONSE = "key_response";
    /** Set on an answer once delivered, so a second hand-over of the same Intent is not answered twice. */
    static final String KEY_HANDLED = "key_response_handled";

    static final int ERROR_NOT_INSTALLED = -6;
    static final int ERROR_BAD_ANSWER = -4;
    static final String MSG_NOT_INSTALLED = "您尚未安装QQ客户端！";

    /** The last login answer of the QQ app (it may carry the user's nickname and picture). */
    private static JSONObject lastLoginAnswer;

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken(appId);
    }

    /** A new instance for the app id (its session is empty until setOpenId / setAccessToken). */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** True only when an access token and an open id are set and the token has not run out. */
    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** @param expiresInSeconds "expires_in" of the QQ app's answer (seconds from now, as text) */
    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken, expiresInSeconds);
    }

    /** The session's token; it carries the QQ app's login answer for the same open id. */
    public QQToken getQQToken() {
        JSONObject answer = lastLoginAnswer;
        if (answer != null && TextUtils.equals(answer.optString("openid", null), token.getOpenId())) {
            token.setLoginAnswer(answer);
        }
        return token;
    }

    /**
     * Starts the QQ app's login screen for a result (request code {@link Constants#REQUEST_API}).
     * The answer comes back to the activity's onActivityResult, which hands it to
     * {@link #onActivityResultData} / {@link #handleResultData}.
     *
     * @return 0 when the QQ app was started, -1 when it could not be (the listener got onError)
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        intent.putExtra("pkg_name", activity.getPackageName());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            notInstalled(listener);
            return -1;
        }
        try {
            activity.startActivityForResult(intent, Constants.REQUEST_API);
        } catch (ActivityNotFoundException e) {
            notInstalled(listener);
            return -1;
        }
        return 0;
    }

    /**
     * Shares to a QQ friend: sends the share (the {@link QQShare} extras of params, and the title,
     * summary and link as plain text) to the QQ app, started for a result with
     * {@link Constants#REQUEST_QQ_SHARE}. The listener gets onComplete with an empty JSONObject once
     * the QQ app is started, onError when there is none.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        if (params != null) {
            intent.putExtras(params);
            String title = params.getString(QQShare.SHARE_TO_QQ_TITLE);
            StringBuilder text = new StringBuilder();
            appendLine(text, title);
            appendLine(text, params.getString(QQShare.SHARE_TO_QQ_SUMMARY));
            appendLine(text, params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        intent.putExtra("client_id", appId);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            notInstalled(listener);
            return;
        }
        try {
            activity.startActivityForResult(intent, Constants.REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            notInstalled(listener);
            return;
        }
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }

    /**
     * Hands an activity result to the listener when it is the answer to a QQ request: canceled or
     * without data gives onCancel, otherwise {@link #handleResultData}. A null listener is told nothing.
     *
     * @return true when the request code was one of the QQ requests
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        boolean loginRequest = requestCode == Constants.REQUEST_API
                || requestCode == Constants.REQUEST_LOGIN;
        boolean shareRequest = requestCode == Constants.REQUEST_QQ_SHARE
                || requestCode == Constants.REQUEST_QZONE_SHARE;
        if (!loginRequest && !shareRequest) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    /**
     * Reads the QQ app's answer ("key_response", a JSON text) from data and calls
     * listener.onComplete with it as a JSONObject; onError when it is missing or no JSON,
     * onCancel when there is no data. An answer already delivered (the same Intent handed over a
     * second time) is not delivered again. A login answer (one with an "openid") is kept: the
     * stand-in UserInfo answers from it.
     *
     * @return true when an answer was delivered (now or before); false for a null listener
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
            return false;
        }
        if (data.getBooleanExtra(KEY_HANDLED, false)) {
            return true;
        }
        data.putExtra(KEY_HANDLED, true);
        String response = data.getStringExtra(KEY_RESPONSE);
        if (TextUtils.isEmpty(response)) {
            listener.onError(new UiError(ERROR_BAD_ANSWER, "QQ未返回结果", null));
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_BAD_ANSWER, "QQ返回的数据有误", response));
            return false;
        }
        if (!TextUtils.isEmpty(json.optString("openid", null))) {
            lastLoginAnswer = json;
        }
        listener.onComplete(json);
        return true;
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, MSG_NOT_INSTALLED, null));
        }
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }
}
