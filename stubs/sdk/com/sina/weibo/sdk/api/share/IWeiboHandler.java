/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): what IWeiboShareAPI.handleWeiboResponse hands a
 * share's answer to. Not the real SDK.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
