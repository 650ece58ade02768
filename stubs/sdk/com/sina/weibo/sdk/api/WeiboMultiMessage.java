/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the message a Weibo share carries. Not the real
 * SDK.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public WebpageObject mediaObject;
}
