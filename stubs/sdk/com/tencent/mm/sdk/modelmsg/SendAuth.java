/*
 * Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg, the old package this app
 * names): the sign-in request and the WeChat app's answer carrying the authorization code.
 * Written from this app's callers (WeChatLoginManager sets scope/state; WXEntryActivity builds
 * new SendAuth.Resp(bundle) and reads code).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** Command type of a sign-in request / answer. */
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        static final String KEY_SCOPE = "_wxapi_sendauth_req_scope";
        static final String KEY_STATE = "_wxapi_sendauth_req_state";

        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_SCOPE, scope);
            bundle.putString(KEY_STATE, state);
        }
    }

    public static class Resp extends BaseResp {

        static final String KEY_CODE = "_wxapi_sendauth_resp_token";
        static final String KEY_STATE = "_wxapi_sendauth_resp_state";

        /** The authorization code to exchange for an access token. */
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
