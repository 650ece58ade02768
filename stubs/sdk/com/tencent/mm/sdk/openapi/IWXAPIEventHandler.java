/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): what IWXAPI.handleIntent hands WeChat's
 * answers to (the app's wxapi.WXEntryActivity). Not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
