/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): what a Weibo open API request answers to. Not the
 * real SDK.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
