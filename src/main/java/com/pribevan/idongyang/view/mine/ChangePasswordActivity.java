/*
 * Collects a new password twice, checks it locally, then posts it with the stored user id and
 * access token to a change-password endpoint through Retrofit. Tapping the confirm view runs the
 * checks in order: non-empty, at least 6 characters, second entry non-empty, both equal; only then
 * does finishChangePassword send the request. The confirm view is disabled while the request is
 * pending and re-enabled on every failure path. On success the new password is written into the
 * shared MyApplication.mUserInfo and the screen closes. onResume and onPause bracket a page-view
 * record with TAController, naming the activity below this one as its parent.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pribevan.idongyang.params.ChangePasswordParams;
import com.pribevan.idongyang.result.BaseResult;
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
 * 输入新密码界面
 */
public class ChangePasswordActivity extends BaseActivity {
	private FrameLayout titleBack;
	private TextView changeTv;
	private EditText etOne;
	private EditText etTwo;
	/**
	 * delOne and delTwo are the clear icons for etOne and etTwo; the text watchers in addListener
	 * show or hide them.
	 */
	private ImageView delOne,delTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		// findView must run before addListener, because the listeners are attached to the fields
		// findView assigns.
		findView();
		addListener();
		
	}
	private void findView() {
		titleBack = (FrameLayout) findViewById(R.id.changepassword_back);
		changeTv = (TextView) findViewById(R.id.changepassword_btn);
		etOne = (EditText) findViewById(R.id.password_et_one);
		etTwo = (EditText) findViewById(R.id.password_et_two);
		delOne = (ImageView) findViewById(R.id.password_one);
		delTwo = (ImageView) findViewById(R.id.password_second);
		
	}
	private void addListener() {
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		delOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check trims first, so a field holding only spaces is not cleared.
				if (!TextUtils.isEmpty(etOne.getText().toString().trim())) {
					etOne.setText("");
				}
			}
		});
		delTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(etTwo.getText().toString().trim())) {
					etTwo.setText("");
				}
			}
		});
		etOne.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Visibility follows the trimmed length, so a field holding only spaces, such as "
				// ", gives length 0 and hides its clear icon.
				if (etOne.getText().toString().trim().length()>0) {
					delOne.setVisibility(View.VISIBLE);
				}else {
					delOne.setVisibility(View.GONE);
				}
			}
		});
		etTwo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (etTwo.getText().toString().trim().length()>0) {
					delTwo.setVisibility(View.VISIBLE);
				}else {
					delTwo.setVisibility(View.GONE);
				}
			}
		});
		changeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both entries are trimmed before any check, so "abc123 " and "abc123" count as
				// equal and the length rule counts characters after trimming.
				String password= etOne.getText().toString().trim();
				String passwordSecond = etTwo.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(ChangePasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// For example, "12345" fails because 5 < 6, while "123456" passes.
				if (password.length() < 6) {
					Toast.makeText(ChangePasswordActivity.this, "设置的密码不能少于6位", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(passwordSecond)) {
					Toast.makeText(ChangePasswordActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// On a mismatch only a toast is shown; both fields keep their text.
				if (password.equals(passwordSecond)) {
					finishChangePassword();
				}else {
					Toast.makeText(ChangePasswordActivity.this, "您输入的两次密码不一致", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	private void finishChangePassword() {
		// Blocks repeat submits while the call is pending; each failure callback re-enables it,
		// and success closes the screen instead.
		changeTv.setEnabled(false);
		Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/");
		FinishChangePassword changePasswordService = retrofit
				.create(FinishChangePassword.class);
		
		ChangePasswordParams params = new ChangePasswordParams();
		params.setType("3");
		params.setUserid("" + MyApplication.mUserInfo.getUserid());
		params.setPassword(etOne.getText().toString().trim());
		params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
		
		// The verification code is optional; without a "CodePassword" extra, vcode is left unset.
		String codeStr = getIntent().getStringExtra("CodePassword");
		if (codeStr != null) {
			params.setVcode(codeStr);
		}
		// The params object is turned into the form field map that the @FieldMap parameter sends.
		Call<BaseResult> call = changePasswordService
				.finishChangePassword(CommonUtils.getPostMap(params));
		call.enqueue(new Callback<BaseResult>() {

			@Override
			public void onResponse(Call<BaseResult> call,
					Response<BaseResult> response) {
				// The response body goes straight to ResultHandler, which calls back onSuccess,
				// onNetError or onError.
				ResultHandler.Handle(ChangePasswordActivity.this,
						response.body(), new ResultHandler.OnHandleListener<BaseResult>() {

							@Override
							public void onSuccess(BaseResult result) {
								MyApplication.mUserInfo.setPassword(etOne.getText().toString().trim());
								Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
								finish();
								
							}
							
							@Override
							public void onNetError() {
								changeTv.setEnabled(true);
							}

							@Override
							public void onError(int errorCode, String error) {
								changeTv.setEnabled(true);
								// 11: token expired, user must log in again
								if(errorCode == 11){
									MyApplication.mUserInfo.delUserInfo();
									Intent intent = new Intent();
									// Result code 101 tells the calling activity that the stored
									// user info was cleared.
									setResult(101, intent);
									finish();
								}
								// Only codes 2, 3 and 4 show the server's message; any other code
								// just re-enables the confirm view.
								if(errorCode == 2 || errorCode == 3 || errorCode == 4){
									Toast.makeText(ChangePasswordActivity.this, error,Toast.LENGTH_SHORT).show();
								}
								
							}

						});
				
			}

			@Override
			public void onFailure(Call<BaseResult> call, Throwable t) {
				changeTv.setEnabled(true);
				// Logging is wrapped so that an exception while logging does not escape the
				// callback.
				try {
					Log.e("net", t.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * Form-encoded POST to user/ChangePassWord, resolved against the base URL given to
	 * buildRetrofit.
	 */
	private interface FinishChangePassword{
		@FormUrlEncoded
		@POST("user/ChangePassWord")
		Call<BaseResult> finishChangePassword(@FieldMap Map<String, Object> params);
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
		// The activity below this one must be a BaseActivity, or the cast fails; its tag becomes
		// the parent page name.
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
		// Activities opened on top of this one read this value as their parent page name.
		String classname = getLocalClassName();
		String packageName = getPackageName();
		String TAG = classname+","+packageName;
		return TAG;
	}
}
