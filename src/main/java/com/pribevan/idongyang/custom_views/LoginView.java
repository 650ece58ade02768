/*
 * Builds a forum login form inside a full-size RelativeLayout, which the host activity gets
 * through getView. A small positioned dialog lets the user switch the account field between forum
 * account and email. The commit button checks the field for the chosen type, then posts account,
 * email, password, region and the current access token as a form to the DiscuzLogin endpoint
 * through Retrofit. On success the returned user info replaces the stored one and the host
 * activity finishes. The commit button stays disabled while a request runs and is enabled again in
 * each failure callback.
 */
package com.pribevan.idongyang.custom_views;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.DiscuzLoginParam;
import com.pribevan.idongyang.result.DiscuzLoginResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LoginView implements View.OnClickListener {
    private LinearLayout mTypeLL;
    private TextView mType;
    private EditText mAccount;
    private EditText mPassword;
    private LinearLayout mRegister;
    private TextView mCommit;

    /**
     * Every login Call is added here when it is enqueued.
     */
    private List<Call> mTasks;
    private BaseActivity mContext;
    private Dialog mTypeDialog;
    private RelativeLayout linView;

    /**
     * The order matters: findViews must fill the view fields and initViews must create mTypeDialog
     * before addListener uses both.
     */
    public LoginView(BaseActivity context) {
        mContext = context;
        linView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        linView.setLayoutParams(param);
        findViews();
        initViews();
        addListener();
    }

    private void findViews() {
        // Inflated without a parent, then added to linView and given MATCH_PARENT params so it
        // fills the container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.bbs_login, null);
        linView.addView(view);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);
        mTypeLL = (LinearLayout) view.findViewById(R.id.type_ll);
        mType = (TextView) view.findViewById(R.id.type_tv);
        mAccount = (EditText) view.findViewById(R.id.account_et);
        mPassword = (EditText) view.findViewById(R.id.password_et);
        mRegister = (LinearLayout) view.findViewById(R.id.register_ll);
        mCommit = (TextView) view.findViewById(R.id.commit_tv);
    }

    private void addListener() {
        mTypeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeDialog.show();
            }
        });
        // Each option sets both the label and the hint; the commit check and doDiscuzLogin later
        // compare the label text to decide the login type.
        mTypeDialog.findViewById(R.id.account_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType.setText(R.string.account);
                mAccount.setHint("请输入论坛账号");
                mTypeDialog.dismiss();
            }
        });
        mTypeDialog.findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType.setText(R.string.email);
                mAccount.setHint("请输入邮箱");
                mTypeDialog.dismiss();
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read from the label text, so these checks match only when the
                // strings the dialog sets equal these literals. An account needs at least 3
                // characters, so "ab" is rejected. An email must match the pattern, which allows
                // whitespace around it. A label that matches neither literal gets no check at all.
                if (mType.getText().toString().equals("账号") && mAccount.getText().toString().length() < 3) {
                    Toast.makeText(mContext, "账号必须为3-15位", Toast.LENGTH_SHORT).show();
                    mAccount.requestFocus();
                    return;
                } else if (mType.getText().toString().equals("邮箱") && !Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$").matcher(mAccount.getText().toString()).matches()) {
                    Toast.makeText(mContext, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                    mAccount.requestFocus();
                    return;
                }
                doDiscuzLogin();
            }
        });
    }

    public View getView() {
        return linView;
    }

    protected void initViews() {
        mTasks = new ArrayList<>();
        // The dialog sits at the top-left corner, offset by 42dp across and 230dp down, converted
        // to pixels through DensityUtils.dp2px.
        mTypeDialog = new Dialog(mContext, R.style.CommentDialog);
        mTypeDialog.setContentView(R.layout.type_dialog);
        mTypeDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        mTypeDialog.getWindow().getAttributes().x = DensityUtils.dp2px(mContext, 42);
        mTypeDialog.getWindow().getAttributes().y = DensityUtils.dp2px(mContext, 230);
        mTypeDialog.show();
        mTypeDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    private interface DiscuzLogin {
        @FormUrlEncoded
        @POST("user/DiscuzLogin")
        Call<DiscuzLoginResult> GetDiscuzLogin(@FieldMap Map<String, Object> param);
    }

    private void doDiscuzLogin() {
        // Disabled first so repeated taps cannot start a second request while this one runs.
        mCommit.setEnabled(false);
        DiscuzLogin discuzLogin = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(DiscuzLogin.class);
        DiscuzLoginParam param = new DiscuzLoginParam();
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // Only one of account and email is filled; the other is sent as an empty string. Any label
        // other than the account literal takes the email branch. The email is trimmed, but the
        // account and password are sent as typed.
        if (mType.getText().toString().equals("账号")) {
            param.setAccount(mAccount.getText().toString());
            param.setEmail("");
        } else {
            param.setAccount("");
            param.setEmail(mAccount.getText().toString().trim());
        }
        param.setPassword(mPassword.getText().toString());
        param.setRegion(Constants.REGION);
        Call<DiscuzLoginResult> call = discuzLogin.GetDiscuzLogin(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<DiscuzLoginResult>() {
            @Override
            public void onResponse(Call<DiscuzLoginResult> call, Response<DiscuzLoginResult> response) {
                // The body goes to ResultHandler.Handle together with a listener for its success,
                // network-error and error outcomes.
                ResultHandler.Handle(mContext, response.body(), new ResultHandler.OnHandleListener<DiscuzLoginResult>() {
                    @Override
                    public void onSuccess(DiscuzLoginResult result) {
                        // The returned user info is saved, then its token and user id are also set
                        // on the shared MyApplication.mUserInfo, which is where doDiscuzLogin
                        // reads the token from; the activity then finishes.
                        mContext.myApplication.setAutoLoginTag();
                        MyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                        MyApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        MyApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                        mContext.finish();
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {
                        mCommit.setEnabled(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        mCommit.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call<DiscuzLoginResult> call, Throwable t) {
                // The logging is wrapped so that an exception from it cannot prevent the button
                // from being enabled again and the toast from being shown.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCommit.setEnabled(true);
                Toast.makeText(mContext, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
