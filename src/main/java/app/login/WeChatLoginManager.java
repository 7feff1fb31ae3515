/*
 * Starts WeChat OAuth sign-in. The IWXAPI handle is created on first use with the app id. If
 * WeChat is not installed, the user sees a toast and no request is sent. Otherwise the app is
 * registered and a SendAuth request is sent with the configured scope and state. No result
 * listener exists here, so the authorization response is received elsewhere through the WeChat
 * SDK.
 */
package app.login;

import static app.oauth.OpenPlatformKeys.WX_APP_ID;
import static app.oauth.OpenPlatformKeys.WX_SCOPE;
import static app.oauth.OpenPlatformKeys.WX_STATE;

import android.content.Context;

import com.misavik.base.ui.TemplateBaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Login with WeChat
 */
public class WeChatLoginManager {

    private static WeChatLoginManager instance;

    /**
     * Created lazily on the first login call and reused for later calls.
     */
    private IWXAPI api;

    public static WeChatLoginManager getInstance() {
        if (null == instance) {
            instance = new WeChatLoginManager();
        }
        return instance;
    }

    public void loginWithWeChat(Context context) {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        }
        if (!api.isWXAppInstalled()) {
            // No request is sent in this branch, so the user sees only the toast.
            TemplateBaseActivity.showToast("您尚未安装微信客户端！");
        } else {
            // Registration runs on every login attempt, right before the auth request is sent.
            api.registerApp(WX_APP_ID);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = WX_SCOPE;
            req.state = WX_STATE;
            api.sendReq(req);
        }
    }

}
