/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): a request sent to WeChat. Not the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
