/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg, the old package this
 * app names): a message to share to a chat or to the timeline, and WeChat's answer. Written from
 * this app's caller (WeChatShareManager sets transaction, message, scene).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    /** Command type of a send-message request / answer. */
    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Share to a chat (a friend). */
        public static final int WXSceneSession = 0;
        /** Share to the timeline (moments). */
        public static final int WXSceneTimeline = 1;

        static final String KEY_SCENE = "_wxapi_sendmessagetowx_req_scene";

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(KEY_SCENE, scene);
            if (message != null) {
                message.writeTo(bundle);
            }
        }
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
