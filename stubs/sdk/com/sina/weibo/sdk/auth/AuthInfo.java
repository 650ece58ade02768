/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the app's Weibo key, redirect page and scope for a
 * sign-in. The stand-in signs in without them. Not the real SDK.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
