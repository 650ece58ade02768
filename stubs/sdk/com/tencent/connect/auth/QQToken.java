/*
 * Stand-in for the QQ SDK (Tencent Open SDK): the QQ token a Tencent or QQAuth instance holds,
 * empty until a sign-in's openid and access token are set on it. Not the real SDK.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String mOpenId;
    private String mAccessToken;

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * This stub drops expiresIn, unlike the real QQToken, which also stores the expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
