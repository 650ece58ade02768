/*
 * Stand-in for the QQ SDK (Tencent Open SDK): the signed-in QQ user's profile. Answers, on the main
 * thread, with the nickname and picture of the identity held by the Tencent stand-in when the token
 * carries that identity's openid and access token; otherwise reports an error. Not the real SDK.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mQQToken;

    public UserInfo(Context context, QQToken token) {
        mQQToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean signedIn = Tencent.OPEN_ID.equals(mQQToken.getOpenId())
                && Tencent.ACCESS_TOKEN.equals(mQQToken.getAccessToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    listener.onError(new UiError());
                    return;
                }
                JSONObject user = new JSONObject();
                try {
                    user.put("nickname", Tencent.NICKNAME);
                    user.put("figureurl_qq_2", Tencent.FIGURE_URL);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(user);
            }
        });
    }
}
