/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): makes the WeChat API, which the stand-in
 * answers itself instead of the WeChat app. Not the real SDK.
 *
 * As with WeChat, answers come back through the app's own <package>.wxapi.WXEntryActivity:
 * sendReq of a sign-in (SendAuth.Req) or a share (SendMessageToWX.Req) starts that activity (by
 * class name) with the answer in its intent, and IWXAPI.handleIntent(intent, handler) hands the
 * handler a SendAuth.Resp / SendMessageToWX.Resp built from it. A sign-in answers with the identity
 * held here (OPEN_ID, CODE). A test may set errCode to BaseResp.ErrCode.ERR_USER_CANCEL or
 * ERR_AUTH_DENIED to have the next answers carry that instead, and sets it back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The errCode the next answers carry; tests set it. */
    public static int errCode = BaseResp.ErrCode.ERR_OK;

    /** The WeChat identity a sign-in answers with; a test may set OPEN_ID to sign in as another WeChat user. */
    public static String OPEN_ID = "wx-openid-0000000000000a1";
    public static final String CODE = "wx-auth-code-a1";

    /** The last share request sent, for tests. */
    public static SendMessageToWX.Req lastShare;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInAPI(context);
    }

    private static final String EXTRA_COMMAND = "_wxapi_command";
    private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_OPEN_ID = "_wxapi_openid";
    private static final String EXTRA_CODE = "_wxapi_code";
    private static final String EXTRA_STATE = "_wxapi_state";
    private static final String COMMAND_SEND_AUTH = "sendauth";
    private static final String COMMAND_SEND_MESSAGE = "sendmessage";

    private static class StandInAPI implements IWXAPI {

        private final Context mContext;

        StandInAPI(Context context) {
            mContext = context;
        }

        @Override
        public void registerApp(String appId) {
        }

        /** A WeChat newer than 0x21020001, the first that shares to Moments. */
        @Override
        public int getWXAppSupportAPI() {
            return 0x21020002;
        }

        @Override
        public void sendReq(BaseReq req) {
            String packageName = mContext.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_COMMAND, COMMAND_SEND_AUTH);
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra(EXTRA_OPEN_ID, OPEN_ID);
                    answer.putExtra(EXTRA_CODE, CODE);
                }
            } else {
                lastShare = (SendMessageToWX.Req) req;
                answer.putExtra(EXTRA_COMMAND, COMMAND_SEND_MESSAGE);
            }
            mContext.startActivity(answer);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String command = intent == null ? null : intent.getStringExtra(EXTRA_COMMAND);
            BaseResp resp;
            if (COMMAND_SEND_AUTH.equals(command)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (COMMAND_SEND_MESSAGE.equals(command)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
