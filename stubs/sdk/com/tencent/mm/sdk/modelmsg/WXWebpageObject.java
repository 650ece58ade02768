/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): a web page to share. Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
