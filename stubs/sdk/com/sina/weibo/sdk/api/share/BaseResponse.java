/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo's answer to a share; errCode is one of
 * WBConstants.ErrorCode. Not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
