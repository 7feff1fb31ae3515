/*
 * Stand-in for the QQ Open SDK's QQToken (com.tencent.connect.auth): the app id, open id and access
 * token of a QQ session, handed from Tencent.getQQToken() to new UserInfo(context, token).
 * Written from this app's callers (QqLoginManager); it also carries the answer the QQ app gave at
 * login, which is all the stand-in UserInfo can answer with (it reaches no QQ server).
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

import org.json.JSONObject;

public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    /** Wall-clock time (ms) the access token runs out at; 0 = none set. */
    private long expiresAt;
    private JSONObject loginAnswer;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param expiresInSeconds the "expires_in" the QQ app answered, seconds from now, as text;
     *                         a value that is no number leaves the token expired
     */
    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds == null ? "" : expiresInSeconds.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    }

    /** True only when an access token and an open id are set and the token has not run out. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }

    /** The JSON answer of the QQ app's login that gave this session, or null. */
    public JSONObject getLoginAnswer() {
        return loginAnswer;
    }

    public void setLoginAnswer(JSONObject loginAnswer) {
        this.loginAnswer = loginAnswer;
    }
}
