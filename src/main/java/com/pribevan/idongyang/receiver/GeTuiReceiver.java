/*
 * Reacts to push SDK broadcasts by switching on the integer "action" extra, and ignores any action
 * other than the two cases handled. One branch acknowledges the message through PushManager and
 * parses its payload bytes as JSON into PushInfo. It then either posts a system notification that
 * opens MainActivity or sends a local broadcast, depending on whether the app is in the
 * background. The other branch stores the client id on the shared MyApplication.mUserInfo and
 * uploads it with Retrofit through doUploadClientId. onReceive must set mContext before that
 * upload starts, because the asynchronous callback reads the field later, and a successful upload
 * writes the id into mUserInfo a second time as push_openid.
 */
package com.pribevan.idongyang.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.UploadClientIdParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.model.PushInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.MainActivity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 推送的广播接收
 */
public class GeTuiReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of every onReceive and read by the upload callback, so a broadcast
     * that arrives before a response lands replaces the context that callback uses.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.d("GetuiSdkDemo", "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Converts with the platform default charset, and Gson then fills PushInfo
                    // from the JSON keys.
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    Gson gson = new Gson();
                    PushInfo pushInfo = gson.fromJson(data, PushInfo.class);
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // In the background the push becomes a system notification. In the foreground
                    // it is rebroadcast, and the screen in front (BaseActivity) shows it.
                    if (CommonUtils.isAppIsInBackground(mContext)) {
                        //应用后台的时候
                        Intent mainIntent = new Intent(mContext, MainActivity.class);
                        // The type, newid and news_type extras use the same keys as the foreground
                        // broadcast below, which also adds content.
                        mainIntent.putExtra("type", pushInfo.getType());
                        mainIntent.putExtra("newid", pushInfo.getId());
                        mainIntent.putExtra("news_type", pushInfo.getTag());
                        // With a fixed request code and FLAG_UPDATE_CURRENT, a later push reuses
                        // the same PendingIntent and replaces its extras with the newest values.
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1003, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.dylogos)
                                .setTicker(pushInfo.getContent()) // 第一次提示消息的时候显示在通知栏上
                                .setContentTitle("东阳侬")
                                .setContentText(pushInfo.getContent())
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .build();
                        // The fixed id makes each new push replace the previous notification
                        // instead of adding another.
                        notificationManager.notify(2001, notification);
                    } else {
                        //应用在前台的时候
                        Intent pushIntent = new Intent("com.pribevan.yueqing.push");
                        pushIntent.putExtra("type", pushInfo.getType());
                        pushIntent.putExtra("newid", pushInfo.getId());
                        pushIntent.putExtra("news_type", pushInfo.getTag());
                        pushIntent.putExtra("content", pushInfo.getContent());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pushIntent);
                    }

                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                //clientid上传至服务器
                MyApplication.mUserInfo.setAppid(cid);
                // appid is set before the request, so it holds the new id even if the upload
                // fails, while push_openid changes only on success.
                doUploadClientId(cid);
                break;
        }
    }

    private void doUploadClientId(final String clientId) {
        UploadClientId uploadClientId = CommonUtils.buildRetrofit("https://app.example:8080/service/api/")
                .create(UploadClientId.class);
        UploadClientIdParam param = new UploadClientIdParam();
        // Concatenation turns the user id into text; type is always "1" and region comes from
        // Constants.
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setClientid(clientId);
        param.setType("1");
        param.setRegion(Constants.REGION);
        final Call<BaseResult> register = uploadClientId.uploadClientId(CommonUtils.getPostMap(param));
        register.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // A non-2xx response gives a null body, which reaches ResultHandler unchanged;
                // only its onSuccess path has any effect here.
                ResultHandler.Handle(mContext, response.body(), false, new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        MyApplication.mUserInfo.setPush_openid(clientId);
                    }

                    @Override
                    public void onError(int code, String errorInfo) {
                    }

                    @Override
                    public void onNetError() {
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // Reached on a network or conversion failure; Log.e rejects a null message, hence
                // the check.
                if (t.getMessage() != null)
                    Log.e("fail", t.getMessage());
            }
        });
    }

    private interface UploadClientId {

        @POST("common/UploadClientId")
        @FormUrlEncoded
        Call<BaseResult> uploadClientId(@FieldMap Map<String, Object> options);
    }
}
