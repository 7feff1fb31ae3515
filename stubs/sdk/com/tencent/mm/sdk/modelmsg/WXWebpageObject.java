/*
 * Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg, the old package this
 * app names): a web page link to share. Written from this app's caller (WeChatShareManager sets
 * webpageUrl).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements IMediaObject {

    static final String KEY_URL = "_wxwebpageobject_webpageUrl";

    public String webpageUrl;

    public WXWebpageObject() {
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_URL, webpageUrl);
    }
}
