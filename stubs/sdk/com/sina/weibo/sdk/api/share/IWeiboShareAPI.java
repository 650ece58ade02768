/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the Weibo share API. Not the real SDK; see
 * WeiboShareSDK for how the stand-in answers.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    void registerApp();

    boolean isWeiboAppInstalled();

    int getWeiboAppSupportAPI();

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
