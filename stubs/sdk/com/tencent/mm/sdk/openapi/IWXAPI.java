/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi, the old package this app
 * names): only the calls this app makes (WeChatLoginManager, WeChatShareManager,
 * WXEntryActivity). Made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** True when the WeChat app (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Registers this app's WeChat app id; it goes with every request. */
    boolean registerApp(String appId);

    /** Sends the request to the WeChat app; false when it could not be started. */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from an Intent delivered to .wxapi.WXEntryActivity and hands it to
     * handler.onResp; false when the Intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
