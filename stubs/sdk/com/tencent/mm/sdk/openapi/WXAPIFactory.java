/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, the old package this app
 * names) and the IWXAPI it makes. Written from this app's callers (WeChatLoginManager,
 * WeChatShareManager, WXEntryActivity), not from the SDK's sources. Like the real SDK it talks to
 * the WeChat app (package com.tencent.mm) through Intents: sendReq writes the request into the
 * extras of an Intent to WeChat and starts it; WeChat answers by starting this app's
 * .wxapi.WXEntryActivity with the answer in the extras ("_wxapi_command_type": 1 = SendAuth,
 * 2 = SendMessageToWX; "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr",
 * "_wxapi_baseresp_transaction"; for SendAuth also "_wxapi_sendauth_resp_token" (the code) and
 * "_wxapi_sendauth_resp_state"), which handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    /** Package of the WeChat app. */
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the Intent that carries a request to the WeChat app. */
    static final String ACTION_REQUEST = "com.tencent.mm.action.WXAPI_REQUEST";
    static final String KEY_APP_ID = "_wxapi_appid";
    static final String KEY_APP_PACKAGE = "_wxapi_app_package";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** @param checkSignature kept for the callers; the stand-in checks no signature */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IntentWXAPI(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, appId);
    }

    private static final class IntentWXAPI implements IWXAPI {

        private final Context context;
        private String appId;

        IntentWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString(KEY_APP_ID, appId);
            bundle.putString(KEY_APP_PACKAGE, context.getPackageName());
            Intent intent = new Intent(ACTION_REQUEST);
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(BaseReq.KEY_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseReq.KEY_COMMAND_TYPE)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp(extras);
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp(extras);
                    break;
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
