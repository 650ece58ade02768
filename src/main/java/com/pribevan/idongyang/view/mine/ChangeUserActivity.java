/*
 * Edits the user's nickname: the field is prefilled from the "userName" extra, and saving posts
 * the trimmed name with the stored user id, avatar file id and access token to a change-info
 * endpoint. On success the nickname, access token and user id from the response replace those in
 * MyApplication.mUserInfo, and the new name goes back to the caller with result code 110. Error
 * code 11 clears the stored user info, sets the application's exit-login tag and returns result
 * code 11. onResume and onPause record a page view with TAController, naming the activity below as
 * parent.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.params.ChangeInfoParam;
import com.pribevan.idongyang.result.ChangeUserNameResult;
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
 * 修改用户名界面
 */
public class ChangeUserActivity extends BaseActivity {
     /**
      * Package-private views, assigned in findView.
      */
     FrameLayout mBack;
     EditText userNameEt;
     TextView saveIv;
     ImageView deleteIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_layout);
        findView();
        // Must follow findView, because it writes into userNameEt.
        getIntentDatas();
        addListener();
    }

    private void getIntentDatas() {
        String userName = getIntent().getStringExtra("userName");
        if (userName != null) {
            userNameEt.setText(userName);
        }
    }

    private void addListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameEt.getText().toString().trim();
                // The trimmed string is never null, and a field holding only spaces trims to ""
                // and is not cleared.
                if (userName != null && !userName.equals("")) {
                    userNameEt.setText("");
                }
            }
        });
        saveIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userNameStr = userNameEt.getText().toString().trim();
                // A blank or spaces-only name sends no request and shows no message.
                if (!TextUtils.isEmpty(userNameStr)) {
                    changeName();
                }
            }
        });

    }

    private void findView() {
        mBack = (FrameLayout) findViewById(R.id.title_back);
        userNameEt = (EditText) findViewById(R.id.change_user_name);
        saveIv = (TextView) findViewById(R.id.change_save);
        deleteIv = (ImageView) findViewById(R.id.change_delete);
    }

    private void changeName() {
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/");
        ChangeInfo changeInfoService = retrofit.create(ChangeInfo.class);
        ChangeInfoParam param = new ChangeInfoParam();
        param.setUserid(MyApplication.mUserInfo.getUserid() +"");
        // The stored avatar file id is sent together with the new nickname.
        param.setAvatarid(MyApplication.mUserInfo.getFileid() + "");
        param.setNickname(userNameEt.getText().toString().trim());
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // The params object is turned into the form field map sent through @FieldMap.
        Call<ChangeUserNameResult> call = changeInfoService
                .changeInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<ChangeUserNameResult>() {
            @Override
            public void onResponse(Call<ChangeUserNameResult> call,
                                   Response<ChangeUserNameResult> response) {
                ResultHandler.Handle(ChangeUserActivity.this, response.body(), new ResultHandler.OnHandleListener<ChangeUserNameResult>() {

                    @Override
                    public void onSuccess(ChangeUserNameResult result) {
                        // The token and user id are replaced from the response, so later requests
                        // use the values the server returned.
                        MyApplication.mUserInfo.setNickname(result.getUserInfo().getNickname());
                        MyApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        MyApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                        // The name returned to the caller is the trimmed field text, not the
                        // nickname in the response.
                        String userNameStr = userNameEt.getText().toString().trim();
                        Intent intent = new Intent();
                        intent.putExtra("ChangeUserName", userNameStr);
                        // Result code 110 tells the caller that the rename succeeded and carries
                        // the name under "ChangeUserName".
                        setResult(110, intent);
                        finish();
                        Toast.makeText(ChangeUserActivity.this, "修改用户名成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // 11: token expired, user must log in again
                        if(errorCode == 11){
                            MyApplication.mUserInfo.delUserInfo();
                            // Besides clearing the user info, the application is flagged as logged
                            // out before result code 11 is returned.
                            myApplication.setExitLoginTag();
                            Intent intent = new Intent();
                            setResult(11, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ChangeUserNameResult> call, Throwable t) {
                // Logging is wrapped so that an exception while logging does not stop the toast
                // below from showing.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Form-encoded POST to user/ChangeInfo, resolved against the base URL given to buildRetrofit.
     */
    private interface ChangeInfo {
        @FormUrlEncoded
        @POST("user/ChangeInfo")
        Call<ChangeUserNameResult> changeInfo(@FieldMap Map<String, Object> params);
    }
    @Override
    protected void onResume() {
		super.onResume();
		String classname = getLocalClassName();
		String packageName = getPackageName();
		// Same "<local class name>,<package name>" form that getTAG returns.
		String TAG = classname+","+packageName;
		HashMap<String,String> contentMap = new HashMap<>();
		contentMap.put("NewsId", TAG);
		// The activity below must be a BaseActivity for this cast; its tag becomes the parent page
		// name.
		String parentName = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
		TAController.pageStartRecord(parentName,null,contentMap,null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page record opened in onResume.
		TAController.pageStopRecord();
	}

	@Override
	public String getTAG() {
		// Activities opened above this screen use this value as their parent page name.
		String classname = getLocalClassName();
		String packageName = getPackageName();
		String TAG = classname+","+packageName;
		return TAG;
	}
}
