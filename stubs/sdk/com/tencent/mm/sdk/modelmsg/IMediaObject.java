/*
 * Stand-in for the WeChat SDK's IMediaObject (com.tencent.mm.sdk.modelmsg, the old package this
 * app names): the content of a WXMediaMessage (here only WXWebpageObject). Written from this app's
 * caller (WeChatShareManager).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public interface IMediaObject {

    /** Writes the object into the extras of the Intent sent to WeChat. */
    void serialize(Bundle bundle);
}
