/*
 * Collects a new password twice, checks it, and posts it with the phone number and verification
 * code from the launching intent to a registration endpoint. On success it copies the returned
 * user fields into the application-wide user info and closes. onCreate binds the views first, then
 * reads the intent flag to relabel the title, hint and button, then attaches listeners; the later
 * two steps dereference the view fields, so findViews must run first. The submit button is
 * disabled while a request is pending and re-enabled on every failure path. onResume and onPause
 * bracket page analytics recording, crediting the activity below this one as the source.
 */
package com.pribevan.idongyang.view.mine;

import android.os.Bundle;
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
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.RegisterParams;
import com.pribevan.idongyang.result.LoginResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ResultHandler.OnHandleListener;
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

public class FinishActivity extends BaseActivity {

    FrameLayout mBack;
    EditText newPassword;
    EditText confirmPassword;
    TextView finishTv; //完成注册
    TextView titleName;
    /**
     * Defaults to false when the extra is absent, in which case the layout's own title, hint and
     * button text stay as they are.
     */
    Boolean goToRegister = false;//如果是从注册进来的，为true
    /**
     * True exactly when both trimmed inputs are non-empty; both text watchers recompute it, so it
     * reflects the latest edit to either field.
     */
    Boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_layout);
        findViews();
        // Must follow findViews because it writes to titleName, newPassword and finishTv.
        getIntentDatas();
        addListener();
    }

    private void getIntentDatas(){
        goToRegister = getIntent().getBooleanExtra("goToRegister", false);
        if (goToRegister) {
            titleName.setText("注册");
            newPassword.setHint("输入密码");
            finishTv.setText("完成注册");
        }
    }

    private void addListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks both fields, not just this one: typing "abc" here while the confirm field
                // holds only spaces leaves isClick false, because trim turns the spaces into an
                // empty string.
                if ((newPassword.getText().toString().trim().length() > 0) && (confirmPassword.getText().toString().trim().length() > 0)) {
                    isClick = true;
                } else {
                    isClick = false;
                }
            }
        });
        // 输入框获得焦点时锁图标显示为蓝色
        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the left lock icon on focus change; the top, right and bottom drawables
                // are cleared by passing 0.
                if (hasFocus) {
                    newPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.clock_blue_icon, 0, 0, 0);
                } else {
                    newPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_clock, 0, 0, 0);
                }
            }
        });
        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.clock_blue_icon, 0, 0, 0);
                } else {
                    confirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_clock, 0, 0, 0);
                }
            }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the first watcher, so the flag is correct whichever field changed
                // last.
                if ((newPassword.getText().toString().trim().length() > 0) && (confirmPassword.getText().toString().trim().length() > 0)) {
                    isClick = true;
                } else {
                    isClick = false;
                }
            }
        });
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (empty, too short, confirm empty, mismatch), and only the
                // first failure is shown. Length is counted after trim, so " 12345 " counts as 5
                // characters and gets the length toast before the two entries are ever compared.
                String password = newPassword.getText().toString().trim();
                String confirmPwd = confirmPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(FinishActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                }else if(password.length()<6){
                    Toast.makeText(FinishActivity.this, "设置的密码不能少于6位", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(FinishActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (password.equals(confirmPwd)) {
                    // The only path that reaches the network; it is taken only when the password
                    // has at least 6 characters and both entries match exactly after trimming.
                    finishDoRegister();
                } else{
                    Toast.makeText(FinishActivity.this, "您输入的两次密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void findViews() {
        mBack = (FrameLayout) findViewById(R.id.title_back);
        newPassword = (EditText) findViewById(R.id.input_secret);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        finishTv = (TextView) findViewById(R.id.unfinish_button);
        titleName = (TextView) findViewById(R.id.title_name);
    }

    private interface FinishRegister{
        @FormUrlEncoded
        @POST("user/Register")
        Call<LoginResult> finishRegister(@FieldMap Map<String, Object> params);
    }

    private void finishDoRegister() {
        // Disabled before the asynchronous call to block repeat submissions; onNetError, onError
        // and onFailure each re-enable it, and success closes the activity instead.
        finishTv.setEnabled(false);
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/app/api/");
        FinishRegister finishRegister = retrofit.create(FinishRegister.class);
        RegisterParams registerParams = new RegisterParams();
        registerParams.setRegion(Constants.REGION);
        // Phone and code come from the extras set by the previous screen; when either is missing,
        // that setter is skipped and the params object keeps its own default for it.
        String phoneStr = getIntent().getStringExtra("RegisterPhone");
        String codeStr = getIntent().getStringExtra("RegisterCode");
        if (phoneStr != null) {
            registerParams.setPhone(phoneStr);
        }
        if (codeStr != null) {
            registerParams.setVcode(codeStr);
        }
        // Re-reads the field rather than taking the validated string; the value is the same
        // because this runs synchronously from the click handler.
        registerParams.setPassword(newPassword.getText().toString().trim());
        // The params object is turned into the field map that the @FieldMap parameter sends as a
        // form-encoded body.
        Map<String, Object> postMap = CommonUtils.getPostMap(registerParams);
        Call<LoginResult> call = finishRegister.finishRegister(postMap);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // The body, which Retrofit leaves null for a non-2xx response, is passed unchecked
                // to ResultHandler together with a listener covering success, network error and
                // server error.
                ResultHandler.Handle(FinishActivity.this, response.body(), new OnHandleListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Each user field from the response is copied one by one onto the shared
                        // MyApplication.mUserInfo, so other screens see the newly registered user.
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
                        Toast.makeText(FinishActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                        // The button is not re-enabled here because the activity is closing.
                        finish();
                    }

                    @Override
                    public void onNetError() {
                        finishTv.setEnabled(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The error code and message are not used here; only the button is
                        // restored.
                        finishTv.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                finishTv.setEnabled(true);
                // Logging is wrapped so that an exception thrown while logging cannot stop the
                // toast below from showing.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(FinishActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        // Builds "localClassName,packageName", the same format getTAG returns.
        String realName = localClassName + "," + packageName;
        HashMap<String, String> pageSource = new HashMap<>();
        pageSource.put("NewsId", realName);
        // The page source is the activity directly below this one in the application's tracking;
        // it is cast to BaseActivity so its tag can be read.
        BaseActivity activity = (BaseActivity) myApplication.getBelowCurrentActivity();
        String pak = activity.getTAG();
        TAController.pageStartRecord(pak, null, pageSource, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the recording started in onResume, so each visible period of this screen is
        // recorded once.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String realName = localClassName + "," + packageName;
        return realName;
    }
}
