/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the WeChat API the app talks to. Not the
 * real SDK; see WXAPIFactory for how the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    void registerApp(String appId);

    int getWXAppSupportAPI();

    void sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
