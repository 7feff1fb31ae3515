/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase, the old package this app
 * names): the WeChat app's answer to a request, delivered to .wxapi.WXEntryActivity as Intent
 * extras and read by IWXAPI.handleIntent. Written from this app's caller (WXEntryActivity reads
 * errCode and transaction, switches on ErrCode and copies the answer with toBundle).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    /** Error codes of an answer. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    /** The transaction of the request this answers. */
    public String transaction;

    /** The kind of answer (1 = SendAuth, 2 = SendMessageToWX). */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
