/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo sign-in, answered by the stand-in itself
 * instead of the Weibo app. Not the real SDK.
 *
 * authorize answers, on the main thread, with the Weibo identity held here (UID, ACCESS_TOKEN,
 * EXPIRES_IN, a token for the AuthInfo's app key; users/show answers SCREEN_NAME and
 * PROFILE_IMAGE_URL for it, see AsyncWeiboRunner).
 * A test may set answer to ANSWER_CANCEL or ANSWER_ERROR to have the next sign-ins answer that way
 * instead, and sets it back.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public static final int ANSWER_COMPLETE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;

    /** How sign-ins answer; tests set it. */
    public static int answer = ANSWER_COMPLETE;

    /** The Weibo identity a sign-in answers with; a test may set UID (digits) to sign in as another Weibo user. */
    public static String UID = "5000000001";
    public static final String ACCESS_TOKEN = "weibo-access-token-a1";
    public static final String EXPIRES_IN = "157679999";
    public static final String SCREEN_NAME = "微博用户";
    public static final String PROFILE_IMAGE_URL = "https://app.example:8080/upload/weibo_profile.png";
    /** The app key the last sign-in's token was given for. */
    public static String tokenAppKey;

    private final String mAppKey;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAppKey = authInfo.getAppKey();
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == ANSWER_CANCEL) {
                    listener.onCancel();
                } else if (answer == ANSWER_ERROR) {
                    listener.onWeiboException(new WeiboException("Weibo stand-in answered an error"));
                } else {
                    Bundle values = new Bundle();
                    values.putString("uid", UID);
                    values.putString("access_token", ACCESS_TOKEN);
                    values.putString("expires_in", EXPIRES_IN);
                    tokenAppKey = mAppKey;
                    listener.onComplete(values);
                }
            }
        });
    }

    /**
     * The stand-in opens no Weibo screen, so no result comes back through onActivityResult: the
     * answer goes straight to the listener given to authorize.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
