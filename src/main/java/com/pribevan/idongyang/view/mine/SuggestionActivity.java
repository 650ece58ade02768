/*
 * Collects free-text feedback and posts it to the server. onCreate inflates the layout, binds
 * views in findView and only then wires clicks in addListener, because the listeners use the
 * fields findView sets. A tap on send trims the text; if the text is not empty, sendSuggestion
 * builds a form request from the signed-in user's id, token and the region constant, then closes
 * the screen on success. onResume and onPause bracket page-view recording, using getTAG of this
 * activity and of the activity below it.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.SuggestionParam;
import com.pribevan.idongyang.result.SuggestionResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 意见反馈页面
 *
 */
public class SuggestionActivity extends BaseActivity {

    // 标题栏控件
    FrameLayout mTitleBack;
    TextView sendOpption;
    EditText opptionEt;

    /**
     * Retrofit interface whose single method posts the given map as form-encoded fields to
     * user/FeedBack under the base URL passed to CommonUtils.buildRetrofit.
     */
    private interface SuggestionInfo {
        @FormUrlEncoded
        @POST("user/FeedBack")
        Call<SuggestionResult> suggestionInfo(@FieldMap Map<String, Object> map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.suggestion_layout);
        findView();
        addListener();
    }

    /**
     * Must run after findView, since both listeners dereference the view fields it sets.
     */
    private void addListener() {
        // 监听返回
        mTitleBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SuggestionActivity.this.finish();
            }
        });

        sendOpption.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input, such as "   ", trims to "" and the tap is
                // ignored without any message.
                String textStr = opptionEt.getText().toString().trim();
                if (!TextUtils.isEmpty(textStr)) {
                    sendSuggestion(); // 发送数据
                }
            }
        });

    }

    private void findView() {
        mTitleBack = (FrameLayout) findViewById(R.id.title_back);

        sendOpption = (TextView) findViewById(R.id.send);
        opptionEt = (EditText) findViewById(R.id.opption_et);

    }

    /**
     * Builds a fresh Retrofit client for each send and reads the text again, so the content sent
     * is the trimmed text at tap time. The reply arrives asynchronously and is routed through
     * ResultHandler.
     */
    private void sendSuggestion() {
        final Retrofit retrofit = CommonUtils.buildRetrofit("https://app.backend.example:8080/app/api/");
        final SuggestionInfo suggestionInfo = retrofit.create(SuggestionInfo.class);

        final SuggestionParam param = new SuggestionParam();
        param.setRegion(Constants.REGION);
        // The numeric user id is turned into a string by concatenation with "".
        param.setUserid(myApplication.mUserInfo.getUserid() + "");
        param.setContent(opptionEt.getText().toString().trim());
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());

        // getPostMap turns the param object into the field map that becomes the form body.
        Call<SuggestionResult> call = suggestionInfo.suggestionInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<SuggestionResult>() {

            @Override
            public void onResponse(Call<SuggestionResult> call, Response<SuggestionResult> response) {
                ResultHandler.Handle(SuggestionActivity.this, response.body(), new ResultHandler.OnHandleListener<SuggestionResult>() {
                    @Override
                    public void onSuccess(SuggestionResult suggestionResult) {
                        SuggestionActivity.this.finish();
                        Toast.makeText(SuggestionActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int tag, String msg) {
                        // Only tag 11 is acted on. Stored user info is deleted, the exit-login tag
                        // is set and the activity closes with result code 66 for its caller. Other
                        // tags and network errors are silently ignored.
                        if (tag == 11) {
                            myApplication.mUserInfo.delUserInfo();

                            myApplication.setExitLoginTag();
                            Intent intent = new Intent();
                            setResult(66, intent);
                            finish();
                        }

                    }
                });

            }

            @Override
            public void onFailure(Call<SuggestionResult> call, Throwable t) {
                // Logging is wrapped so that if it throws, for example on a null exception
                // message, the failure toast is still shown.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(SuggestionActivity.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Starts page recording with this page's "class,package" string as NewsId and the TAG of the
     * activity beneath as the previous page. The cast requires that activity to be a BaseActivity.
     * onPause stops the same recording.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String className = getLocalClassName();
        String packageName = getPackageName();

        className = className + "," + packageName;

        HashMap<String, String> option = new HashMap<String, String>();
        option.put("NewsId", className);
        String pre = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pre, null, option, null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    /**
     * Joins the local class name and the package name with a comma, so local name L and package P
     * give "L,P".
     */
    @Override
    public String getTAG() {
        String className = getLocalClassName();
        String packageName = getPackageName();

        className = className + "," + packageName;
        return className;
    }
}
