/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the app's Weibo key, redirect page and scope for a
 * sign-in. The stand-in signs in without the page and scope; the token it gives is the key's. Not
 * the real SDK.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
