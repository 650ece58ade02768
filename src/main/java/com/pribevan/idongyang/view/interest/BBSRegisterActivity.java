/*
 * Registers a new forum account for the signed-in app user from an account name, an email and two
 * password entries. The commit button checks the fields in order, then posts them as a form
 * through Retrofit. On success, the returned account, email and uid go into the shared
 * MyApplication.mUserInfo and the screen finishes with RESULT_OK, which BBSLoginActivity passes on
 * to its own caller. Each call is kept in mTasks so it can be cancelled in onDestroy, and onResume
 * and onPause bracket page recording with TAController.
 */
package com.pribevan.idongyang.view.interest;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.params.RegisterDiscuzUserParam;
import com.pribevan.idongyang.result.RegisterDiscuzUserResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class BBSRegisterActivity extends BaseActivity {
    //输入页面
    private ImageView mBack;
    private EditText mAccount;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mRePassword;
    private TextView mCommit;

    /**
     * Each register call started here, kept so onDestroy can cancel any that are still pending.
     */
    private List<Call> mTasks;

    /**
     * Retrofit service for the register request; the map entries are sent as form fields in the
     * POST body.
     */
    private interface RegisterDiscuzUser {
        @FormUrlEncoded
        @POST("user/RegisterDiscuzUser")
        Call<RegisterDiscuzUserResult> registerDiscuzUser(@FieldMap Map<String, Object> param);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.bbs_register_layout);
        //输入页面
        mBack = (ImageView) findViewById(R.id.back_iv);
        mAccount = (EditText) findViewById(R.id.account_et);
        mEmail = (EditText) findViewById(R.id.email_et);
        mPassword = (EditText) findViewById(R.id.password_et);
        mRePassword = (EditText) findViewById(R.id.password_re_et);
        mCommit = (TextView) findViewById(R.id.commit_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTasks = new ArrayList<>();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Finishes without setting a result, so BBSLoginActivity receives RESULT_CANCELED and
        // closes as well.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first failing check shows a toast and focuses a field, and later checks are
                // skipped. For the account, only a length below 3 is rejected.
                if (mAccount.getText().toString().length() < 3) {
                    Toast.makeText(mBaseActivity, "账号必须为3-15位", Toast.LENGTH_SHORT).show();
                    mAccount.requestFocus();
                } else if (!Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
                        .matcher(mEmail.getText().toString()).matches()) {
                    // Uses the same email pattern as the login screen; surrounding spaces pass
                    // here and are trimmed when the request is built.
                    Toast.makeText(mBaseActivity, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                    mEmail.requestFocus();
                } else if (!Pattern.compile(".*(?=.*\\d)(?=.*[a-z])(?=.*[0-9]).*").matcher(mPassword.getText().toString()).matches()) {
                    // The lookaheads require at least one digit and at least one lowercase letter
                    // anywhere in the text. For example, "abc1" passes, while "abcd" and "1234"
                    // fail.
                    Toast.makeText(mBaseActivity, "密码必须有一个小写字母或者数字", Toast.LENGTH_SHORT).show();
                    mPassword.requestFocus();
                } else if (!mRePassword.getText().toString().equals(mPassword.getText().toString())){
                    // When the two entries differ, the first password field gets the focus, not
                    // the repeat field.
                    Toast.makeText(mBaseActivity, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    mPassword.requestFocus();
                }
                else {
                    doRegisterDiscuzUser();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Call temp : mTasks) {
            temp.cancel();
        }
    }

    /*
    注册在线账户
     */
    private void doRegisterDiscuzUser() {
        // Disabled while the request runs, so repeated taps cannot send duplicate registrations.
        mCommit.setEnabled(false);
        RegisterDiscuzUser registerDiscuzUser = CommonUtils.buildRetrofit("https://api.example:8080/app/api/")
                .create(RegisterDiscuzUser.class);
        RegisterDiscuzUserParam param = new RegisterDiscuzUserParam();
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        param.setAccount(mAccount.getText().toString());
        // Only the email is trimmed, because its pattern accepted surrounding spaces; the account
        // and password are sent exactly as typed.
        param.setEmail(mEmail.getText().toString().trim());
        param.setPassword(mPassword.getText().toString());
        Call<RegisterDiscuzUserResult> call = registerDiscuzUser.registerDiscuzUser(CommonUtils.getPostMap(param));
        // Stored before enqueue so onDestroy can cancel it.
        mTasks.add(call);
        call.enqueue(new Callback<RegisterDiscuzUserResult>() {
            @Override
            public void onResponse(Call<RegisterDiscuzUserResult> call, Response<RegisterDiscuzUserResult> response) {
                mCommit.setEnabled(true);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<RegisterDiscuzUserResult>() {
                    @Override
                    public void onSuccess(RegisterDiscuzUserResult result) {
                        // Stores the new identity in the shared user info and reports RESULT_OK,
                        // which the login screen forwards before it closes.
                        MyApplication.mUserInfo.setAccount(result.getAccount());
                        MyApplication.mUserInfo.setEmail(result.getEmail());
                        MyApplication.mUserInfo.setUid(result.getUid());
                        setResult(RESULT_OK);
                        finish();
                    }
                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int status, String errorMsg) {
                        // Status 11 clears the stored user info and finishes with RESULT_CANCELED,
                        // which also closes the login screen. Status 2 clears both password fields
                        // and focuses the account. Other statuses leave the form unchanged.
                        if (status == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                            setResult(RESULT_CANCELED);
                            finish();
                        } else if (status == 2) {
                            mPassword.setText("");
                            mRePassword.setText("");
                            mAccount.requestFocus();
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call<RegisterDiscuzUserResult> call, Throwable t) {
                mCommit.setEnabled(true);
                // An exception while logging is caught, so the toast below still shows.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", name);
        // Records the page under the tag of the activity below this one, with this screen's own
        // name as NewsId; onPause closes the record.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // 获取actvity与packname
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        // Returns the package-relative class name and the package name, joined by a comma.
        String name = localClassName + "," + packageName;
        return name;
    }
}
