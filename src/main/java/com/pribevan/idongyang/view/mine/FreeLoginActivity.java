/*
 * Drives a phone-number and SMS-code screen with two modes chosen by intent extras: logging in
 * with a code, or the first step of changing a password. Tapping the time label checks the number,
 * starts a 60-second countdown and posts a code request. isSend stays false until the countdown
 * ends or the request fails, so repeated requests are blocked. In login mode the action button
 * posts the number and code, copies the returned user data into the shared MyApplication.mUserInfo
 * and finishes with result code 85. In password mode it passes the typed code to
 * ChangePasswordActivity. onResume and onPause open and close a TAController page record.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.GetCodeParams;
import com.pribevan.idongyang.params.LoginParams;
import com.pribevan.idongyang.result.GetCodeResult;
import com.pribevan.idongyang.result.LoginResult;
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

public class FreeLoginActivity extends BaseActivity {

    private EditText telephoneEt;
    private EditText codeEt;

    private FrameLayout mBack;
    // 免密登录点击标识：默认不可点击
    private Boolean isClick = false;
    // 从登录界面跳转标识
    private Boolean goToLogin = false;
    // 从密码界面跳转标识
    private Boolean goToPassword = false;
    private TextView timeTv, titleName, telephoneTv, loginTv;
    private TextView reget_code;
    //控制倒计时
    private MyCountDownTimer timer; //计时器
    private ImageView deleteIcon;
    // 是否发送验证码标识
    private boolean isSend = true;

    private Boolean isTrue = false;
    private LinearLayout codeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViews, because the lookups search the inflated
        // layout. findViews must run before getIntentDatas and addListener, which use the view
        // fields.
        setContentView(R.layout.free_login_layout);
        findViews();
        getIntentDatas();
        addListener();
    }

    /**
     * Reads both mode extras, each defaulting to false. If a caller sets both, the password-mode
     * title and button text win because they are applied second. telephoneEt is made visible only
     * in login mode.
     */
    private void getIntentDatas() {
        // 从登录界面跳转
        goToLogin = getIntent().getBooleanExtra("goToLogin",false);
        if (goToLogin) {
            telephoneEt.setVisibility(View.VISIBLE);
            titleName.setText("免密登录");
            loginTv.setText("登录");
        }
        // 从密码界面跳转
        goToPassword = getIntent().getBooleanExtra("goToPassword",false);
        if (goToPassword) {
            titleName.setText("修改密码");
            loginTv.setText("下一步");
        }
    }

    private void addListener() {
        timeTv.setOnClickListener(new View.OnClickListener() {//进入倒计时并发送请求获取验证码
            @Override
            public void onClick(View v) {
                // Checks only that the text is not empty and has 11 characters: "1381234567" (10
                // chars) is rejected, while any 11 characters pass. A tap while isSend is false,
                // that is during a running countdown, does nothing.
                String str = telephoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(FreeLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (str.length() != 11) {
                    isSend = true;
                    Toast.makeText(FreeLoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (isSend){
                    // The countdown starts before the request so the label changes at once.
                    // doGetCode clears isSend, and its error callbacks cancel the timer and set
                    // isSend back.
                    timer.start();
                    doGetCode();
                }
            }
        });
        // 删除验证码图标
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the code field only when it holds non-blank text; the text watcher then
                // hides the icon.
                if (!TextUtils.isEmpty(codeEt.getText().toString().trim())){
                    codeEt.setText("");
                }
            }
        });
        // 左上角返回箭头
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 输入框的监听器
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断删除图标是否显示
                if (codeEt.getText().toString().trim().length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                }else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches check the input the same way, but only login mode sends a request
                // here; password mode forwards the code without checking it against the server.
                if (goToLogin) {
                    String codeStr = codeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(telephoneEt.getText().toString().trim())) {
                        Toast.makeText(FreeLoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else if (!(telephoneEt.getText().toString().trim().length() == 11)) {
                        Toast.makeText(FreeLoginActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(codeStr)) {
                        Toast.makeText(FreeLoginActivity.this, "请输入您的验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        // 发送免密登录请求，验证码由服务器校验
                        doFreeLogin();
                    }
                } else if (goToPassword) {
                    String codeStr = codeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(telephoneEt.getText().toString().trim())) {
                        Toast.makeText(FreeLoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else if (!(telephoneEt.getText().toString().trim().length() == 11)) {
                        Toast.makeText(FreeLoginActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(codeStr)) {
                        Toast.makeText(FreeLoginActivity.this, "请输入您的验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        // The code goes to ChangePasswordActivity under the "CodePassword" extra
                        // with "goToWord" set. This screen then finishes, so Back does not return
                        // to it.
                        Intent intent = new Intent(FreeLoginActivity.this,ChangePasswordActivity.class);
                        intent.putExtra("goToWord",true);
                        intent.putExtra("CodePassword",codeStr);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    private void findViews() {
        mBack = (FrameLayout) findViewById(R.id.title_back_arrow);
        telephoneEt = (EditText) findViewById(R.id.telephone_et);
        codeEt = (EditText) findViewById(R.id.code_et);

        timeTv = (TextView) findViewById(R.id.time_tv);
        reget_code = (TextView) findViewById(R.id.reget_code);
        loginTv = (TextView) findViewById(R.id.denglu_btn);
        titleName = (TextView) findViewById(R.id.title_name);

        codeLayout = (LinearLayout) findViewById(R.id.vcode_layout);
        deleteIcon = (ImageView) findViewById(R.id.delete_iv);

        // 60000 ms in total with a 1000 ms interval gives one onTick about every second. The same
        // instance is restarted for each new request.
        timer = new MyCountDownTimer(60000, 1000);//初始化计时器，总共60秒，间隔1秒响应一次
    }

    // 手机号码显示格式化
    public String phone(String s) {
        return s.substring(0, 3) + " " + s.substring(3, 7) + " " + s.substring(7, 11);
    }

    private class MyCountDownTimer extends CountDownTimer {

        /**
         * 参数 millisInFuture 表示从开始调用start()方法到倒计时完成并onFinish()方法被调用的毫秒数
         * 参数 countDownInterval 表示间隔 countDownInterval 毫秒调用一次onTick()方法
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程执行的方法
            // Integer division truncates, so 59400 ms remaining shows as "59秒后重发".
            long seconds = millisUntilFinished / 1000;
            timeTv.setSelected(true);
            timeTv.setText(seconds + "秒后重发");
            timeTv.setTextColor(Color.parseColor("#9d9d9d"));
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Allows code requests again, since doGetCode cleared isSend, and hides the code
            // layout.
            isSend = true;
            timeTv.setText("重新发送");
            timeTv.setTextColor(Color.parseColor("#639DDB"));
            codeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private interface GetLoginFreeInfo {
        @FormUrlEncoded
        @POST("user/Login")
        Call<LoginResult> getLoginFreeInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * 登录请求
     */
    private void doFreeLogin() {
        // Stays disabled until the request completes, so repeated taps cannot post duplicate
        // logins. Every path below except success enables it again; success finishes the activity.
        loginTv.setEnabled(false);
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/app/api/");
        GetLoginFreeInfo register = retrofit.create(GetLoginFreeInfo.class);
        LoginParams loginParams = new LoginParams();
        if (goToPassword) {
            // In password mode the phone comes from the stored user info, and in login mode from
            // the input field. If neither flag is set, no phone is set on the params.
            String phoneNumberStr = MyApplication.mUserInfo.getPhone();
            if (phoneNumberStr != null) {
                loginParams.setPhone(phoneNumberStr);
            }
        } else if (goToLogin) {
            String phone = telephoneEt.getText().toString().trim();
            if (phone != null) {
                loginParams.setPhone(phone);
            }
        }
        // Vcode is the trimmed code field; the server decides whether it matches.
        loginParams.setVcode(codeEt.getText().toString().trim());
        loginParams.setRegion(Constants.REGION);
        Call<LoginResult> call = register.getLoginFreeInfo(CommonUtils.getPostMap(loginParams));
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // ResultHandler.Handle receives response.body(), which Retrofit leaves null for
                // non-2xx responses. The outcome reaches one of the three listener methods.
                ResultHandler.Handle(FreeLoginActivity.this, response.body(), new ResultHandler.OnHandleListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Marks auto-login and copies every returned user field into the
                        // application-wide MyApplication.mUserInfo.
                        codeLayout.setVisibility(View.VISIBLE);
                        myApplication.setAutoLoginTag();
                        MyApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                        MyApplication.mUserInfo.setPhone(result.getUserInfo().getPhone());
                        MyApplication.mUserInfo.setNickname(result.getUserInfo().getNickname());
                        MyApplication.mUserInfo.setAvatarurl(result.getUserInfo().getAvatarurl());
                        MyApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        MyApplication.mUserInfo.setTokentime(result.getUserInfo().getTokentime());
                        MyApplication.mUserInfo.setRegion(result.getUserInfo().getRegion());
                        MyApplication.mUserInfo.setWx_openid(result.getUserInfo().getWx_openid());
                        MyApplication.mUserInfo.setSina_openid(result.getUserInfo().getSina_openid());
                        MyApplication.mUserInfo.setQq_openid(result.getUserInfo().getQq_openid());
                        MyApplication.mUserInfo.setAddtime(result.getUserInfo().getAddtime());
                        Intent intent = new Intent();
                        // The starting activity receives result code 85 with an empty intent on
                        // success. The toast uses this activity's context after finish has been
                        // called.
                        setResult(85, intent);
                        finish();
                        Toast.makeText(FreeLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {
                        loginTv.setEnabled(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        loginTv.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                try {
                    // Logging sits inside a try, so a problem while logging still lets the button
                    // be re-enabled below.
                    Log.e("net", t.getMessage());
                } catch (Exception e){
                    e.printStackTrace();
                }
                loginTv.setEnabled(true);
            }
        });
    }

    /**
     * Retrofit interface for the verification-code POST, sent as form fields like the login
     * request.
     */
    private interface RegisterInfo {
        @FormUrlEncoded
        @POST("user/GetVerCode")
        Call<GetCodeResult> registerInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * 发送请求获取验证码
     */
    private void doGetCode() {
        // Cleared before the request, so a second tap during the countdown is ignored. onFinish,
        // onError and onFailure set it back to true.
        isSend = false; //倒计时结束前不可再次发送
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/app/api/");
        RegisterInfo register = retrofit.create(RegisterInfo.class);

        GetCodeParams getCodeParams = new GetCodeParams();
        if (goToPassword) {
            String phoneNumberStr = MyApplication.mUserInfo.getPhone();
            if (phoneNumberStr != null) {
                getCodeParams.setPhone(phoneNumberStr);
            }
        } else if (goToLogin) {
            String phone = telephoneEt.getText().toString().trim();
            if (phone != null) {
                getCodeParams.setPhone(phone);
            }
        }
        // Sends type "2" in login mode and "3" in every other case, including password mode.
        if (goToLogin) {
            getCodeParams.setType("2");
        } else {
            getCodeParams.setType("3");
        }
        getCodeParams.setRegion(Constants.REGION);
        Call<GetCodeResult> call = register.registerInfo(CommonUtils.getPostMap(getCodeParams));
        call.enqueue(new Callback<GetCodeResult>() {
            @Override
            public void onResponse(Call<GetCodeResult> call, Response<GetCodeResult> response) {
                ResultHandler.Handle(FreeLoginActivity.this, response.body(), new ResultHandler.OnHandleListener<GetCodeResult>() {
                    @Override
                    public void onSuccess(GetCodeResult result) {
                        // The code input layout appears only after the server accepts the request;
                        // the timer's onFinish hides it again.
                        codeLayout.setVisibility(View.VISIBLE);
                    }

                    // onNetError leaves isSend false and the countdown running, so a new code can
                    // be requested only after onFinish.
                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Only result codes 2, 3 and 4 show the server message. Any error cancels
                        // the countdown and restores the resend label at once, because
                        // CountDownTimer does not call onFinish after cancel.
                        if(code == 2||code == 3||code == 4) {
                            Toast.makeText(FreeLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        isSend = true;
                        timer.cancel();
                        timeTv.setText("重新发送");
                        timeTv.setTextColor(Color.parseColor("#639DDB"));
                    }
                });
            }

            @Override
            public void onFailure(Call<GetCodeResult> call, Throwable t) {
                // Does the same reset as onError and adds a fixed network toast, since a transport
                // failure has no server message.
                isSend = true;
                timer.cancel();
                timeTv.setText("重新发送");
                timeTv.setTextColor(Color.parseColor("#639DDB"));
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(FreeLoginActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds "<localClassName>,<packageName>", the same string getTAG returns, as the NewsId
        // entry for the page record.
        String localclass = getLocalClassName();
        String localpck = this.getPackageName();
        String package_name = localclass + "," + localpck;
        HashMap<String, String> sdkDataMap = new HashMap<String, String>();
        sdkDataMap.put("NewsId", package_name);
        // TAController gets as its page name the TAG of the activity myApplication reports below
        // the current one, cast to BaseActivity. The record is closed in onPause.
        String pak = ((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, sdkDataMap, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }
    /**
     * 获取当前类名和包名
     */
    @Override
    public String getTAG() {
        // Builds the same string that onResume puts under NewsId.
        String localclass = this.getLocalClassName();
        String localpck = this.getPackageName();
        String package_name = localclass + "," + localpck;
        return package_name;
    }
}
