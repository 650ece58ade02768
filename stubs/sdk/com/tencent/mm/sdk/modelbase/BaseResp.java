/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): WeChat's answer, as the app's
 * wxapi.WXEntryActivity receives it from IWXAPI.handleIntent. errCode is ErrCode.ERR_OK on success;
 * openId is the WeChat user the answer is for. Not the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
    public String openId;
}
