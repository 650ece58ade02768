/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): makes the Weibo share API, which the stand-in
 * answers itself instead of the Weibo app (which counts as installed). Not the real SDK.
 *
 * As with Weibo, the answer comes back to the sharing activity as a new intent: sendRequest starts
 * that activity's own class again (single top, so it arrives in onNewIntent) with the answer in the
 * intent, and handleWeiboResponse(intent, handler) hands the handler a BaseResponse built from it.
 * A share succeeds; a test may set errCode to WBConstants.ErrorCode.ERR_CANCEL or ERR_FAIL to have
 * the next shares answer that way instead, and sets it back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    /** The errCode the next share answers with; tests set it. */
    public static int errCode = WBConstants.ErrorCode.ERR_OK;

    /** The last share request sent, for tests. */
    public static SendMultiMessageToWeiboRequest lastRequest;

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errmsg";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInAPI();
    }

    private static class StandInAPI implements IWeiboShareAPI {

        /**
         * Does nothing, whereas Weibo's registerApp registers the app key with the Weibo client.
         */
        @Override
        public void registerApp() {
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        /** The share API level of the Weibo that counts as installed. */
        @Override
        public int getWeiboAppSupportAPI() {
            return 10351;
        }

        @Override
        public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            lastRequest = request;
            Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            if (errCode == WBConstants.ErrorCode.ERR_FAIL) {
                answer.putExtra(EXTRA_ERR_MSG, "Weibo stand-in answered an error");
            }
            activity.startActivity(answer);
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }
    }
}
