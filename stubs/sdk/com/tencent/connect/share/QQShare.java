/*
 * Stand-in for the QQ Open SDK's QQShare (com.tencent.connect.share): only the Bundle keys of a
 * share that this app's QqShareManager fills in. Tencent.shareToQQ passes these extras to the QQ app.
 */
package com.tencent.connect.share;

public final class QQShare {

    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private QQShare() {
    }
}
