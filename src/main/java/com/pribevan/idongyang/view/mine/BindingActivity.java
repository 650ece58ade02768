/*
 * Collects a phone number and a verification code for binding and returns both to the calling
 * activity rather than submitting them itself. Tapping the get-code view or the countdown label
 * checks for an 11-character phone number, starts a 60-second countdown, and has doRegister post
 * the number to the verification-code endpoint. These paths share the isSend flag: doRegister
 * clears it, and it is set again only when the request errors or fails or the countdown finishes.
 * That keeps the get-code view from starting a new request while one is pending or counting down.
 * onResume and onPause bracket the page with TAController records, as on the other pages.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.GetCodeParams;
import com.pribevan.idongyang.result.GetCodeResult;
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
 * 绑定手机号页面
 */

public class BindingActivity extends BaseActivity {

    private EditText phoneEt, codeEt;
    private TextView reGetCode, lostTimeTv, nextGoBtn;
    private FrameLayout mBack;
    /**
     * True only while both fields hold non-blank text; the two TextWatchers below keep it current.
     */
    private boolean isClick = false;
    /**
     * True when a new code request may start; it starts true so the first tap sends.
     */
    boolean isSend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_layout);
        findViews();
        addListener();
    }

    private void findViews() {
        mBack = (FrameLayout) findViewById(R.id.title_back_back);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        codeEt = (EditText) findViewById(R.id.code_et);
        reGetCode = (TextView) findViewById(R.id.reg_code);
        lostTimeTv = (TextView) findViewById(R.id.lost_time);
        nextGoBtn = (TextView) findViewById(R.id.next_go_btn);
    }

    private void addListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingActivity.this.finish();
            }
        });
        // Only an 11-character trimmed phone number passes; shorter or longer input, including
        // empty, gets a toast and sends nothing.
        reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = phoneEt.getText().toString().trim();
                if (str.length() != 11)
                    Toast.makeText(BindingActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                else {
                    if(isSend){
                        // Swaps the get-code view for the countdown label, which onFinish swaps
                        // back once the countdown ends.
                        reGetCode.setVisibility(View.GONE);
                        lostTimeTv.setVisibility(View.VISIBLE);
                        // 60000 ms in total with a 1000 ms interval gives about one label update
                        // per second.
                        MyCountDownTimer countDown = new MyCountDownTimer(60000, 1000);
                        countDown.start();
                        doRegister();
                    }
                }
            }
        });
        // Swaps each field's left icon between a focused and an unfocused variant.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b)
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.clock_blue_icon, 0, 0, 0);
                else
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_clock, 0, 0, 0);
            }
        });
        codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                if (b)
                    codeEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.time_blue_clock, 0, 0, 0);
                else
                    codeEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.code_icon, 0, 0, 0);
            }
        });
        // The countdown label is clickable too: it validates the number like the get-code view,
        // but with separate messages for empty and wrong-length input, and it acts only while
        // isSend is true.
        lostTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = phoneEt.getText().toString().trim();
                if (str == null || str.equals("")) {
                    Toast.makeText(BindingActivity.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (str.length() != 11) {
                        Toast.makeText(BindingActivity.this, "您输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isSend) {
                            //获取验证码接口
                            MyCountDownTimer countDown = new MyCountDownTimer(60000, 1000);
                            countDown.start();
                            doRegister();

                        }

                    }
                }
            }
        });
        // Checks run in order (phone empty, phone length, code empty), and only the first failing
        // check shows a toast.
        nextGoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                    Toast.makeText(BindingActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (phoneEt.getText().toString().trim().length() != 11) {
                    Toast.makeText(BindingActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                    Toast.makeText(BindingActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (phoneEt.getText().toString().trim().length() == 11) {
                    String codeStr = codeEt.getText().toString().trim();
                    String phoneStr = phoneEt.getText().toString().trim();
                    // The intent only carries the extras handed back through setResult with result
                    // code 100; it is not started here, and finish returns control to the caller.
                    Intent intent = new Intent(BindingActivity.this, FinishActivity.class);
                    intent.putExtra("RegisterCode", codeStr);
                    intent.putExtra("goToRegister", true);
                    if (phoneStr != null && !phoneStr.equals("")) {
                        intent.putExtra("RegisterPhone", phoneStr);
                    }
                    setResult(100, intent);
                    finish();
                }
            }
        });

        /*电话号码和验证码均不为空时，标记为可点击*/
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-checked on every edit to either one, so the flag reflects the
                // current pair whichever field changed.
                if (phoneEt.getText().toString().trim().length() > 0 && codeEt.getText().toString().trim().length() > 0)
                    isClick = true;
                else
                    isClick = false;

            }
        });
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEt.getText().toString().trim().length() > 0 && codeEt.getText().toString().trim().length() > 0)
                    isClick = true;
                else
                    isClick = false;
            }
        });
    }

    private void doRegister() {
        // Clears isSend before the request so repeated taps cannot start another one; the request
        // runs asynchronously and the method returns at once.
        isSend = false;
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.service-host.example:8080/zhebao/api/");
        RegisterInfo registerInfo = retrofit.create(RegisterInfo.class);
        // The request carries the trimmed phone number, type "1" and Constants.REGION, which
        // CommonUtils.getPostMap turns into form fields for the form-encoded POST in RegisterInfo.
        GetCodeParams getCodeParams = new GetCodeParams();
        getCodeParams.setPhone(phoneEt.getText().toString().trim());
        getCodeParams.setType("1");
        getCodeParams.setRegion(Constants.REGION);

        Call<GetCodeResult> call = registerInfo.registerInfo(CommonUtils.getPostMap(getCodeParams));
        call.enqueue(new Callback<GetCodeResult>() {
            @Override
            public void onResponse(Call<GetCodeResult> call, Response<GetCodeResult> response) {
                // ResultHandler chooses between success, network error and error from the parsed
                // body. Only onError re-enables sending, so after a success only the countdown's
                // onFinish restores isSend.
                ResultHandler.Handle(BindingActivity.this, response.body(), new ResultHandler.OnHandleListener<GetCodeResult>() {
                    @Override
                    public void onSuccess(GetCodeResult result) {
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        isSend = true;
                    }
                });
            }

            @Override
            public void onFailure(Call<GetCodeResult> call, Throwable t) {
                // A transport failure re-enables sending at once, even while the countdown is
                // still running.
                isSend = true;
                try{
                    Log.e("net", t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(BindingActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取验证码倒计时
     */
    private class MyCountDownTimer extends CountDownTimer {
        //总时间，间隔时间
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left shows as 59 seconds.
            long seconds = millisUntilFinished / 1000;
            lostTimeTv.setText(seconds + "秒");
            lostTimeTv.setSelected(true);
        }

        @Override
        public void onFinish() {
            // Allows a new request and restores the get-code view once the 60 seconds are up.
            isSend = true;
            reGetCode.setVisibility(View.VISIBLE);
            lostTimeTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The previous page is named by the getTAG value of the activity below this one, as in the
        // other pages.
        String pak = ((BaseActivity) (myApplication.getBelowCurrentActivity())).getTAG();//上一页
        TAController.pageStartRecord(pak, null, new HashMap<String, String>() {//本页
            {
                String localClassName = getLocalClassName();
                String packageName = getPackageName();
                String name = localClassName + "," + packageName;
                put("NewsId", name);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }

    /**
     * Form-encoded POST to user/GetVerCode, relative to the base URL passed to buildRetrofit; each
     * map entry becomes one form field.
     */
    private interface RegisterInfo {
        @FormUrlEncoded
        @POST("user/GetVerCode")
        Call<GetCodeResult> registerInfo(@FieldMap Map<String, Object> data);
    }
}
