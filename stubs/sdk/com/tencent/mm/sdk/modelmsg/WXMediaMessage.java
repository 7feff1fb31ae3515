/*
 * Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg, the old package this
 * app names): a shared message with title, description, thumbnail and content object. Written
 * from this app's caller (WeChatShareManager: new WXMediaMessage(webpage), title, description,
 * setThumbImage).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    static final String KEY_TITLE = "_wxobject_title";
    static final String KEY_DESCRIPTION = "_wxobject_description";
    static final String KEY_THUMB = "_wxobject_thumbdata";
    static final String KEY_OBJECT_CLASS = "_wxobject_class";

    public String title;
    public String description;
    /** The thumbnail as PNG bytes. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Sets the thumbnail: the bitmap compressed to PNG bytes (null clears it). */
    public final void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }

    /** Writes the message into the extras of the Intent sent to WeChat. */
    void writeTo(Bundle bundle) {
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESCRIPTION, description);
        bundle.putByteArray(KEY_THUMB, thumbData);
        if (mediaObject != null) {
            bundle.putString(KEY_OBJECT_CLASS, mediaObject.getClass().getName());
            mediaObject.serialize(bundle);
        }
    }
}
