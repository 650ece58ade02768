/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the message a share carries. Not the real
 * SDK.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public final WXWebpageObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The stand-in shows no thumbnail. */
    public void setThumbImage(Bitmap thumb) {
    }
}
