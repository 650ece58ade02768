/*
 * Stand-in for the QQ SDK (Tencent Open SDK): share to a QQ friend. Reports completion to the
 * listener on the main thread (or cancel / error, as Tencent.answer says). Not the real SDK.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShare {

    // Bundle keys, as the app also writes them literally ("title", "req_type", ...).
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";

    // Share types (values for SHARE_TO_QQ_KEY_TYPE); the app also writes them as 1 and 5.
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    /** The params of the last share, for tests. */
    public static Bundle lastParams;

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Tencent.answer == Tencent.ANSWER_CANCEL) {
                    listener.onCancel();
                } else if (Tencent.answer == Tencent.ANSWER_ERROR) {
                    listener.onError(new UiError());
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }
}
