/*
 * Lets a signed-in app user bind a forum account, using either an account name or an email plus a
 * password. The user picks the login type from a small dialog, which changes the label and the
 * hint. The commit button checks the input against the current label and then posts a form through
 * Retrofit. On success, the returned account, email and uid are written into the shared
 * MyApplication.mUserInfo and the screen finishes with RESULT_OK. The register link opens
 * BBSRegisterActivity for a result, and this screen closes when that one returns. Each started
 * call is kept so onDestroy can cancel it, and onResume and onPause open and close page recording
 * through TAController.
 */
package com.pribevan.idongyang.view.interest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.params.BindDiscuzUserParam;
import com.pribevan.idongyang.result.RegisterDiscuzUserResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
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

public class BBSLoginActivity extends BaseActivity {
    //输入页面
    private ImageView mBack;
    private LinearLayout mTypeLL;
    /**
     * Shows the chosen login type, and its text decides both which checks run and which param
     * field receives the input.
     */
    private TextView mType;
    private EditText mAccount;
    private EditText mPassword;
    private LinearLayout mRegister;
    private TextView mCommit;
    //dialog
    private Dialog mTypeDialog;
    /**
     * Each bind call started from this screen, kept so onDestroy can cancel it; entries are added
     * on every submit and never removed.
     */
    private List<Call> mTasks;

    private interface BindDiscuzUser {
        @FormUrlEncoded
        @POST("user/BindDiscuzUser")
        Call<RegisterDiscuzUserResult> bindDiscuzUser(@FieldMap Map<String, Object> param);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.bbs_login_layout);
        //输入页面
        mBack = (ImageView) findViewById(R.id.back_iv);
        mTypeLL = (LinearLayout) findViewById(R.id.type_ll);
        mType = (TextView) findViewById(R.id.type_tv);
        mAccount = (EditText) findViewById(R.id.account_et);
        mPassword = (EditText) findViewById(R.id.password_et);
        mRegister = (LinearLayout) findViewById(R.id.register_ll);
        mCommit = (TextView) findViewById(R.id.commit_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTasks = new ArrayList<>();
        // Placed at the top-left of the window with x and y offsets of 42dp and 162dp, converted
        // to pixels for the current screen density.
        mTypeDialog = new Dialog(mBaseActivity, R.style.CommentDialog);
        mTypeDialog.setContentView(R.layout.type_dialog);
        mTypeDialog.getWindow().setGravity(Gravity.TOP|Gravity.LEFT);
        mTypeDialog.getWindow().getAttributes().x = DensityUtils.dp2px(mBaseActivity,42);
        mTypeDialog.getWindow().getAttributes().y = DensityUtils.dp2px(mBaseActivity,162);
        // Showing and then dismissing at once leaves the dialog built but hidden when the screen
        // opens.
        mTypeDialog.show();
        mTypeDialog.dismiss();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTypeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeDialog.show();
            }
        });
        // Each choice rewrites the label that the commit check and doBindDiscuzUser compare with
        // the literals "账号" and "邮箱", so the R.string.account and R.string.email texts must stay
        // equal to those literals.
        mTypeDialog.findViewById(R.id.account_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType.setText(R.string.account);
                mAccount.setHint("请输入临海在线账号");
                mTypeDialog.dismiss();
            }
        });
        mTypeDialog.findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType.setText(R.string.email);
                mAccount.setHint("请输入邮箱");
                mTypeDialog.dismiss();
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseActivity, BBSRegisterActivity.class);
                startActivityForResult(intent, 1009);
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and the first failure shows a toast and focuses its field.
                // Under the account label, only a length below 3 is rejected, so "ab" fails and
                // "abc" passes.
                if (mType.getText().toString().equals("账号") && mAccount.getText().toString().length() < 3) {
                    Toast.makeText(mBaseActivity, "账号必须为3-15位", Toast.LENGTH_SHORT).show();
                    mAccount.requestFocus();
                } else if (mType.getText().toString().equals("邮箱") && !Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
                        .matcher(mAccount.getText().toString()).matches()) {
                    Toast.makeText(mBaseActivity, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                    mAccount.requestFocus();
                } else if (!isAcronym(mPassword.getText().toString())) {
                    // Reached with any label other than the two literals, since both account
                    // checks are then skipped; the password is tested by isAcronym.
                    Toast.makeText(mBaseActivity, "密码必须有一个小写字母", Toast.LENGTH_SHORT).show();
                    mPassword.requestFocus();
                } else {
                    doBindDiscuzUser();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each call started from this screen, so pending requests stop when it is
        // destroyed.
        for (Call temp : mTasks) {
            temp.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code used for the register screen. A RESULT_OK from it is passed on
        // to this screen's caller. A cancel also closes this screen, and this includes the
        // register screen's back button, which finishes without setting a result.
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1009 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /*
        绑定在线账户
         */
    private void doBindDiscuzUser() {
        // Disabled until a response or failure arrives, so repeated taps cannot queue duplicate
        // bind requests.
        mCommit.setEnabled(false);
        BindDiscuzUser bindDiscuzUser = CommonUtils.buildRetrofit("https://api.example:8080/app/api/")
                .create(BindDiscuzUser.class);
        BindDiscuzUserParam param = new BindDiscuzUserParam();
        // The app user's id and access token identify who the forum account is bound to.
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // Exactly one of account and email carries the input, and the other is sent empty. Any
        // label other than "账号" takes the email branch, where the input is trimmed because the
        // email check accepted surrounding spaces.
        if (mType.getText().toString().equals("账号")){
            param.setAccount(mAccount.getText().toString());
            param.setEmail("");
        } else{
            param.setAccount("");
            param.setEmail(mAccount.getText().toString().trim());
        }
        param.setPassword(mPassword.getText().toString());
        Call<RegisterDiscuzUserResult> call = bindDiscuzUser.bindDiscuzUser(CommonUtils.getPostMap(param));
        // Recorded before enqueue so onDestroy can cancel it while it is still in flight.
        mTasks.add(call);
        call.enqueue(new Callback<RegisterDiscuzUserResult>() {
            @Override
            public void onResponse(Call<RegisterDiscuzUserResult> call, Response<RegisterDiscuzUserResult> response) {
                // Re-enabled first, so the button works again whatever the result handler decides.
                mCommit.setEnabled(true);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<RegisterDiscuzUserResult>() {
                    @Override
                    public void onSuccess(RegisterDiscuzUserResult result) {
                        // Writes the bound identity into the shared user info so later screens can
                        // read it, then reports RESULT_OK to the caller.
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
                        // Status 11 clears the stored user info and closes the screen without a
                        // result. Status 3 clears the password and focuses it. Status 4 clears the
                        // password but focuses the account field. Any other status leaves the form
                        // as it is.
                        if (status == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                            finish();
                        } else if (status == 3) {
                            mPassword.setText("");
                            mPassword.requestFocus();
                        } else if (status == 4) {
                            mPassword.setText("");
                            mAccount.requestFocus();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<RegisterDiscuzUserResult> call, Throwable t) {
                mCommit.setEnabled(true);
                // Logging is wrapped so that an exception there is caught and the toast below
                // still shows.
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
        // The page key is the tag of the activity below this one, while this screen's own name
        // goes into the map as NewsId.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page record opened in onResume.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // 获取actvity与packname
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        // Joins the package-relative class name and the package name with a comma; activities
        // opened above this one read this string as their page key.
        String name = localClassName + "," + packageName;
        return name;
    }
}
