/*
 * Shares a web page link to WeChat, either as a chat message or to Moments. Each call builds a new
 * IWXAPI and wraps the URL in a WXWebpageObject. It then puts that object in a message with the
 * app's share title, the launcher icon as thumbnail and the given text as description, and sends
 * it. No result is read back here.
 */
package app.share;

import static app.oauth.OpenPlatformKeys.WX_APP_ID;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.misavik.nianhua.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Share to WeChat
 */
public class WeChatShareManager {

    private static WeChatShareManager instance;

    private IWXAPI api;

    public static WeChatShareManager getInstance() {
        if (null == instance) {
            instance = new WeChatShareManager();
        }
        return instance;
    }

    /**
     * Share Web page
     *
     * @param url
     * @param content
     * @param timeline true 分享到朋友圈，false 分享给好友
     */
    public void shareWebpage(Context context, String url, String content, boolean timeline) {
        // Rebuilt on every call instead of reused, so the field only holds the client from the
        // latest share.
        api = WXAPIFactory.createWXAPI(context, WX_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.share_title);

        // The launcher icon is decoded from resources on every call to serve as the thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);
        // The content argument becomes the message description shown under the title.
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction tag, so every share request carries the same identifier.
        req.transaction = "share";
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

}
