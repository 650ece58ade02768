/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): what a Weibo sign-in answers to. Not the real
 * SDK.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
