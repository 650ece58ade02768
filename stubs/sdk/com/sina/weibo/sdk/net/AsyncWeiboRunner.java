/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): runs a Weibo open API request. No Weibo server is
 * reached: the stand-in answers users/show itself, on the main thread, with the profile of the
 * identity held by SsoHandler when the request carries that identity's uid and access token and,
 * as source, the app key the token was given for; any other request or user fails with a
 * WeiboException. Not the real SDK.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        final boolean known = url.endsWith("/users/show.json")
                && SsoHandler.UID.equals(params.get("uid"))
                && SsoHandler.ACCESS_TOKEN.equals(params.get("access_token"))
                && params.get("source") != null && params.get("source").equals(SsoHandler.tokenAppKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!known) {
                    listener.onWeiboException(new WeiboException("Weibo stand-in: no such user or request"));
                    return;
                }
                JSONObject user = new JSONObject();
                try {
                    user.put("id", Long.parseLong(SsoHandler.UID));
                    user.put("name", SsoHandler.SCREEN_NAME);
                    user.put("profile_image_url", SsoHandler.PROFILE_IMAGE_URL);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(user.toString());
            }
        });
    }
}
