/*
 * Shows one item returned by the active/ActiveDetail endpoint, using the id passed in the
 * launching intent, and drives sign-up, payment, cancellation, "interested" marking and sharing
 * from that screen. Each server call builds its own Retrofit interface and posts a form map made
 * from a params object. On success most calls re-run doGetDetail, so initData redraws the screen
 * from fresh data. initData is the hub: it fills the text and the banner, stores the share text in
 * sharecontent for the share dialog, and picks the bottom bar and its click actions from the
 * sign-up and user-state codes. The detail is fetched again on every resume and when the payment
 * countdown ends, so initData runs many times on the same views.
 */
package com.pribevan.idongyang.view.shop;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.db.LikeList;
import com.pribevan.idongyang.params.ActiveOrderPayParams;
import com.pribevan.idongyang.params.ActiveOrderSubParams;
import com.pribevan.idongyang.params.CancelOrderParam;
import com.pribevan.idongyang.params.ShopAcDetailParam;
import com.pribevan.idongyang.params.ShopActivityDetailLoParam;
import com.pribevan.idongyang.params.ShopActivityOrderParam;
import com.pribevan.idongyang.result.ActiveOrderPayResult;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.ShopAcDetailResult;
import com.pribevan.idongyang.result.ShopActivityOrderResult;
import com.pribevan.idongyang.result.model.PayInfoList;
import com.pribevan.idongyang.result.model.ShareContentVo;
import com.pribevan.idongyang.result.model.ShopActiveDetailInfo;
import com.pribevan.idongyang.utils.AliPay;
import com.pribevan.idongyang.utils.AutoScrollViewPager;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.utils.QCodeDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ShopShareDialog;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ShopActivityDetail extends BaseActivity {
    private ImageView mBack, mShare;
    private TextView mLeft_tv, mRight_tv;
    private LinearLayout liContain;
    private ImageView dian;
    /**
     * Banner image URLs shown by ImageAdapter. The list's size decides the page count and whether
     * the dot indicator and auto-scroll are started.
     */
    private List<String> mBannerList = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private AutoScrollViewPager mImageVp;
    private ImageView mDetail_state;
    private TextView mLike_btn, mGuanfang, mDetail_content_title, mPrice_state;
    private View mLine;
    private TextView mDetail_time, mStart_time, mEnd_time, mPlace, mManager_name, mEnter_number, mPay_time;
    private ImageView mManager_icon;
    private LinearLayout mManager_li, mManager_right_li, mPay_lay, mWant_apply_lay, mApply_lay;
    private WebView mWebView;
    private TextView mWant_apply_tv;
    /**
     * Read from the "ActiveId" intent extra and sent as activeid in every request. The like code
     * also parses it with Integer.parseInt, so it must hold an integer string there or
     * NumberFormatException is thrown.
     */
    private String ActiveId;
    private RelativeLayout mTitle_bar;
    private ShopShareDialog mShareDialog;
    private IWXAPI mWeixinApi;
    public Dialog mLoadingDialog;
    private String mShareUrl;
    /**
     * Set by either WeChat entry of the share dialog just before shareWebToWeixin runs. That
     * method compares it with the weixinfriends string to choose between a chat share and a
     * timeline share.
     */
    private String mFromType;
    /**
     * Filled field by field in initData from each detail response and read by both share methods.
     * A field the response leaves null keeps whatever value it had before.
     */
    private ShareContentVo sharecontent;
    private QQShare mQQShare = null;
    /**
     * Passed to QQ as the share key type. With its initial value of 1, the cancel toast in
     * doShareToQQ is shown; that toast is suppressed only when the value is 5.
     */
    private int shareType = 1;
    /**
     * Passed to QQ as the extra-int share flag.
     */
    private int mExtarFlag = 0;
    private ScrollView scr_shopdetail;
    /**
     * Holds the latest detail request; each doGetDetail call replaces it with a new call.
     */
    Call<ShopAcDetailResult> mDetailCall;
    Call<BaseResult> mLikeCall;
    /**
     * Payment countdown. It is kept in a field so that a refresh can cancel the old timer before
     * starting a new one, and so onDestroy can stop it.
     */
    private MyCountDownTimer start_timer;
    private PayInfoList payInfoList = new PayInfoList();
    /**
     * A missing extra leaves ActiveId null, and that null value then goes into each request built
     * from it.
     */
    @Override
    protected void getIntentData() {
        ActiveId = getIntent().getStringExtra("ActiveId");
    }

    /**
     * Inflates the layout and binds the views. It also creates the share dialog, the banner
     * adapter, the loading dialog and an empty ShareContentVo, which the later methods expect to
     * exist.
     */
    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.shop_activity_detail_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mShare = (ImageView) findViewById(R.id.share);
        mTitle_bar = (RelativeLayout) findViewById(R.id.title_bar);
        mShareDialog = new ShopShareDialog(mBaseActivity);
        mImageVp = (AutoScrollViewPager) findViewById(R.id.vp_image);
        liContain = (LinearLayout)findViewById(R.id.li_contain);
        mDetail_state = (ImageView) findViewById(R.id.detail_state);
        dian = (ImageView)findViewById(R.id.iv_dian);
        mLike_btn = (TextView) findViewById(R.id.like_btn);
        mGuanfang = (TextView)findViewById(R.id.guanfang);
        mDetail_content_title = (TextView) findViewById(R.id.detail_content_title);
        mPrice_state = (TextView) findViewById(R.id.price_state);
        mDetail_time = (TextView) findViewById(R.id.detail_time);
        mStart_time = (TextView) findViewById(R.id.detail_start_time);
        mEnd_time = (TextView) findViewById(R.id.detail_end_time);
        mPlace = (TextView) findViewById(R.id.detail_address);
        mManager_li = (LinearLayout) findViewById(R.id.manager_li);
        mManager_right_li = (LinearLayout) findViewById(R.id.manager_right_li);
        mManager_icon = (ImageView) findViewById(R.id.manager_icon);
        mManager_name = (TextView)findViewById(R.id.manager_name);
        mEnter_number = (TextView) findViewById(R.id.enter_number);
        mWebView = (WebView)findViewById(R.id.webview);
        mWant_apply_lay = (LinearLayout)findViewById(R.id.want_apply_lay);
        mWant_apply_tv = (TextView)findViewById(R.id.want_apply_tv);
        mApply_lay = (LinearLayout)findViewById(R.id.apply_lay);
        mLeft_tv = (TextView)findViewById(R.id.tv_left);
        mRight_tv = (TextView)findViewById(R.id.tv_right);
        mLine = findViewById(R.id.line);
        mPay_lay = (LinearLayout)findViewById(R.id.pay_lay);
        mPay_time = (TextView)findViewById(R.id.pay_time);
        mImageAdapter = new ImageAdapter();
        mLoadingDialog = AnmiationDialog.createLoadingDialog(this);
        sharecontent = new ShareContentVo();
    }

    /**
     * Starts the first detail fetch. The response arrives asynchronously and initData draws it.
     */
    @Override
    protected void initViews() {
        doGetDetail();
    }

    @Override
    protected void addListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the dialog with its slide-in animation, then calls share to attach the handlers of
        // its three targets. These handlers are attached again on every click of the share icon.
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.show();
                mShareDialog.getView().setAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.share_animation));
                share();
            }
        });
        mLike_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local like_list table is checked first, so an item already marked on this
                // device is not sent to the server again. Parsing and re-concatenating normalises
                // the id, so "007" is queried as "7".
                Cursor cursor = MyApplication.mDB.query("SELECT * FROM like_list WHERE likeid=?", Integer.parseInt(ActiveId)+"");
                if (cursor.moveToNext()){
                    Toast.makeText(ShopActivityDetail.this,"这已经是你感兴趣的活动",Toast.LENGTH_SHORT).show();
                }else{
                    doLike();
                }
            }
        });
    }
    /**
     * Both WeChat entries set mFromType before calling shareWebToWeixin, because that method reads
     * it to choose the scene. Each entry first checks that its client app is installed. Both
     * WeChat entries close the dialog whether or not WeChat is present, while the QQ entry leaves
     * the dialog open when QQ is missing.
     */
    private void share() {
        mShareDialog.getFriends_cycle().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isWeixinAvilible(mBaseActivity)) {
                    mFromType = getResources().getString(R.string.weixin_circle);
                    shareWebToWeixin();
                    mShareDialog.dismiss();
                } else {
                    Toast.makeText(mBaseActivity, getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                    mShareDialog.dismiss();
                }
            }
        });

        mShareDialog.getWechat_friend().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isWeixinAvilible(mBaseActivity)) {
                    mFromType = getResources().getString(R.string.weixinfriends);
                    shareWebToWeixin();
                    mShareDialog.dismiss();
                } else {
                    Toast.makeText(mBaseActivity, getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                    mShareDialog.dismiss();
                }
            }
        });

        mShareDialog.getQQ_friends().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isQQClientAvailable(mBaseActivity)) {
                    onQQShare();
                    mShareDialog.dismiss();
                } else {
                    Toast.makeText(mBaseActivity, getString(R.string.install_qq), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Sets the adapter again after every data change. With two or more images it draws one dot per
     * image into liContain and starts auto-scroll. Otherwise the dot row is made INVISIBLE, so it
     * still takes up its space in the layout.
     */
    private void initBanner() {
        if (mImageVp != null) {
            mImageVp.setAdapter(mImageAdapter);
        }
        if (mBannerList.size() > 1) {
            liContain.setVisibility(View.VISIBLE);
            mImageVp.initPointView(liContain, 7, mBannerList.size(), R.mipmap.li_cyound, R.mipmap.li_round);
            mImageVp.startAutoScroll();
        } else {
            liContain.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null fields fall back to an empty string, a default label or a default image, so the text
     * views do not keep values from an earlier response. The click listeners close over this
     * call's data and are replaced on each refresh.
     */
    private void initData(final ShopActiveDetailInfo data) {
        if (data != null){

            // When the poster is null, the default label "官方" ("official") is shown.
            if (data.getPoster() != null){
                mGuanfang.setText(data.getPoster());
            }else{
                mGuanfang.setText("官方");
            }
            //分享数据
            if (data.getShareurl() != null) {
                sharecontent.setLink(data.getShareurl());
            }
            if (data.getName() != null) {
                sharecontent.setTitle(data.getName());
            }
            if (data.getDetail() != null){
                // HTML tags are stripped from the detail text, then at most 30 characters are kept
                // and "..." is always added. A 50-character text becomes 30 characters plus "...",
                // and a 10-character text stays whole but still gets "...". Math.min keeps
                // substring from throwing on short text.
                String description = CommonUtils.delHTMLTag(data.getDetail());
                description = description.substring(0, Math.min(30, description.length()))+"...";
                sharecontent.setDescription(description);
            }
            if (data.getImglist() != null) {
                // the detail is reloaded on every resume, so the list is replaced rather than appended to
                mBannerList.clear();
                mBannerList.addAll(data.getImglist());
                mImageAdapter.notifyDataSetChanged();
                initBanner();
            }
            if (data.getName() != null){
                mDetail_content_title.setText(data.getName());
            }else{
                mDetail_content_title.setText("");
            }
            // isfree 0 shows "免费" ("free") in #ff9566. Any other value shows "￥" followed by the
            // charge in #639ddb.
            if (data.getIsfree() == 0){
                mPrice_state.setText("免费");
                mPrice_state.setTextColor(Color.parseColor("#ff9566"));
            }else{
                mPrice_state.setText("￥"+data.getCharge());
                mPrice_state.setTextColor(Color.parseColor("#639ddb"));
            }
            if (data.getTime1() != null){
                mDetail_time.setText(data.getTime1());
            }else{
                mDetail_time.setText("");
            }

            if (data.getTime2() != null){
                mStart_time.setText(data.getTime2());
            }else{
                mStart_time.setText("");
            }
            if (data.getTime3() != null){
                mEnd_time.setText(data.getTime3());
            }else{
                mEnd_time.setText("");
            }
            if (data.getAddress() != null){
                mPlace.setText(data.getAddress());
            }else{
                mPlace.setText("");
            }

            // The avatar is loaded with Glide only on the main thread; off the main thread the
            // icon keeps its previous image. A missing manager or a missing avatar URL falls back
            // to the default picture.
            if (data.getManager() != null){
                if (data.getManager().getAvatarurl() != null){
                    if (Util.isOnMainThread()) {
                        Glide.with(getApplicationContext()).
                                load(data.getManager().getAvatarurl()).
                                error(R.mipmap.mine_nolo_pic).
                                into(mManager_icon);
                    }
                }else{
                    mManager_icon.setImageResource(R.mipmap.mine_nolo_pic);
                }
                    if (data.getManager().getNickname() != null){
                        mManager_name.setText(data.getManager().getNickname());
                    }else{
                        mManager_name.setText("");
                    }
            }else{
                mManager_icon.setImageResource(R.mipmap.mine_nolo_pic);
                mManager_name.setText("");
            }
            // ismanage 0 disables the manager row and hides its right side. Any other value shows
            // "报名列表(now/max)" ("sign-up list"); for example, 3 sign-ups out of 20 read "(3/20)".
            // Tapping the row then opens FriendActivity with the id and that same count as the
            // title.
            if (data.getIsmanage() == 0) {
                mManager_li.setEnabled(false);
                mManager_right_li.setVisibility(View.GONE);
            }else{
                mManager_li.setEnabled(true);
                mManager_right_li.setVisibility(View.VISIBLE);
                mEnter_number.setText("报名列表(" + data.getNowsignup() +"/"+ data.getMaxsignup()+")");
                mManager_li.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopActivityDetail.this,FriendActivity.class);
                        intent.putExtra("id",ActiveId);
                        intent.putExtra("title","("+data.getNowsignup() +"/"+ data.getMaxsignup()+")");
                        startActivity(intent);
                    }
                });
            }

            // JavaScript is on, and the wide-viewport and overview settings fit the page to the
            // screen width with zoom disabled. The HTML is loaded with a null base URL, so its
            // resources need absolute URLs.
            if (data.getHtmlstring() != null) {
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setSupportZoom(false);
                mWebView.setClickable(false);
                mWebView.loadDataWithBaseURL(null, data.getHtmlstring(), "text/html", "UTF-8", null);

            }
            // Not signed up: only the sign-up bar is visible. With cansignup 0 the bar is greyed
            // out and disabled, and no listener is set in this call.
            if (data.getIssignup() == 0){
                mWant_apply_lay.setVisibility(View.VISIBLE);
                mApply_lay.setVisibility(View.GONE);
                mPay_lay.setVisibility(View.GONE);
                if (data.getCansignup() == 0){
                    mWant_apply_tv.setText("我要报名");
                    mWant_apply_tv.setTextColor(Color.parseColor("#acacac"));
                    mWant_apply_lay.setEnabled(false);
                }else{
                    mWant_apply_tv.setText("我要报名(" + data.getNowsignup() +"/"+ data.getMaxsignup()+")");
                    mWant_apply_tv.setTextColor(Color.parseColor("#639ddb"));
                    mWant_apply_lay.setEnabled(true);
                    mWant_apply_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A free item (isfree 0) that needs no goods (needgoods 0) is
                            // submitted directly through doActiveOrderSub with no confirmation
                            // screen. Anything paid or needing goods goes to
                            // ShopSureOrderActivity, with the details passed as string extras. A
                            // logged-out user is sent to LoginActivity.
                            if (mBaseActivity.checkLogin()){

                                if (data.getIsfree() == 0 && data.getNeedgoods() == 0){
                                    doActiveOrderSub();
                                }else{
                                    Intent intent = new Intent(ShopActivityDetail.this,ShopSureOrderActivity.class);
                                    intent.putExtra("ActiveId",ActiveId);
                                    intent.putExtra("IsFree",String.valueOf(data.getIsfree()));
                                    intent.putExtra("name",data.getName());
                                    intent.putExtra("IsGoods",String.valueOf(data.getNeedgoods()));
                                    intent.putExtra("StartTime",data.getTime2());
                                    intent.putExtra("EndTime",data.getTime3());
                                    intent.putExtra("Place",data.getAddress());
                                    intent.putExtra("Mprice",String.valueOf(data.getCharge()));
                                    startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(mBaseActivity,LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }else if (data.getIssignup() == 1){
                // Signed up: the sign-up bar is hidden and userstate chooses what to show. State 0
                // shows the pay bar with a countdown, state 5 shows the cancel or refund action,
                // and states 1 to 4 show read-only status labels.
                mWant_apply_lay.setVisibility(View.GONE);
                if (data.getUserstate() == 0){
                    mApply_lay.setVisibility(View.GONE);
                    mPay_lay.setVisibility(View.VISIBLE);
                    // Every refresh lands here while payment is pending. Without the cancel,
                    // several timers would write to mPay_time and each one would call doGetDetail
                    // when it finished.
                    if (start_timer != null) {
                        start_timer.cancel();
                    }
                    // paylast is treated as seconds and converted to milliseconds with a
                    // one-second tick; for example, 90 gives a 90000 ms countdown.
                    start_timer = new MyCountDownTimer(data.getPaylast()*1000,1000);
                    start_timer.start();
                    mPay_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doActiveOrderPay();
                        }
                    });
                }else if (data.getUserstate() == 5){
                    mApply_lay.setVisibility(View.VISIBLE);
                    mPay_lay.setVisibility(View.GONE);
                    // needverification 0 hides the QR button and its divider. Otherwise
                    // verificationstate 0 offers "我的二维码" ("my QR code"), which opens QCodeDialog
                    // only when a QR code value is present. Any other verificationstate shows a
                    // disabled "已核销" ("verified") label.
                    if (data.getNeedverification() == 0){
                        mRight_tv.setVisibility(View.GONE);
                        mLine.setVisibility(View.GONE);
                    }else{
                        mRight_tv.setVisibility(View.VISIBLE);
                        mLine.setVisibility(View.VISIBLE);
                        if (data.getVerificationstate() == 0){
                            mRight_tv.setText("我的二维码");
                            mRight_tv.setTextColor(Color.parseColor("#639ddb"));
                            mRight_tv.setEnabled(true);
                            mRight_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (data.getQrcode() != null) {
                                        QCodeDialog qCodeDialog = new QCodeDialog(mBaseActivity, data.getQrcode());
                                        qCodeDialog.show();
                                    }
                                }
                            });
                        }else{
                            mRight_tv.setText("已核销");
                            mRight_tv.setTextColor(Color.parseColor("#acacac"));
                            mRight_tv.setEnabled(false);
                        }
                    }
                    // A free item labels the left button "取消参加" ("cancel participation") and a
                    // paid item labels it "申请退款" ("apply for refund"). Both labels call
                    // doCancelOrder on the same endpoint.
                    if (data.getIsfree() == 0){
                        mLeft_tv.setText("取消参加");
                    }else{
                        mLeft_tv.setText("申请退款");
                    }
                    mLeft_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCancelOrder();
                        }
                    });
                }else if (data.getUserstate() == 1){
                    mApply_lay.setVisibility(View.VISIBLE);
                    mPay_lay.setVisibility(View.GONE);
                    mWant_apply_lay.setVisibility(View.GONE);
                    mRight_tv.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mLeft_tv.setText("已完成");
                    mLeft_tv.setTextColor(Color.parseColor("#acacac"));

                    // The label shows verificationstate 1 as "已核销" ("verified") and anything else
                    // as "待核销" ("awaiting verification"). When goods are needed, " 已发货"
                    // ("shipped", for goodstate 1, with its own colour) or " 未发货" ("not shipped")
                    // is appended; for example, an unverified item with unshipped goods reads "待核销
                    // 未发货".
                    if (data.getVerificationstate() == 1){
                        mLeft_tv.setText("已核销");
                        mLeft_tv.setTextColor(Color.parseColor("#639DDB"));
                    }else{
                        mLeft_tv.setText("待核销");
                        mLeft_tv.setTextColor(Color.parseColor("#48dd67"));
                    }
                    if (data.getNeedgoods() != 0 && data.getGoodstate() == 1){
                        mLeft_tv.append(" 已发货");
                        mLeft_tv.setTextColor(Color.parseColor("#ffe06d"));
                    }else if (data.getNeedgoods() != 0){
                        mLeft_tv.append(" 未发货");
                    }

                }else if (data.getUserstate() == 2){
                    // States 2, 3 and 4 each show one read-only label: "已取消" ("cancelled"),
                    // "退款申请中" ("refund in progress") and "已退款" ("refunded").
                    mApply_lay.setVisibility(View.VISIBLE);
                    mPay_lay.setVisibility(View.GONE);
                    mWant_apply_lay.setVisibility(View.GONE);
                    mRight_tv.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mLeft_tv.setText("已取消");
                    mLeft_tv.setTextColor(Color.parseColor("#acacac"));

                }else if (data.getUserstate() == 3){
                    mApply_lay.setVisibility(View.VISIBLE);
                    mPay_lay.setVisibility(View.GONE);
                    mWant_apply_lay.setVisibility(View.GONE);
                    mRight_tv.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mLeft_tv.setText("退款申请中");
                    mLeft_tv.setTextColor(Color.parseColor("#ff9566"));

                }else if (data.getUserstate() == 4){
                    mApply_lay.setVisibility(View.VISIBLE);
                    mPay_lay.setVisibility(View.GONE);
                    mWant_apply_lay.setVisibility(View.GONE);
                    mRight_tv.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mLeft_tv.setText("已退款");
                    mLeft_tv.setTextColor(Color.parseColor("#acacac"));
                }
            }
            // The item state picks the badge icon. State 4 also changes the sign-up text to
            // "活动已结束" ("ended") and disables it; because this runs after the sign-up branch, it
            // overrides the text set there. A value outside 0 to 4 leaves the previous icon in
            // place.
            if (data.getState() == 0){
                mDetail_state.setImageResource(R.mipmap.logisok);
            }else if (data.getState() == 1){
                mDetail_state.setImageResource(R.mipmap.baomingzhong);
            }else if (data.getState() == 2){
                mDetail_state.setImageResource(R.mipmap.loged);
            }else if (data.getState() == 3){
                mDetail_state.setImageResource(R.mipmap.loging);
            }else if (data.getState() == 4){
                mWant_apply_tv.setText("活动已结束");
                mWant_apply_tv.setTextColor(Color.parseColor("#acacac"));
                mWant_apply_tv.setEnabled(false);
                mDetail_state.setImageResource(R.mipmap.logover);
            }
            // Shown as the count followed by "感兴趣" ("interested"), for example "12感兴趣".
            mLike_btn.setText(data.getLikecount() +"感兴趣");
        }
    }

    /**
     * Returns the local class name and the package name joined by a comma. onResume builds the
     * same string for the "NewsId" entry.
     */
    @Override
    public String getTAG() {
        String ActivityName = getLocalClassName();
        String packageName = getPackageName();
        ActivityName = ActivityName + "," + packageName;
        return ActivityName;
    }

    /**
     * Fetching again on each resume means that coming back from login, order confirmation or
     * payment shows the current sign-up state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doGetDetail();
        String ActivityName = getLocalClassName();
        String packageName = getPackageName();
        ActivityName = ActivityName + "," + packageName;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", ActivityName);
        // The tag of the activity below this one, as given by myApplication, goes in as the first
        // argument, and this page's own tag goes into the map. The cast requires that activity to
        // be a BaseActivity.
        BaseActivity activity = (BaseActivity) myApplication.getBelowCurrentActivity();
        String pak = activity.getTAG();
        TAController.pageStartRecord(pak, null, map, null);

    }

    /**
     * Ends the page record that onResume started, so each start is paired with a stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //手动调用页面停止采集，结束统计页面信息
        TAController.pageStopRecord();
    }


    /**
     * Creates a new ImageView for every page and removes it again in destroyItem; page views are
     * not reused.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero or one image gives a single page. More images give Integer.MAX_VALUE pages, so
            // swiping can continue in a loop.
            return mBannerList.size() == 0 || mBannerList.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(mBaseActivity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (mBannerList.size() == 0) {
                view.setImageResource(R.mipmap.home_big_default);
            } else {
                // The page position wraps onto the list; with 3 images, page 7 shows index 7 % 3 =
                // 1. An empty list instead shows home_big_default.
                Glide.with(mBaseActivity).load(mBannerList.get(position % mBannerList.size())).
                        error(R.mipmap.home_big_default).
                        fitCenter().
                        into(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }



    /**
     * Cancelling the countdown stops its onFinish from starting a detail fetch after the screen is
     * gone. Pending Glide loads are paused under the same main-thread check that guards the avatar
     * load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (start_timer != null) {
            start_timer.cancel();
        }
        if (Util.isOnMainThread()) {
            Glide.with(getApplicationContext()).pauseRequests();
        }
    }

    /**
     * Builds the request, sends it asynchronously and hands a successful result to initData.
     */
    private void doGetDetail() {
        GetDetail request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(GetDetail.class);
        // A logged-in user (non-zero user id) also sends the user id and access token. Otherwise
        // only the id and region are sent.
        if (MyApplication.mUserInfo.getUserid() != 0) {
            ShopActivityDetailLoParam params = new ShopActivityDetailLoParam();
            params.setActiveid(ActiveId);
            params.setRegion(Constants.REGION);
            params.setUserid("" + MyApplication.mUserInfo.getUserid());
            params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            mDetailCall = request.getDetail(CommonUtils.getPostMap(params));
        } else {
            ShopAcDetailParam params = new ShopAcDetailParam();
            params.setActiveid(ActiveId);
            params.setRegion(Constants.REGION);
            mDetailCall = request.getDetail(CommonUtils.getPostMap(params));
        }
        mDetailCall.enqueue(new retrofit2.Callback<ShopAcDetailResult>() {
            @Override
            public void onResponse(Call<ShopAcDetailResult> call, Response<ShopAcDetailResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ShopAcDetailResult>() {
                    @Override
                    public void onSuccess(ShopAcDetailResult result) {
                        // initData runs only when ResultHandler reports success and the result
                        // holds an item. The empty onNetError and onError handlers leave the
                        // screen unchanged and show no message.
                        if(result!=null&&result.getActive()!=null){
                            initData(result.getActive());
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<ShopAcDetailResult> call, Throwable t) {
                // The log call is wrapped in try, so an exception while logging the failure cannot
                // skip the toast below.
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
     * Each tick writes the remaining time as "(hh:mm:ss)" into mPay_time. When the countdown
     * finishes it fetches the detail again, so the screen shows the server's state after the
     * payment window.
     */
    private class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are cast to int, which holds values up to about 24.8
            // days.
            String time_str = toTimeStr((int) millisUntilFinished);
            mPay_time.setText("("+time_str+")");
        }

        @Override
        public void onFinish() {
            doGetDetail();
        }
    }
    /**
     * Pads single digits with a leading zero, so 5 becomes "05" and 12 stays "12". Values of 100
     * or more keep all their digits.
     */
    private String to2Str(int value){
        return value > 9 ? ""+value : "0"+value;
    }
    /**
     * Splits milliseconds into hours, minutes and seconds; for example, 3725000 ms is 3725 s,
     * which gives h=1, m=125/60=2, s=125%60=5 and the string "01:02:05".
     */
    private String toTimeStr(int time){
        int h = (time / 1000)/3600;
        int m = ((time / 1000)%3600)/60;
        int s = ((time / 1000)%3600)%60;
        return to2Str(h) + ":" + to2Str(m)+":"+to2Str(s);
    }

    /**
     * With FormUrlEncoded, each map entry is posted as a form field.
     */
    private interface GetDetail {
        @FormUrlEncoded
        @POST("active/ActiveDetail")
        Call<ShopAcDetailResult> getDetail(@FieldMap Map<String, Object> params);
    }

    /**
     * Marks the item as interesting on the server, using the same logged-in and anonymous
     * parameter split as doGetDetail.
     */
    private void doLike() {
        Like request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(Like.class);
        if (MyApplication.mUserInfo.getUserid() != 0) {
            ShopActivityDetailLoParam params = new ShopActivityDetailLoParam();
            params.setActiveid(ActiveId);
            params.setRegion(Constants.REGION);
            params.setUserid("" + MyApplication.mUserInfo.getUserid());
            params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            mLikeCall = request.like(CommonUtils.getPostMap(params));
        }else {
            ShopAcDetailParam params = new ShopAcDetailParam();
            params.setActiveid(ActiveId);
            params.setRegion(Constants.REGION);
            mLikeCall  = request.like(CommonUtils.getPostMap(params));
        }
        mLikeCall.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(mBaseActivity,"感兴趣成功",Toast.LENGTH_SHORT).show();
                        // Stores the id in like_list so the like-button check finds it next time.
                        // It then hides the like button and shows the dian image in its place.
                        MyApplication.mDB.insert("like_list",new LikeList.Builder().likeid(Integer.parseInt(ActiveId)).build());
                        mLike_btn.setVisibility(View.GONE);
                        dian.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                try{
                    Log.e("net", t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Posts the like request as form fields.
     */
    private interface Like {
        @FormUrlEncoded
        @POST("active/ActiveLike")
        Call<BaseResult> like(@FieldMap Map<String, Object> params);
    }
    /**
     * Posts to the same ActiveOrderSub path as ActiveOrderSub, but parses the reply as
     * ShopActivityOrderResult.
     */
    private interface Order {
        @FormUrlEncoded
        @POST("active/ActiveOrderSub")
        Call<ShopActivityOrderResult> order(@FieldMap Map<String, Object> params);
    }
    /**
     * Sends the id, region and pay type "1", adding credentials only for a logged-in user. On
     * success it shows "提交成功" ("submitted") and fetches the detail again.
     */
    private void doOrder() {
        Order request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(Order.class);
        ShopActivityOrderParam params = new ShopActivityOrderParam();
        if (MyApplication.mUserInfo.getUserid() != 0) {
            params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            params.setUserid("" + MyApplication.mUserInfo.getUserid());
        }
        params.setActiveid(ActiveId);
        params.setRegion(Constants.REGION);
        params.setPaytype("1");
        Call<ShopActivityOrderResult> call = request.order(CommonUtils.getPostMap(params));
        call.enqueue(new retrofit2.Callback<ShopActivityOrderResult>() {
            @Override
            public void onResponse(Call<ShopActivityOrderResult> call, Response<ShopActivityOrderResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ShopActivityOrderResult>() {
                    @Override
                    public void onSuccess(ShopActivityOrderResult result) {
                        Toast.makeText(ShopActivityDetail.this,"提交成功",Toast.LENGTH_SHORT).show();
                        doGetDetail();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<ShopActivityOrderResult> call, Throwable t) {
                try{
                    Log.e("net", t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Posts the cancel request as form fields.
     */
    private interface CancelOrder {
        @FormUrlEncoded
        @POST("active/ActiveOrderCancel")
        Call<BaseResult> cancelOrder(@FieldMap Map<String, Object> params);
    }

    /**
     * Serves both the cancel-participation and the refund-request buttons. On success it shows
     * "取消订单成功" ("order cancelled") and fetches again, so the bar reflects the new state.
     */
    private void doCancelOrder() {
        CancelOrder request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(CancelOrder.class);
        CancelOrderParam params = new CancelOrderParam();
        if (MyApplication.mUserInfo.getUserid() != 0) {
            params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            params.setUserid("" + MyApplication.mUserInfo.getUserid());
        }
        params.setActiveid(ActiveId);
        params.setRegion(Constants.REGION);
        Call<BaseResult> call = request.cancelOrder(CommonUtils.getPostMap(params));
        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(ShopActivityDetail.this,"取消订单成功",Toast.LENGTH_SHORT).show();
                        doGetDetail();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                try{
                    Log.e("net", t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Share web content to wechat friend or Circle
     */
    private void shareWebToWeixin() {
        // A new API object is created and registered on every share, using the same id string for
        // both steps.
        mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = sharecontent.getLink();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = sharecontent.getTitle();
        msg.description = sharecontent.getDescription();
        // The app launcher icon is used as the share thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only the weixinfriends string selects a chat share. Any other value takes the timeline
        // path, which sends only when the installed client reports a supported API level above the
        // given threshold; otherwise it shows a toast and sends nothing.
        if (mFromType.equals(getString(R.string.weixinfriends))) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWeixinApi.sendReq(req);
        } else {
            //判断wechat版本
            int wxSdkVersion = mWeixinApi.getWXAppSupportAPI();//获取当前版本
            //发送到朋友圈
            if (wxSdkVersion > 553779201) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWeixinApi.sendReq(req);
            } else {
                Toast.makeText(mBaseActivity,
                        "安装的微信版本过低，无法分享到朋友圈",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // loadingdismiss acts only if the loading dialog is currently showing.
        loadingdismiss();
    }

    //share to QQ
    private void onQQShare() {
        // A new QQAuth and QQShare are created for every share. The title, link and summary come
        // from sharecontent as initData last filled it.
        QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mBaseActivity);
        mQQShare = new QQShare(mBaseActivity, mQQAuth.getQQToken());
        Bundle params = new Bundle();
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,
                sharecontent.getTitle());
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,
                sharecontent.getLink());
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,
                sharecontent.getDescription());
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL,
                sharecontent.getImg_url());
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, R.mipmap.ic_launcher);
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        doShareToQQ(params);
        loadingdismiss();
    }

    /**
     * Runs shareToQQ on a newly started thread. Its result arrives in the listener: cancel shows a
     * toast unless shareType is 5, completion shows a success toast, and errors are ignored.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread() {
            @Override
            public void run() {
                mQQShare.shareToQQ(mBaseActivity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        if (shareType != 5)
                            Toast.makeText(mBaseActivity,
                                    getString(R.string.share_cancle),
                                    Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(mBaseActivity,
                                getString(R.string.share_success),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(UiError e) {
                    }
                });
            }
        }.start();
    }

    /**
     * Dismisses the loading dialog only when it exists and is showing, so calling this when it is
     * hidden does nothing.
     */
    private void loadingdismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Posts to the same ActiveOrderSub path as Order, but parses the reply as
     * ActiveOrderPayResult.
     */
    private interface ActiveOrderSub {
        @FormUrlEncoded
        @POST("active/ActiveOrderSub")
        Call<ActiveOrderPayResult> GetActiveOrderSub(
                @FieldMap Map<String, Object> params);
    }
    /**
     * Direct sign-up path for free items that need no goods, called only after checkLogin passes,
     * so the credentials are sent unconditionally.
     */
    private void doActiveOrderSub() {
        ActiveOrderSub request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(ActiveOrderSub.class);
        ActiveOrderSubParams params = new ActiveOrderSubParams();
        params.setUserid(MyApplication.mUserInfo.getUserid() + "");
        params.setRegion(Constants.REGION);
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        params.setActiveid(ActiveId);
        params.setPaytype("1");
        // Pay type "1" and an empty pickup id are sent for this sign-up.
        params.setPickupid("");

        Call<ActiveOrderPayResult> call = request.GetActiveOrderSub(CommonUtils.getPostMap(params));
        call.enqueue(new retrofit2.Callback<ActiveOrderPayResult>() {
            @Override
            public void onResponse(Call<ActiveOrderPayResult> call, Response<ActiveOrderPayResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ActiveOrderPayResult>() {
                    @Override
                    public void onSuccess(ActiveOrderPayResult result) {
                        Toast.makeText(ShopActivityDetail.this,"提交成功",Toast.LENGTH_SHORT).show();
                        doGetDetail();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On error code 11, the stored user info is deleted before the login
                        // screen opens; all other error codes are ignored.
                        if (errorCode == 11){
                            Intent intent = new Intent(ShopActivityDetail.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ActiveOrderPayResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Posts the payment request as form fields.
     */
    private interface ActiveOrderPay {
        @FormUrlEncoded
        @POST("active/ActiveOrderPay")
        Call<ActiveOrderPayResult> GetActiveOrderPay(
                @FieldMap Map<String, Object> params);
    }
    /**
     * Called from the pay bar while the countdown runs. It requests payment order info for this
     * item with pay type "1".
     */
    private void doActiveOrderPay() {
        ActiveOrderPay request = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(ActiveOrderPay.class);
        ActiveOrderPayParams params = new ActiveOrderPayParams();
        params.setUserid(MyApplication.mUserInfo.getUserid() + "");
        params.setRegion(Constants.REGION);
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        params.setActiveid(ActiveId);
        params.setPaytype("1");

        Call<ActiveOrderPayResult> call = request.GetActiveOrderPay(CommonUtils.getPostMap(params));
        call.enqueue(new retrofit2.Callback<ActiveOrderPayResult>() {
            @Override
            public void onResponse(Call<ActiveOrderPayResult> call, Response<ActiveOrderPayResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ActiveOrderPayResult>() {
                    @Override
                    public void onSuccess(ActiveOrderPayResult result) {
                        // A non-null result passes its order info string to AliPay.Builder.Pay.
                        // Nothing in this method fetches the detail again afterwards.
                        if (result != null) {
                            AliPay.Builder builder = new AliPay.Builder(mBaseActivity);
                            builder.Pay(result.getPayInfo().getOrderinfo());
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (errorCode == 11){
                            Intent intent = new Intent(ShopActivityDetail.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ActiveOrderPayResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
