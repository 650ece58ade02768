/*
 * Signs a user in by phone number and password, or through a QQ, Weibo or WeChat authorization,
 * and stores the server's user record in the shared application user info. The phone path
 * validates the two fields and posts them to the login endpoint. The QQ and Weibo paths first
 * collect an open id, nickname and avatar URL from the platform SDK (mThiredId, username,
 * imageurl), then post them with a type code through thirdLogin. SDK results come back through
 * onActivityResult, which forwards them to the Weibo SSO handler and the Tencent listener; the QQ
 * profile is handed to the main thread through mHandler before thirdLogin runs. A successful login
 * finishes the activity, and a second tab hosts a LoginView in place of the phone form.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.LoginView;
import com.pribevan.idongyang.params.LoginParams;
import com.pribevan.idongyang.params.ThirdParam;
import com.pribevan.idongyang.result.LoginResult;
import com.pribevan.idongyang.sina.login.AccessTokenKeeper;
import com.pribevan.idongyang.sina.login.UsersAPI;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Holds the state of one login attempt in fields shared between SDK callbacks. mType and mThiredId
 * are set when a platform login starts or completes, and username and imageurl when the profile
 * arrives. thirdLogin reads all of them, so they must be filled before it runs.
 */
public class LoginActivity extends BaseActivity {
    private FrameLayout mBack;
    private TextView register;
    private RelativeLayout forumTab, accountTab;

    /**
     * Recomputed by both text watchers: true only when the trimmed phone and password fields are
     * both non-empty.
     */
    private boolean isLogin = false;

    private TextView accountTabText, forumTabText;
    private View accountTabLine, forumTabLine;
    private LinearLayout accountLoginLayout;
    private RelativeLayout forumLoginLayout;

    private EditText mKeyEt;
    private EditText mPasswordEt;
    private TextView quickLogin, loginBtn;
    private ImageView mLoginQqTv, mLoginXinlangTv, mLoginWinxinTv;

    private String username;
    /**
     * Type code sent to the third-party login endpoint: set to "3" before a QQ login and "2"
     * before a Weibo login.
     */
    private String mType;
    /**
     * Platform user id sent as the open id: the QQ openid or the Weibo uid.
     */
    private String mThiredId;
    /**
     * Holds the Weibo access token string after a valid authorization.
     */
    private String mIdentity;
    /**
     * Read from the "isPersonalInfo" intent extra, and false when the extra is absent.
     */
    private Boolean isPersonalInfo = false;


    /**
     * Weibo app key, used for the AuthInfo, for the share API that checks whether the client is
     * installed, and for the user profile request.
     */
    private String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private String APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Scope and state sent with the WeChat authorization request; under OAuth the state comes back
     * unchanged with the response.
     */
    private static final String WEIXIN_REQ_SCOPE = "snsapi_userinfo";
    private static final String WEIXIN_REQ_STATE = "wechat_zhebao";
    /**
     * Created on a WeChat click only while no WeChat open id is stored, and null until then.
     */
    private IWXAPI mApi;

