/*
 * Stand-in for the QQ SDK (Tencent Open SDK): QQ sign-in and Qzone share, answered by the stand-in
 * itself instead of the QQ app. Not the real SDK.
 *
 * A sign-in answers, on the main thread, with the QQ identity held here (OPEN_ID, ACCESS_TOKEN,
 * EXPIRES_IN); a share reports completion. A test may set answer to ANSWER_CANCEL or ANSWER_ERROR
 * to have the next sign-ins and shares (QQShare too) answer that way instead, and sets it back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int ANSWER_COMPLETE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;

    /** How sign-ins and shares answer; tests set it. */
    public static int answer = ANSWER_COMPLETE;

    /** The QQ identity a sign-in answers with; a test may set OPEN_ID to sign in as another QQ user. */
    public static String OPEN_ID = "QQ0000000000000000000000000000A1";
    public static final String ACCESS_TOKEN = "qq-access-token-a1";
    public static final String EXPIRES_IN = "7776000";
    public static final String NICKNAME = "QQ用户";
    public static final String FIGURE_URL = "https://app.example:8080/upload/qq_figure.png";

    private final QQToken mQQToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject identity = new JSONObject();
        try {
            identity.put("openid", OPEN_ID);
            identity.put("access_token", ACCESS_TOKEN);
            identity.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(listener, identity);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reply(listener, new JSONObject());
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * The stand-in opens no QQ screen, so no result comes back through onActivityResult: answers
     * go straight to the listener given to login. Returns whether it handled the result (never).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reply(final IUiListener listener, final Object completion) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == ANSWER_CANCEL) {
                    listener.onCancel();
                } else if (answer == ANSWER_ERROR) {
                    listener.onError(new UiError());
                } else {
                    listener.onComplete(completion);
                }
            }
        });
    }
}
