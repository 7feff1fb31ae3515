/*
 * Stand-in for the QQ Open SDK's UserInfo (com.tencent.connect): the user's QQ profile.
 * Written from this app's caller (QqLoginManager reads "nickname" and "figureurl_qq_2").
 * The real SDK asks QQ's server with the token; that server can't be had here, so the stand-in
 * passes on what the QQ app's login answer carried for the token's open id (see
 * Tencent.getQQToken) and answers onError when the answer had no nickname / picture.
 * It makes up no user data.
 */
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers listener.onComplete with a JSONObject {ret: 0, nickname, figureurl_qq_2}. */
    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || TextUtils.isEmpty(token.getOpenId())
                || TextUtils.isEmpty(token.getAccessToken())) {
            listener.onError(new UiError(-7, "QQ登录已失效，请重新登录", null));
            return;
        }
        JSONObject answer = token.getLoginAnswer();
        String nickname = answer == null ? null : answer.optString("nickname", null);
        String figure = answer == null ? null : answer.optString("figureurl_qq_2", null);
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(figure)) {
            listener.onError(new UiError(-4, "未能获取QQ用户资料", null));
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", nickname);
            info.put("figureurl_qq_2", figure);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "未能获取QQ用户资料", e.getMessage()));
            return;
        }
        listener.onComplete(info);
    }
}
