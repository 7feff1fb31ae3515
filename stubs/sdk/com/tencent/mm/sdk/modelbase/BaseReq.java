/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase, the old package this app
 * names): a request sent to the WeChat app. Written from this app's callers (WeChatLoginManager,
 * WeChatShareManager, WXEntryActivity.onReq reads getType()). IWXAPI.sendReq writes it into the
 * Intent's extras with toBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    /** Extra: the kind of request / answer (1 = sign-in, 2 = send a message). */
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

    /** Set by the caller; WeChat hands it back in the answer's BaseResp.transaction. */
    public String transaction;

    /** The kind of request (1 = SendAuth, 2 = SendMessageToWX). */
    public abstract int getType();

    /** Writes the request into bundle (the extras of the Intent sent to WeChat). */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }
}
