/*
 * Shows and edits the signed-in user's profile: nickname, avatar, phone number, and links to QQ,
 * WeChat, Weibo and a forum account. The QQ, WeChat, Weibo and phone paths can each end in
 * bindAccount. It posts the type code held in mType ("1" WeChat, "2" Weibo, "3" QQ, "4" phone)
 * with either the third-party id in mThiredId or the typed number, then copies the returned user
 * info into myApplication.mUserInfo and refreshes the labels. An avatar change runs from the
 * picker to doUpImage, which shrinks and rotates the image off the main thread and uploads it, and
 * then to changeName, which saves the new file id to the profile. External screens and SDK logins
 * report back through onActivityResult and a local broadcast, and onDestroy releases pending
 * calls, the Rx subscription and the receiver.
 */
package com.pribevan.idongyang.view.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQAuth;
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
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.PhotoPickerDialog;
import com.pribevan.idongyang.params.BindAccountParam;
import com.pribevan.idongyang.params.ChangeInfoParam;
import com.pribevan.idongyang.params.UnBindDiscuzUserParam;
import com.pribevan.idongyang.params.UploadParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.BindAccountResult;
import com.pribevan.idongyang.result.ChangeUserNameResult;
import com.pribevan.idongyang.result.GetImageResult;
import com.pribevan.idongyang.sina.login.AccessTokenKeeper;
import com.pribevan.idongyang.utils.BitmapUtil;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.IPhotoPicker;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.utils.PhotoPicker;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.interest.BBSLoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PersonalIfoActivity extends BaseActivity {

    private ImageView headImage;
    private FrameLayout mBack;
    private File mUserPicFile;
    private File mThumbnailFile;
    private String filedId = "";
    private AuthInfo mWeiboAuth;
    private SsoHandler mSsoHandler;
    /**
     * Holds the token from the last Weibo authorization; its uid becomes mThiredId when the
     * session is valid.
     */
    private Oauth2AccessToken mAccessToken;
    String username;
    private String imageurl;
    /**
     * Every Retrofit call added here is cancelled in onDestroy, so a response cannot reach views
     * of a destroyed activity.
     */
    private List<Call> mTasks;
    /**
     * Third-party account id sent as the openid by bindAccount for every type except "4". It is
     * set by the Weibo, QQ and WeChat flows just before they call bindAccount.
     */
    String mThiredId = "";
    private LinearLayout usernameLayout, xinlangLayout, phonelayout, wxLayout, bbslayout, tecentLayout;
    private LinearLayout weixinLayout, qqLayout, sinaLayout,imageLayout;
    private TextView weixinTv, qqTv, sinaTv, bbsTv, userNameTv, phoneTv;
    private PhotoPickerDialog mDialog;
    private PhotoPicker mPhotoPicker;
    private Bitmap mBitmap;
    private Dialog mLoading;
    /**
     * Collects the Rx subscription made by doUpImage so onDestroy can stop a pending
     * shrink-and-upload.
     */
    private CompositeSubscription mSubscription;
    private IWXAPI mApi;
    private EditText add_num;
    private WexxinBindBroadcaseReceiver mWeixinBindReceiver;

    // 微信
    private final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private final static String PHOTO_TEMP_FILE = "Image.jpg";

    /**
     * Type code of the binding in progress. Each click handler sets it before starting a flow, and
     * bindAccount reads it both to build the request and to choose which label to mark as bound.
     * bindAccount calls equals on it, so it must be set before bindAccount runs.
     */
    private String mType;
    /**
     * Scope and state values put into the WeChat SendAuth request by onWeixinLogin.
     */
    public static final String WEIXIN_REQ_SCOPE = "snsapi_userinfo";
    public static final String WEIXIN_REQ_STATE = "wechat_zhebao";


    private static final String APP_ID = "YOUR_QQ_APP_ID";//腾讯
    private Tencent mTencent;
    public static QQAuth mQQAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_layout);
        // The Tencent instance must exist before addListener runs, because the QQ click handler
        // and onActivityResult both use mTencent.
        mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
        mQQAuth = QQAuth.createInstance(APP_ID, this.getApplicationContext());
        // findView must run first: initView and addListener use the views it looks up, and it also
        // creates mTasks, mSubscription and mLoading, which later methods expect to be non-null.
        findView();
        initView();
        addListener();
        //注册接收微信绑定结果的广播
        mWeixinBindReceiver = new WexxinBindBroadcaseReceiver();
        IntentFilter intentFilter = new IntentFilter("FROM_WEIXIN_BIND_RESPOND");
        LocalBroadcastManager.getInstance(this).registerReceiver(mWeixinBindReceiver,intentFilter);
    }

    @Override
    public void onBackPressed() {
        // A user with a positive uid may always leave. Any other user may leave only once a phone
        // number is stored; otherwise a toast asks them to bind one and the activity stays open.
        if (myApplication.mUserInfo.getUid() > 0) {
            finish();
        } else {
            if (TextUtils.isEmpty(myApplication.mUserInfo.getPhone())) {
                Toast.makeText(getApplicationContext(), "请绑定手机号！", Toast.LENGTH_SHORT).show();

            } else {
                finish();
            }
        }
    }

    private void addListener() {

        // The title back button applies the same leave rule as onBackPressed.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.mUserInfo.getUid() > 0) {
                    finish();
                } else {
                    if (TextUtils.isEmpty(myApplication.mUserInfo.getPhone())) {
                        Toast.makeText(getApplicationContext(), "请绑定手机号！", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                }

            }
        });
        usernameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ChangeUserActivity with request code 80 and the current nickname.
                // onActivityResult handles result codes 110 (new name) and 11 (log out) for that
                // request.
                String username = userNameTv.getText().toString().trim();
                Intent intent = new Intent(PersonalIfoActivity.this, ChangeUserActivity.class);
                if (username != null) {
                    intent.putExtra("userName", username);
                    startActivityForResult(intent, 80);
                }

            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built once and reused. It crops, returns a File, and hands that
                // file to doUpImage; the Bitmap callback is left empty because only the File
                // return type is requested.
                if(mPhotoPicker==null){
                    mPhotoPicker = new PhotoPicker(mBaseActivity);
                    mPhotoPicker.enableCrop(true);
                    mPhotoPicker.setReturnType(IPhotoPicker.ReturnType.File);
                    mPhotoPicker.setOnBitmapListener(new IPhotoPicker.BitmapListener() {
                        @Override
                        public void getBitmap(Bitmap bitmap) {

                        }

                        @Override
                        public void getFile(File file) {
                            doUpImage(file);
                        }
                    });
                }
                // The dialog is also created once and shown again on later taps, and it wraps the
                // same picker instance.
                if (mDialog == null) {
                    mDialog = new PhotoPickerDialog(mBaseActivity, mPhotoPicker);
                    mDialog.show();
                } else {
                    mDialog.show();
                }
            }
        });
        phonelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone row opens the input dialog only while no phone number is stored, so a
                // bound number cannot be replaced from here.
                if (TextUtils.isEmpty(myApplication.mUserInfo.getPhone())) {
                    showDialog();
                }
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {//微信
            @Override
            public void onClick(View v) {
                if (checkGoLogin()) {
                    // WeChat binding starts only when no WeChat openid is stored. The bind itself
                    // happens later, when WexxinBindBroadcaseReceiver gets the broadcast carrying
                    // the openid.
                    if (TextUtils.isEmpty(myApplication.mUserInfo.getWx_openid())) {
                        mType = "1";
                        onWeixinLogin();
                    }
                }
            }
        });

        tecentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGoLogin()) {
                    // QQ login with the "all" scope. Its result comes back through
                    // onActivityResult to loginListener, whose doComplete calls bindAccount.
                    if (TextUtils.isEmpty(myApplication.mUserInfo.getQq_openid())) {
                        mType = "3";
                        mTencent.login(PersonalIfoActivity.this, "all", loginListener);
                    }
                }
            }
        });

        xinlangLayout.setOnClickListener(new View.OnClickListener() {//微博
            @Override
            public void onClick(View v) {
                if (checkGoLogin()) {

                    // A share API instance is created here only to check whether the Weibo app is
                    // installed; authorization runs only if it is and no Weibo openid is stored
                    // yet.
                    IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(PersonalIfoActivity.this, "zhebao");
                    mWeiboShareAPI.registerApp();

                    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                        Toast.makeText(PersonalIfoActivity.this, "当前手机未下载微博客户端", Toast.LENGTH_SHORT).show();

                    } else {
                        if (TextUtils.isEmpty(myApplication.mUserInfo.getSina_openid())) {
                            mType = "2";
                            onWeiBoLogin();
                        }
                    }
                }
            }
        });

        bbslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //未绑定
                if (myApplication.mUserInfo.getUid() == 0) {
                    Intent intent = new Intent(mBaseActivity, BBSLoginActivity.class);
                    startActivityForResult(intent, 1009);
                } else {
                    //已绑定，询问是否解绑
                    AlertDialog dialog = new AlertDialog.Builder(mBaseActivity)
                            .setTitle("提示")
                            .setMessage("是否解绑论坛账号")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // doUnBindDiscuzUser runs only on the positive button; the
                                    // negative button does nothing beyond closing the dialog.
                                    doUnBindDiscuzUser();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    dialog.show();
                }

            }
        });


    }

    private void onWeiBoLogin() {

        mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // mSsoHandler is kept in a field because onActivityResult must pass the SSO result to
        // authorizeCallBack before this listener can fire.
        mSsoHandler = new SsoHandler(PersonalIfoActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // Only a valid session stores the Weibo uid, saves the token through
                // AccessTokenKeeper and goes on to bind. An invalid one shows a failure toast,
                // with any "code" value from the bundle appended. Exceptions and cancels are
                // ignored.
                if (mAccessToken.isSessionValid()) {
                    mThiredId = mAccessToken.getUid();

                    AccessTokenKeeper.writeAccessToken(PersonalIfoActivity.this, mAccessToken);
                    Toast.makeText(PersonalIfoActivity.this, "授权成功", Toast.LENGTH_SHORT).show();

                    bindAccount();

                } else {
                    String code = bundle.getString("code");
                    String message = "授权失败";

                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }

                    Toast.makeText(PersonalIfoActivity.this, message, Toast.LENGTH_LONG).show();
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

    private void onWeixinLogin() {
        // The flag is written with commit, which is synchronous, so it is already saved when the
        // WeChat request leaves the app.
        SharedPreferences sp = getSharedPreferences("ZHEBAO_FILE",0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_FROM_WEIXIN_BIND",true);
        editor.commit();
        mApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        mApi.registerApp(WEIXIN_APP_ID);
        // The scope and state constants go into the auth request. mType was already set to "1" by
        // the click handler, so bindAccount labels the result as WeChat.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_REQ_SCOPE;
        req.state = WEIXIN_REQ_STATE;
        mApi.sendReq(req);
    }

    //手机号绑定
    private void showDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.phone_num, null);
        // add_num is kept in a field because bindAccount reads the typed number later, both as the
        // openid and as the phone when mType is "4".
        add_num = (EditText) layout.findViewById(R.id.add_num);
        builer.setView(layout);
        builer.setTitle("请绑定手机号");
        builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is accepted only when it is non-empty and matches [0-9]* as a whole. For
                // example, "13800000000" passes and "138-0000" fails. No length is checked.
                if (!TextUtils.isEmpty(add_num.getText().toString())) {
                    if (Pattern.compile("[0-9]*").matcher(add_num.getText().toString()).matches()) {
                        mType = "4";
                        bindAccount();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "不可以为空", Toast.LENGTH_LONG).show();

                }
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builer.create().show();
    }

    private void findView() {
        phonelayout = (LinearLayout) findViewById(R.id.phonephone);
        mBack = (FrameLayout) findViewById(R.id.title_back);
        headImage = (ImageView) this.findViewById(R.id.head_imae);
        usernameLayout = (LinearLayout) findViewById(R.id.usernamelayout);
        wxLayout = (LinearLayout) findViewById(R.id.weixin_layout);
        xinlangLayout = (LinearLayout) findViewById(R.id.sinalayout);
        bbslayout = (LinearLayout) findViewById(R.id.bbslayout);
        tecentLayout = (LinearLayout) findViewById(R.id.qq_layout);
        weixinLayout = (LinearLayout) findViewById(R.id.weixin_arrow);
        qqLayout = (LinearLayout) findViewById(R.id.qq_arrow);
        sinaLayout = (LinearLayout) findViewById(R.id.sina_arrow);
        weixinTv = (TextView) findViewById(R.id.weixin);
        qqTv = (TextView) findViewById(R.id.qq);
        sinaTv = (TextView) findViewById(R.id.sina);
        bbsTv = (TextView) findViewById(R.id.bbs);
        userNameTv = (TextView) findViewById(R.id.personal_user_name);
        phoneTv = (TextView) findViewById(R.id.personal_phonenum);
        imageLayout = (LinearLayout) findViewById(R.id.image);
        // The task list, the subscription holder and the loading dialog are created here instead
        // of in onCreate, so they exist before any listener can start a request.
        mTasks = new ArrayList<>();
        mSubscription = new CompositeSubscription();
        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        // With outside touches disabled, a stray tap cannot hide the loading dialog while an
        // upload is running.
        mLoading.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        // When checkLogin fails, only the name and phone labels are cleared; the binding labels
        // keep their layout defaults.
        if (checkLogin()) {
            String nickName = myApplication.mUserInfo.getNickname();
            if (nickName != null) {
                userNameTv.setText(nickName);
            }

            String phone = myApplication.mUserInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                phoneTv.setText(phone);
            } else {
                phonelayout.setVisibility(View.VISIBLE);
            }

            String avatarul = myApplication.mUserInfo.getAvatarurl();
            if (avatarul != null) {
                // Loads the avatar through a circle transform, showing the default picture while
                // loading and on error. doUpImage repeats this same chain after an upload
                // succeeds.
                Glide.with(getApplicationContext()).load(myApplication.mUserInfo.getAvatarurl()).fitCenter().transform(new GlideCircleTransform(mBaseActivity)).placeholder(R.mipmap.mine_nolo_pic).error(R.mipmap.mine_nolo_pic).into(headImage);
            }

            // A non-empty openid for a service marks its label as bound and selected. A non-zero
            // uid does the same for the forum label.
            if (!TextUtils.isEmpty(myApplication.mUserInfo.getQq_openid())) {
                qqTv.setText("已绑定");
                qqTv.setSelected(true);
            }
            if (!TextUtils.isEmpty(myApplication.mUserInfo.getWx_openid())) {
                weixinTv.setText("已绑定");
                weixinTv.setSelected(true);
            }
            if (!TextUtils.isEmpty(myApplication.mUserInfo.getSina_openid())) {
                sinaTv.setText("已绑定");
                sinaTv.setSelected(true);
            }
            if (myApplication.mUserInfo.getUid() != 0) {
                bbsTv.setText("解绑");
                bbsTv.setSelected(true);
            }

        } else {
            userNameTv.setText("");
            phoneTv.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every call that was queued through mTasks, whether or not it has finished. Then
        // it stops the Rx chain and unregisters the receiver that was registered in onCreate.
        for (Call temp : mTasks) {
            temp.cancel();
        }
        mSubscription.unsubscribe();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeixinBindReceiver);
    }

    private void doUpImage(final File file) {
        mLoading.show();
        // The resize work runs on the io scheduler and its result is delivered on the main thread,
        // where the upload call is built and queued.
        Subscription subscribe = Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // Files of 200 * 1024 = 204800 bytes or less are uploaded unchanged. Larger files
                // are decoded at reduced size, rotated upright from their EXIF tag, and re-encoded
                // as a new JPEG.
                if (file.length() > 200 * 1024) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the bounds, so the image size is known without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    int ratio = 1;

                    // Each side is divided by its bound, 1280 for height and 720 for width, and
                    // the smaller rounded ratio is used. For 3000 wide by 4000 high, height gives
                    // round(3.125) = 3 and width gives round(4.17) = 4, so the sample size is 3.
                    // Choosing the smaller ratio keeps more detail on the side that needs less
                    // shrinking.
                    if (height > 1280 || width > 720) {
                        int heightRation = Math.round(height / 1280f);
                        int widthRation = Math.round(width / 720f);
                        if (heightRation < widthRation) {
                            ratio = heightRation;
                        } else {
                            ratio = widthRation;
                        }
                    }
                    options.inSampleSize = ratio;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    int degree = 0;

                    try {
                        ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                        // Only 90, 180 and 270 degree tags change the angle. Any other value, or
                        // an IOException while reading the EXIF data, leaves the degree at 0 and
                        // the bitmap unrotated.
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (degree != 0) {
                        bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                    }

                    // A random UUID name under Settings.TEMP_PATH keeps repeated uploads from
                    // overwriting each other's files.
                    File resultFile = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");

                    try {
                        FileOutputStream fos = new FileOutputStream(resultFile);
                        // The image is re-encoded at JPEG quality 60 to reduce upload size. The
                        // new file is emitted even if opening the stream failed.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    subscriber.onNext(resultFile);
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext(file);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(final File file) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        // This call gets its own OkHttp client that logs request and response
                        // headers only.
                        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
                        Retrofit retrofit = new Retrofit.Builder()
                                .client(okHttpClient)
                                .addConverterFactory(GsonConverterFactory.create())
                                .baseUrl("https://app.example:8080/app/api/")
                                .build();
                        Upload upload = retrofit.create(Upload.class);
                        UploadParam param = new UploadParam();
                        // The upload type is fixed to "0". Every field of the param map except
                        // "file" is sent as a text part, and each value is cast to String, so
                        // those values must be strings.
                        param.setType("0");
                        Map<String, Object> postMap = CommonUtils.getPostMap(param);
                        Map<String, RequestBody> map = new HashMap<>();

                        for (Map.Entry<String, Object> temp : postMap.entrySet()) {
                            if (temp.getKey() != "file") {
                                map.put(temp.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), (String) temp.getValue()));
                            }
                        }

                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        // The image goes in a part named "file", under its own file name.
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        final Call<GetImageResult> call = upload.upload(body, map);
                        // The call is tracked for onDestroy, and cancelling the loading dialog
                        // also cancels this request.
                        mTasks.add(call);
                        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                call.cancel();
                            }
                        });
                        call.enqueue(new Callback<GetImageResult>() {
                            @Override
                            public void onResponse(Call<GetImageResult> call, Response<GetImageResult> response) {
                                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetImageResult>() {
                                    @Override
                                    public void onSuccess(GetImageResult result) {
                                        mLoading.dismiss();
                                        // On success the new URL and file id are stored and shown.
                                        // changeName then writes the file id into the profile as
                                        // the avatar id.
                                        myApplication.mUserInfo.setAvatarurl(result.getFileurl());
                                        myApplication.mUserInfo.setFileid(result.getFileid());
                                        Glide.with(getApplicationContext()).load(myApplication.mUserInfo.getAvatarurl()).fitCenter().transform(new GlideCircleTransform(mBaseActivity)).placeholder(R.mipmap.mine_nolo_pic).error(R.mipmap.mine_nolo_pic).into(headImage);
                                        changeName();
                                    }

                                    @Override
                                    public void onError(int code, String desc) {

                                    }

                                    @Override
                                    public void onNetError() {

                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<GetImageResult> call, Throwable t) {
                                // Network failure closes the dialog, logs the message (guarded in
                                // case logging throws) and shows a toast asking the user to retry
                                // later.
                                mLoading.dismiss();
                                try {
                                    Log.e("net", t.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

        mSubscription.add(subscribe);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result first goes to the Weibo SSO handler whenever one exists, whatever the
        // request code, so the authorize listener can finish.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (requestCode == 80 && resultCode == 110) {
            String userNameStr = data.getStringExtra("ChangeUserName");
            userNameTv.setText(userNameStr);

        }

        // Result code 11 from the name screen ends the activity. When the user is logged in, it
        // also clears the stored user info and sets the exit-login tag first.
        if (requestCode == 80 && resultCode == 11) {
            if (checkLogin()) {
                myApplication.mUserInfo.delUserInfo();
                myApplication.setExitLoginTag();
                finish();
            }else {
                finish();
            }

        }

        // The picker receives every activity result once it exists, and filters the camera and
        // crop results itself.
        if (mPhotoPicker != null) {
            mPhotoPicker.onActivityResult(requestCode, resultCode, data);
        }

        // Results for request code 11101 are handed to the Tencent SDK together with
        // loginListener, which leads to doComplete.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }

        if(requestCode == 1009 && resultCode == RESULT_OK) {
            bbsTv.setText("解绑");
            bbsTv.setSelected(true);
        }
    }

    /**
     * The base listener filters out null or empty responses; this override then reads the token
     * fields and starts the QQ bind.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            super.doComplete(values);
            try {

                // A missing key throws, the empty catch swallows it, and no bind happens.
                // mThiredId is set before the emptiness check, so the bind runs with the openid
                // even when the token is not stored in mTencent.
                String token = values.getString("access_token");
                String openId = values.getString("openid");
                String expires_in = values.getString("expires_in");

                mThiredId = openId;

                if (!CommonUtils.isEmpty(token) && !CommonUtils.isEmpty(openId) && !CommonUtils.isEmpty(expires_in)) {
                    mTencent.setOpenId(openId);
                    mTencent.setAccessToken(token, expires_in);
                }
                bindAccount();
            } catch (Exception e) {
            }
        }
    };

    /**
     * The trimmed nickname label and the stored file id are sent as the new profile data. On
     * success the returned access token and avatar URL replace the stored ones, and error code 11
     * clears the user info and closes the screen.
     */
    private void changeName() {
        ChangeInfo changeInfo = CommonUtils.buildRetrofit("https://app.example:8080/app/api/").create(ChangeInfo.class);
        ChangeInfoParam changeInfoParam = new ChangeInfoParam();
        changeInfoParam.setUserid("" + myApplication.mUserInfo.getUserid());
        changeInfoParam.setAvatarid("" + myApplication.mUserInfo.getFileid());
        changeInfoParam.setNickname(userNameTv.getText().toString().trim());
        changeInfoParam.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        Call<ChangeUserNameResult> call = changeInfo.changeInfo(CommonUtils.getPostMap(changeInfoParam));
        call.enqueue(new Callback<ChangeUserNameResult>() {
            @Override
            public void onResponse(Call<ChangeUserNameResult> call, Response<ChangeUserNameResult> response) {
                ResultHandler.Handle(PersonalIfoActivity.this, response.body(), new ResultHandler.OnHandleListener<ChangeUserNameResult>() {
                    @Override
                    public void onSuccess(ChangeUserNameResult result) {
                        myApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        myApplication.mUserInfo.setAvatarurl(result.getUserInfo().getAvatarurl());
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (code == 11) {
                            myApplication.mUserInfo.delUserInfo();
                            myApplication.setExitLoginTag();
                            finish();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }
                });
            }

            @Override
            public void onFailure(Call<ChangeUserNameResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindAccount() {
        BindAccountInfo bindAccountInfo = CommonUtils.buildRetrofit("https://app.example:8080/app/api/").create(BindAccountInfo.class);
        BindAccountParam bindAccountParam = new BindAccountParam();

        // For a phone bind the typed number is sent as both the openid and the phone. Every other
        // type sends mThiredId as the openid and keeps the stored phone.
        if(mType.equals("4")) {
            bindAccountParam.setOpenid(add_num.getText().toString());
        } else {
            bindAccountParam.setOpenid(mThiredId);
        }
        bindAccountParam.setType(mType);
        bindAccountParam.setUserid("" + myApplication.mUserInfo.getUserid());
        bindAccountParam.setPhone(mType.equals("4") ? add_num.getText().toString() : myApplication.mUserInfo.getPhone());
        bindAccountParam.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        Call<BindAccountResult> call = bindAccountInfo.bindAccountInfo(CommonUtils.getPostMap(bindAccountParam));
        call.enqueue(new Callback<BindAccountResult>() {
            @Override
            public void onResponse(Call<BindAccountResult> call, Response<BindAccountResult> response) {
                ResultHandler.Handle(PersonalIfoActivity.this, response.body(), new ResultHandler.OnHandleListener<BindAccountResult>() {
                    @Override
                    public void onSuccess(BindAccountResult result) {
                        // Each openid and the phone are copied from the returned user info, the
                        // whole record is saved, and the token and user id are refreshed, so later
                        // requests use the new credentials.
                        myApplication.setAutoLoginTag();
                        myApplication.mUserInfo.setQq_openid(result.getUserInfo().getQq_openid());
                        myApplication.mUserInfo.setWx_openid(result.getUserInfo().getWx_openid());
                        myApplication.mUserInfo.setSina_openid(result.getUserInfo().getSina_openid());
                        myApplication.mUserInfo.setPhone(result.getUserInfo().getPhone());
                        myApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                        myApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        myApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());

                        // The forum label is recomputed from the uid each time, because the
                        // server's record may have changed it.
                        if (myApplication.mUserInfo.getUid() != 0) {
                            bbsTv.setText("解绑");
                            bbsTv.setSelected(true);

                        } else {
                            bbsTv.setText("未绑定");
                            bbsTv.setSelected(false);
                        }

                        if (myApplication.mUserInfo.getNickname() != null) {
                            userNameTv.setText(myApplication.mUserInfo.getNickname());
                        }

                        // Only the label for the type just bound is marked. A phone bind also
                        // shows the number and sets the bind-phone flag to 1.
                        if("3".equals(mType)) {
                            qqTv.setText("已绑定");
                            qqTv.setSelected(true);
                        } else if ("1".equals(mType)) {
                            weixinTv.setText("已绑定");
                            weixinTv.setSelected(true);
                        } else if ("2".equals(mType)) {
                            sinaTv.setText("已绑定");
                            sinaTv.setSelected(true);
                        } else if("4".equals(mType)) {
                           phoneTv.setText(myApplication.mUserInfo.getPhone());
                            myApplication.mUserInfo.setIsBindPhone(1);
                        }

                        Toast.makeText(PersonalIfoActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // Error code 11 clears the stored user info, sets the exit-login tag and
                        // closes the screen. bindAccount, changeName and doUnBindDiscuzUser all
                        // treat this code the same way.
                        if (code == 11) {
                            myApplication.mUserInfo.delUserInfo();
                            myApplication.setExitLoginTag();
                            finish();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }
                });
            }

            @Override
            public void onFailure(Call<BindAccountResult> call, Throwable t) {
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
     * Accepts a response only when it is non-null and is a JSONObject with at least one key.
     * Subclasses receive it through doComplete, and errors and cancels are ignored.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(PersonalIfoActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast assumes the SDK passes a JSONObject; any other type would throw here before
            // the length check.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(PersonalIfoActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(PersonalIfoActivity.this, "登录成功", Toast.LENGTH_LONG).show();
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Reads name and profile_image_url from a Weibo JSON response into username and imageurl.
     * Empty text or a parse error leaves both fields unchanged.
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
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }
    }

    private void doUnBindDiscuzUser() {
        // The row is disabled until the response or failure callback runs, so a second tap cannot
        // send a second unbind request.
        bbslayout.setEnabled(false);
        UnBindDiscuzUser unBindDiscuzUser = CommonUtils.buildRetrofit("https://app.example:8080/app/api/").create(UnBindDiscuzUser.class);
        UnBindDiscuzUserParam param = new UnBindDiscuzUserParam();
        param.setUserid(myApplication.mUserInfo.getUserid() + "");
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        param.setRegion(Constants.REGION);

        Call<BaseResult> call = unBindDiscuzUser.unBindDiscuzUser(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                bbslayout.setEnabled(true);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // A successful unbind resets uid to 0 and clears account and email. The
                        // row then counts as unbound for the next tap and for onBackPressed.
                        myApplication.mUserInfo.setUid(0);
                        myApplication.mUserInfo.setAccount("");
                        myApplication.mUserInfo.setEmail("");
                        bbsTv.setText("未绑定");
                        bbsTv.setSelected(false);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (code == 11) {
                            myApplication.mUserInfo.delUserInfo();
                            myApplication.setExitLoginTag();
                            finish();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                bbslayout.setEnabled(true);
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
     * Runs when the FROM_WEIXIN_BIND_RESPOND local broadcast arrives. It takes the openid extra as
     * the third-party id and binds with the mType set when WeChat binding started.
     */
    private class WexxinBindBroadcaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mThiredId = intent.getStringExtra("openid");
            bindAccount();
        }
    }

    /**
     * A multipart endpoint relative to the base URL used in doUpImage. It takes the file part plus
     * the text parts built from the param map.
     */
    private interface Upload {
        @Multipart
        @POST("file/upload")
        Call<GetImageResult> upload(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);
    }

    /**
     * The three form endpoints below send their param maps as url-encoded fields.
     */
    private interface ChangeInfo {
        @FormUrlEncoded
        @POST("user/ChangeInfo")
        Call<ChangeUserNameResult> changeInfo(@FieldMap Map<String, Object> map);
    }

    private interface BindAccountInfo {
        @FormUrlEncoded
        @POST("user/BindAccount")
        Call<BindAccountResult> bindAccountInfo(@FieldMap Map<String, Object> map);
    }

    private interface UnBindDiscuzUser {
        @FormUrlEncoded
        @POST("user/UnBindDiscuzUser")
        Call<BaseResult> unBindDiscuzUser(@FieldMap Map<String, Object> map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds "localClassName,packageName", the same string getTAG returns, and passes it under
        // "NewsId". The page tag comes from the activity below this one, which must be a
        // BaseActivity or the cast fails.
        String packname = this.getLocalClassName();
        String packageName = this.getPackageName();
        packname = packname + "," + packageName;
        HashMap<String, String> prm = new HashMap<>();
        prm.put("NewsId", packname);
        String tag = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(tag, null, prm, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the page record started in onResume, so every resume is paired with a stop.
        TAController.pageStopRecord();
    }
    @Override
    public String getTAG() {
        // Returns the relative class name, a comma and the package name; onResume builds the same
        // string for its "NewsId" value.
        String packname = this.getLocalClassName();
        String packageName = this.getPackageName();
        packname = packname + "," + packageName;
        return packname;
    }
}
