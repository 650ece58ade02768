/*
 * Saves a Weibo OAuth token to private SharedPreferences and rebuilds it from there.
 * writeAccessToken stores the uid, the token and the absolute expiry time in milliseconds.
 * readAccessToken turns these back into a Bundle whose expires_in is the number of seconds left,
 * and the SDK parses that Bundle into a token.
 */
package com.pribevan.idongyang.sina.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存和读取新浪微博的 AccessToken（SharedPreferences）。
 * Nothing saved yet reads back as a token that is not valid.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token saves nothing and leaves any earlier token in place.
        if (context == null || token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // commit writes synchronously, so a read made straight after this call sees the new
        // values.
        editor.commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString("uid", pref.getString(KEY_UID, ""));
        values.putString("access_token", pref.getString(KEY_ACCESS_TOKEN, ""));
        // 剩余有效期（秒）
        long expiresIn = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
        // For example, an expiry 1,000,000 ms from now gives expires_in "1000". An expired token,
        // or one never saved (default 0), gives a negative number.
        values.putString("expires_in", String.valueOf(expiresIn));
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