    //腾讯
    private QQAuth mQQAuth;
    private Tencent mTencent;
    /**
     * Created in onCreate without a Looper argument, so it delivers messages on the main thread.
     * The QQ profile callback posts to it so that nickname handling and thirdLogin run there.
     */
    private Handler mHandler = null;
    /**
     * Avatar URL from the QQ or Weibo profile; thirdLogin stores it only when the saved user has
     * no avatar yet.
     */
    private String imageurl = "";
    /**
     * Receives the QQ login result through BaseUiListener, which filters out null and empty
     * responses before calling doComplete.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            super.doComplete(values);
            try {
                // getString throws JSONException when a key is missing. A response lacking any of
                // these three values therefore ends in the empty catch below, and no profile
                // request or server login happens.
                final String token = values.getString("access_token");
                String openId = values.getString("openid");
                final String expires_in = values.getString("expires_in");
                mThiredId = openId;

                // Only a complete token, open id and expiry are given to the Tencent instance,
                // whose QQToken then authorizes the profile request.
                if (!CommonUtils.isEmpty(token) && !CommonUtils.isEmpty(openId) && !CommonUtils.isEmpty(expires_in)) {
                    mTencent.setOpenId(openId);
                    mTencent.setAccessToken(token, expires_in);
                }

                final QQToken mQQToken = mTencent.getQQToken();
                UserInfo mInfo = new UserInfo(getApplicationContext(), mQQToken);

                // Fetches the QQ profile. Only the success callback acts, so on an error or cancel
                // the login stops here without a message.
                mInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(final Object response) {
                        // Passes the whole profile object to mHandler with what 0; the handler
                        // reads the nickname there and calls thirdLogin.
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                        final JSONObject json = (JSONObject) response;
                        try {
                            // Avatar field of the QQ profile. If the key is missing, the exception
                            // is printed and imageurl keeps its previous value.
                            imageurl = json.getString("figureurl_qq_2");
                            Log.d("imageurl", "" + imageurl);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }

                });
            } catch (Exception e) {
            }
        }
    };
    //新浪微博access_token
    private AuthInfo mWeiboAuth;
    /**
     * Loaded from SharedPreferences in onCreate and replaced by each Weibo authorization result.
     */
    private Oauth2AccessToken mAccessToken;
    // 控制是否走sso登陆流程
    private SsoHandler mSsoHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // 创建腾讯实例
        mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
        //qq
        mQQAuth = QQAuth.createInstance(APP_ID, this.getApplicationContext());

