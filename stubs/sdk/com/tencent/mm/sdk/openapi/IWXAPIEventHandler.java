/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi, the old package
 * this app names): receives what IWXAPI.handleIntent reads from WeChat's Intent. Implemented by
 * this app's WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /** A request from WeChat to this app. */
    void onReq(BaseReq req);

    /** WeChat's answer to a request this app sent. */
    void onResp(BaseResp resp);
}
