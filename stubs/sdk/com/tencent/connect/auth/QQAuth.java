/*
 * Stand-in for the QQ SDK (Tencent Open SDK): gives the (not signed-in) token that QQ friend shares
 * are made with. Not the real SDK.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken mQQToken = new QQToken();

    private QQAuth() {
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return mQQToken;
    }
}
