/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): a web page to share to Weibo. Not the real SDK.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    /** The stand-in shows no thumbnail. */
    public void setThumbImage(Bitmap thumb) {
    }
}
