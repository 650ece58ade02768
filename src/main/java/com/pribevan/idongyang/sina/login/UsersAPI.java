/*
 * Wraps the Weibo users/show call. It keeps the context, app key and token given at construction.
 * Each show call builds the source, access_token and uid parameters and sends an asynchronous GET,
 * and the answer or the error reaches the listener.
 */
package com.pribevan.idongyang.sina.login;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博用户接口（users/show）。The answer (user JSON with name, profile_image_url) or the
 * error goes to the listener.
 */
public class UsersAPI {
    private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

    private Context mContext;
    private String mAppKey;
    private Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * 根据用户ID获取用户信息
     */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("source", mAppKey);
        // The token is read at call time, so mAccessToken must not be null; a null one throws here
        // before any request is sent.
        params.put("access_token", mAccessToken.getToken());
        params.put("uid", String.valueOf(uid));
        new AsyncWeiboRunner(mContext).requestAsync(URL_USERS_SHOW, params, "GET", listener);
    }
}