        // Redirect URL and scope list for Weibo OAuth; the SsoHandler built in onWeiBoLogin uses
        // this AuthInfo.
        mWeiboAuth = new AuthInfo(this, APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        // Views must be found before addListener attaches listeners to them and before the
        // LoginView is added to forumLoginLayout.
        findViews();

        getIntentDatas();

        addListener();
        // Built after addListener, but a message can only arrive after a QQ login completes, and
        // onCreate has returned by then.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries a QQ profile JSONObject. If nickname is absent, username keeps
                // its previous value and thirdLogin is still called.
                if (msg.what == 0) {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.has("nickname")) {
                        try {
                            username = response.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The nickname goes into the shared user info here, before the server has
                        // answered.
                        myApplication.mUserInfo.setNickname(username);
                    }
                    thirdLogin();
                } else if (msg.what == 1) {
                }
            }
        };
        // The LoginView's root view becomes the content of the second tab's layout.
        loginView = new LoginView(mBaseActivity);
        forumLoginLayout.addView(loginView.getView());

    }

    private void getIntentDatas() {
        isPersonalInfo = getIntent().getBooleanExtra("isPersonalInfo", false);
    }

    private LoginView loginView;

    /**
     * Each tab click swaps the two text colors, the underline views and the visible layout, so
     * after any tab click exactly one of the two login forms shows.
     */
    private void addListener() {
        forumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTabText.setTextColor(Color.parseColor("#7f8080"));
                forumTabText.setTextColor(Color.parseColor("#CF9A54"));
                accountTabLine.setVisibility(View.GONE);
                forumTabLine.setVisibility(View.VISIBLE);
                accountLoginLayout.setVisibility(View.GONE);
                forumLoginLayout.setVisibility(View.VISIBLE);
            }
        });


        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTabText.setTextColor(Color.parseColor("#CF9A54"));
                forumTabText.setTextColor(Color.parseColor("#7f8080"));
                accountTabLine.setVisibility(View.VISIBLE);
                forumTabLine.setVisibility(View.GONE);
                accountLoginLayout.setVisibility(View.VISIBLE);
                forumLoginLayout.setVisibility(View.GONE);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens FreeLoginActivity with goToLogin true and request code 101; onActivityResult also
        // finishes this activity when that one returns result code 85.
        quickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FreeLoginActivity.class);
                intent.putExtra("goToLogin",true);
                startActivityForResult(intent, 101);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // Checks run in order and stop at the first failure: empty phone, then a phone that is not
        // 11 characters after trimming, then an empty password. For example " 1380013800 " trims
        // to 10 characters and gets the wrong-number toast. The characters are not checked to be
        // digits, so any 11 characters pass.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mKeyEt.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "请输入您的手机号", Toast.LENGTH_SHORT).show();

                } else if (mKeyEt.getText().toString().trim().length() != 11) {
                    Toast.makeText(LoginActivity.this, "您输入的手机号不正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPasswordEt.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "请输入您的密码", Toast.LENGTH_SHORT).show();
                } else {
                    loginInfo();
                }
            }
        });
        // Shows the highlighted left icon while the field has focus and the plain one after it
        // loses focus; the password field below works the same way.
        mKeyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mKeyEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.phone_blue_icon, 0, 0, 0);
                } else {
                    mKeyEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_phone, 0, 0, 0);
                }
            }
        });

        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.clock_blue_icon, 0, 0, 0);
                } else {
                    mPasswordEt.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_clock, 0, 0, 0);
                }
            }
        });
        // Both watchers compute the same condition, so isLogin follows the latest state whichever
        // field changed.
        mKeyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mKeyEt.getText().toString().trim().length() > 0
                        && mPasswordEt.getText().toString().trim().length() > 0) {
                    isLogin = true;
                } else {
                    isLogin = false;
                }
            }

        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mKeyEt.getText().toString().trim().length() > 0
                        && mPasswordEt.getText().toString().trim().length() > 0) {
                    isLogin = true;
                } else {
                    isLogin = false;
                }
            }

        });

        // Starts a QQ login only when no QQ open id is stored; the result returns through
        // onActivityResult to loginListener.
        mLoginQqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(myApplication.mUserInfo.getQq_openid())) {
                    mType = "3";
                    mTencent.login(LoginActivity.this, "all", loginListener);
                }
            }
        });

        // Acts only when no Weibo open id is stored. The share API is created here solely to check
        // that the Weibo client is installed before the client SSO in onWeiBoLogin.
        mLoginXinlangTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(myApplication.mUserInfo.getSina_openid())) {
                    IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(LoginActivity.this, APP_KEY);
                    mWeiboShareAPI.registerApp();
                    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                        Toast.makeText(LoginActivity.this, "当前手机未下载微博客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        mType = "2";
                        onWeiBoLogin();
                    }
                }
            }
        });


        // Requests the profile-info scope with a fixed state; mType is left unchanged on this
        // path.
        mLoginWinxinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(myApplication.mUserInfo.getWx_openid())) {
                    mApi = WXAPIFactory.createWXAPI(LoginActivity.this, WEIXIN_APP_ID, false);
                }
                // 已绑定且尚未创建实例时不发起授权
                if (mApi == null) {
                    // When a WeChat open id is already stored and no earlier click created an
                    // instance, the click does nothing.
                    return;
                }

                // The app id is registered before every request, and sendReq hands the SendAuth
                // request to the WeChat client.
                mApi.registerApp(WEIXIN_APP_ID);

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = WEIXIN_REQ_SCOPE;
                req.state = WEIXIN_REQ_STATE;

                mApi.sendReq(req);

            }
        });
    }

    //新浪微博登录
    private void onWeiBoLogin() {
        // SSO 授权, 仅客户端
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // authorize returns at once. The client's answer reaches this listener only because
        // onActivityResult forwards every result to mSsoHandler.authorizeCallBack.
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // On a valid session the uid becomes mThiredId and the token is persisted with
                // AccessTokenKeeper. The profile request is then started from a new worker thread.
                if (mAccessToken.isSessionValid()) {
                    mIdentity = mAccessToken.getToken();
                    mThiredId = mAccessToken.getUid();
                    AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final UsersAPI mUsersAPI = new UsersAPI(LoginActivity.this, APP_KEY, mAccessToken);
                            // Long.valueOf throws NumberFormatException for a uid that is not a
                            // decimal number; SinaRequestListener receives the profile.
                            mUsersAPI.show(Long.valueOf(mAccessToken.getUid()), new SinaRequestListener());
                        }
                    }).start();

                } else {
                    // 以下几种情况，您会收到 Code：
                    // 1. 当您未在平台上注册的应用程序的包名与签名时；
                    // 2. 当您注册的应用程序包名与签名不正确时；
                    // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                    String code = bundle.getString("code");
                    // On an invalid session, any returned code is appended to the failure toast.
                    String message = "授权失败";
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code" + code;
                    }
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reads name and profile_image_url from the Weibo profile, then calls thirdLogin. It does this
     * even when the response is empty or unparseable, in which case username and imageurl keep
     * their earlier values.
     */
    public class SinaRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    username = json.getString("name");
                    imageurl = json.getString("profile_image_url");
                } catch (Exception e) {
                }
            }
            thirdLogin();
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    /**
     * The forum-side fields use the ids lLogin, tv_logins, view_two and lin_two; the account side
     * uses zLogin, tv_login, view_one and lin_one.
     */
    private void findViews() {
        mBack = (FrameLayout) findViewById(R.id.title_back_arrow);
        forumTab = (RelativeLayout) findViewById(R.id.lLogin);
        accountTab = (RelativeLayout) findViewById(R.id.zLogin);
        accountTabText = (TextView) findViewById(R.id.tv_login);
        forumTabText = (TextView) findViewById(R.id.tv_logins);
        accountTabLine = findViewById(R.id.view_one);
        forumTabLine = findViewById(R.id.view_two);
        accountLoginLayout = (LinearLayout) findViewById(R.id.lin_one);
        forumLoginLayout = (RelativeLayout) findViewById(R.id.lin_two);

        mKeyEt = (EditText) findViewById(R.id.key);
        mPasswordEt = (EditText) findViewById(R.id.password);

        quickLogin = (TextView) findViewById(R.id.quick_login);
        loginBtn = (TextView) findViewById(R.id.login_button);
        register = (TextView) findViewById(R.id.reginster);
        mLoginQqTv = (ImageView) findViewById(R.id.qq_login);
        mLoginXinlangTv = (ImageView) findViewById(R.id.weibo_login);
        mLoginWinxinTv = (ImageView) findViewById(R.id.weixin_login);

        // Underlines the quick-login link text.
        quickLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Order matters here. The request-101 check finishes the activity on result 85, then every
     * result is offered to a live SsoHandler, and only request code 11101 is passed to the Tencent
     * SDK with loginListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (resultCode == 85){
                    finish();
                }
                break;

        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Retrofit service for the phone login: LoginParams fields are sent form-encoded as a POST to
     * user/Login under the base URL built in loginInfo.
     */
    private interface GetLoginInfo {
        @FormUrlEncoded
        @POST("user/Login")
        Call<LoginResult> getLoginInfo(@FieldMap Map<String, Object> params);
    }

    private void loginInfo() {
        // Disabled while the request runs to block repeat submissions. Every path except success,
        // which finishes the activity, enables it again.
        loginBtn.setEnabled(false);
        GetLoginInfo getLoginInfo = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetLoginInfo.class);
        LoginParams params = new LoginParams();
        params.setPhone(mKeyEt.getText().toString().trim());
        params.setPassword(mPasswordEt.getText().toString().trim());
        params.setRegion(Constants.REGION);

        // getPostMap turns the params into the field map; phone and password are trimmed the same
        // way as in the button's checks.
        Call<LoginResult> dbpCall = getLoginInfo.getLoginInfo(CommonUtils.getPostMap(params));
        dbpCall.enqueue(new retrofit2.Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // ResultHandler examines the body and decides which of onSuccess, onNetError or
                // onError runs.
                ResultHandler.Handle(LoginActivity.this, response.body(), new ResultHandler.OnHandleListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Sets the auto-login tag and saves the full record, then writes the
                        // access token and user id again from that same record.
                        myApplication.setAutoLoginTag();
                        myApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                        myApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        myApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                        finish();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNetError() {
                        loginBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        loginBtn.setEnabled(true);
                        // Error code 11 clears stored user info, sets the exit tag and returns
                        // result code 11 to the caller before finishing. Other codes only
                        // re-enable the button.
                        if (code == 11) {
                            myApplication.mUserInfo.delUserInfo();
                            myApplication.setExitLoginTag();
                            Intent intent = new Intent();
                            setResult(11, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // The logging call is wrapped so that an exception from it cannot skip re-enabling
                // the button and the toast.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginBtn.setEnabled(true);
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Same form-POST shape as the phone login, but sent to user/ThirdLogin with ThirdParam fields.
     */
    private interface GetThirdLogin {
        @FormUrlEncoded
        @POST("user/ThirdLogin")
        Call<LoginResult> getThirdLogin(@FieldMap Map<String, Object> params);
    }

    /**
     * Called by the QQ handler and by SinaRequestListener after the Weibo profile arrives. It
     * relies on mThiredId, username and mType set by those flows; for example, a QQ login sends
     * type "3" with the QQ openid and nickname.
     */
    private void thirdLogin() {
        GetThirdLogin getThirdLogin = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetThirdLogin.class);
        ThirdParam params = new ThirdParam();
        params.setOpenid(mThiredId);
        params.setNickname(username);
        params.setType(mType);
        params.setRegion(Constants.REGION);

        Call<LoginResult> dbpCall = getThirdLogin.getThirdLogin(CommonUtils.getPostMap(params));
        dbpCall.enqueue(new retrofit2.Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                ResultHandler.Handle(LoginActivity.this, response.body(), new ResultHandler.OnHandleListener<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        myApplication.setAutoLoginTag();
                        // When no avatar is stored, the server fields are copied one by one and
                        // the platform avatar from imageurl is added. Otherwise saveUserInfo
                        // stores the record as a whole.
                        if (TextUtils.isEmpty(myApplication.mUserInfo.getAvatarurl())) {
                            myApplication.mUserInfo.setAvatarurl(imageurl);
                            myApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                            myApplication.mUserInfo.setPhone(result.getUserInfo().getPhone());
                            myApplication.mUserInfo.setNickname(result.getUserInfo().getNickname());
                            myApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                            myApplication.mUserInfo.setTokentime(result.getUserInfo().getTokentime());
                            myApplication.mUserInfo.setRegion(result.getUserInfo().getRegion());
                            myApplication.mUserInfo.setWx_openid(result.getUserInfo().getWx_openid());
                            myApplication.mUserInfo.setSina_openid(result.getUserInfo().getSina_openid());
                            myApplication.mUserInfo.setQq_openid(result.getUserInfo().getQq_openid());
                            myApplication.mUserInfo.setAddtime(result.getUserInfo().getAddtime());
                            myApplication.mUserInfo.setAccount(result.getUserInfo().getAccount());
                            myApplication.mUserInfo.setEmail(result.getUserInfo().getEmail());
                            myApplication.mUserInfo.setUid(result.getUserInfo().getUid());

                        } else {
                            myApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                        }
                        // A uid of zero or less together with no stored phone opens
                        // PersonalIfoActivity first; the login screen finishes in both cases.
                        if (result.getUserInfo().getUid() <= 0 && TextUtils.isEmpty(myApplication.mUserInfo.getPhone())) {
                            startActivity(new Intent(getApplicationContext(), PersonalIfoActivity.class));

                        }
                        finish();

                    }

                    @Override
                    public void onNetError() {

                    }

                    // Same code-11 handling as the phone login. Other errors and net errors leave
                    // the screen open with nothing reset.
                    @Override
                    public void onError(int code, String message) {
                        if (code == 11) {
                            myApplication.mUserInfo.delUserInfo();
                            myApplication.setExitLoginTag();
                            Intent intent = new Intent();
                            setResult(11, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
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
     * When checkLogin is true the activity finishes. The page-start record below is still made,
     * because finish does not end this method.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin()){
            finish();
        }
        String name = getLocalClassName() + "," + getPackageName();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", name);
        // The page is recorded under the TAG of the activity returned by getBelowCurrentActivity,
        // with this activity's own name in the NewsId entry.
        String pak = ((BaseActivity) myApplication
                .getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with pageStartRecord in onResume.
        TAController.pageStopRecord();
    }

    /**
     * Same "localClassName,packageName" string that onResume puts in the NewsId entry.
     */
    @Override
    public String getTAG() {
        return getLocalClassName() + "," + getPackageName();
    }

    // 腾讯
    private class BaseUiListener implements IUiListener {

        /**
         * Treats null and an empty JSON object as a failed login and shows a toast. Anything else
         * shows a success toast and goes to doComplete, which subclasses override.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                doComplete(jsonResponse);
            }
        }

        /**
         * Empty hook; loginListener overrides it with the QQ token and profile steps.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

}
