/*
 * Activity the WeChat SDK opens with the result of a share or a sign-in. Each intent, first or
 * reused, is handed to the SDK, which calls onResp; share results become a toast, while a sign-in
 * either broadcasts the openid inside the app for binding or logs in through the server with it,
 * depending on a one-shot flag in the preferences. Every path ends by finishing the activity, the
 * login path only once the request answers.
 */
package com.pribevan.idongyang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.ThirdParam;
import com.pribevan.idongyang.result.LoginResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.mine.PersonalIfoActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Receives WeChat's answers. A sign-in started by PersonalIfoActivity (PREF_FROM_WEIXIN_BIND)
 * hands the openid back as the in-app FROM_WEIXIN_BIND_RESPOND broadcast; any other sign-in logs in
 * with user/ThirdLogin (type 1). A share's answer is shown as a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        // The SDK reads the intent and calls onResp on this handler.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the one being handled when the activity
        // is reused.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            // Any answer that is not a sign-in is taken as a share: OK shows success, user cancel
            // shows cancelled, every other code shows failure.
            int text = resp.errCode == BaseResp.ErrCode.ERR_OK ? R.string.share_success
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? R.string.share_cancle : R.string.share_fail;
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SharedPreferences sp = getSharedPreferences("ZHEBAO_FILE", 0);
        boolean bind = sp.getBoolean("PREF_FROM_WEIXIN_BIND", false);
        // The flag is cleared at once, before the result is checked, so a failed or cancelled bind
        // does not make the next sign-in a bind too; commit writes it synchronously.
        sp.edit().putBoolean("PREF_FROM_WEIXIN_BIND", false).commit();
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消授权" : "授权失败", Toast.LENGTH_SHORT).show();
            finish();
        } else if (bind) {
            Intent intent = new Intent("FROM_WEIXIN_BIND_RESPOND");
            intent.putExtra("openid", resp.openId);
            // Sent through LocalBroadcastManager, so only receivers registered in this process for
            // FROM_WEIXIN_BIND_RESPOND get the openid.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            thirdLogin(resp.openId);
        }
    }

    /**
     * Form-encoded POST to user/ThirdLogin relative to the base URL given to Retrofit; every field
     * comes from the map getPostMap makes.
     */
    private interface GetThirdLogin {
        @FormUrlEncoded
        @POST("user/ThirdLogin")
        Call<LoginResult> getThirdLogin(@FieldMap Map<String, Object> params);
    }

    private void thirdLogin(String openid) {
        GetThirdLogin getThirdLogin = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetThirdLogin.class);
        ThirdParam params = new ThirdParam();
        params.setOpenid(openid);
        // The nickname sent is the one already saved locally, not one from the auth answer.
        params.setNickname(MyApplication.mUserInfo.getNickname());
        params.setType("1");
        params.setRegion(Constants.REGION);
        getThirdLogin.getThirdLogin(CommonUtils.getPostMap(params)).enqueue(new retrofit2.Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                ResultHandler.Handle(WXEntryActivity.this, response.body(), new ResultHandler.SimpleOnHandleListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // On success the login is marked for auto-login and the returned user
                        // saved; a user whose uid is not above 0 and who has no saved phone is
                        // sent on to PersonalIfoActivity.
                        MyApplication.getInstance().setAutoLoginTag();
                        MyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                        if (result.getUserInfo().getUid() <= 0 && TextUtils.isEmpty(MyApplication.mUserInfo.getPhone())) {
                            startActivity(new Intent(getApplicationContext(), PersonalIfoActivity.class));
                        }
                    }
                });
                // Finishes right after handing the body to ResultHandler, whatever it decided.
                finish();
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // String.valueOf keeps the log call working when the throwable has no message.
                Log.e("net", String.valueOf(t.getMessage()));
                Toast.makeText(WXEntryActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
