/*
 * Drives a news article screen: a Retrofit POST fetches the article, whose HTML goes into a
 * WebView inside the list header, while its first page of comments fills mdatalist below it. Later
 * comment pages, new comments, replies, likes and the favourite toggle each go through their own
 * POST and update that same list or the header. Every path that fills mdatalist then re-reads a
 * local comment_list table to mark which comments and replies this device has already liked, and
 * doLike adds rows to that table after a like succeeds. The share request started from
 * addListeners supplies the link that the WeChat, QQ and Weibo buttons read from sharecontent,
 * alongside the title and description set by the detail request, and those buttons get their click
 * handlers only once it succeeds. mFrom, mPage, ReplayId and LongPosition are shared between the
 * list callbacks, the reply dialog and the network callbacks, so what a response does depends on
 * which of them ran last.
 */
package com.pribevan.idongyang.view.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.db.CommentList;
import com.pribevan.idongyang.params.CollectionParam;
import com.pribevan.idongyang.params.DoshareParamL;
import com.pribevan.idongyang.params.DoshareParamNL;
import com.pribevan.idongyang.params.GetInfoComParam;
import com.pribevan.idongyang.params.GetNewsDetailParam;
import com.pribevan.idongyang.params.LikeReplayParamL;
import com.pribevan.idongyang.params.LikeReplayParamNL;
import com.pribevan.idongyang.params.ReplayCommentParamL;
import com.pribevan.idongyang.params.ReplayCommentParamNL;
import com.pribevan.idongyang.params.SendCommentParam;
import com.pribevan.idongyang.params.SendCommentParamNL;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.GetCommentListResult;
import com.pribevan.idongyang.result.GetNewsDetailResult;
import com.pribevan.idongyang.result.GetShareResult;
import com.pribevan.idongyang.result.InfoCommentResut;
import com.pribevan.idongyang.result.doCollectionResult;
import com.pribevan.idongyang.result.model.InfoCommentList;
import com.pribevan.idongyang.result.model.ReplayCommentResult;
import com.pribevan.idongyang.result.model.ShareContentVo;
import com.pribevan.idongyang.result.model.replaylistInfo;
import com.pribevan.idongyang.utils.CommentComDialog;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.CommonWebView;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ShareDialog;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoadFailActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Besides the Activity lifecycle, it serves as the RefreshListView refresh and load-more listener
 * registered in addListeners, as the Weibo share result handler fed by handleWeiboResponse in
 * findViews and onNewIntent, and as a MediaPlayer completion and error listener whose bodies do
 * nothing.
 */
public class InfoDetailActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener, IWeiboHandler.Response,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Views bound in findViews: the back button, editor icon, text-size button, bottom bar and
     * list come from the activity layout, while title, time, column name, WebView, share row and
     * load-fail view come from the header inflated there.
     */
    private ImageView info_detail_bk, write_pic, set_textsize;
    private ImageView img_load_more, info_detail_head_comment, info_zan_pic;
    private LinearLayout write_comment_lay, set_layout, collection_lay, new_detail_pic_lay, info_detail_data;
    private FrameLayout comment_lay;
    private RefreshListView info_detail_list;
    /**
     * A custom view despite its type name; its getmText() child is the retry button wired in
     * addListeners to request the detail again, and the view is shown only when the detail request
     * fails.
     */
    private LoadFailActivity load_fail_layout;
    private LinearLayout animation_lay;//加载布局
    private InfoDetailActivity infoDetailActivity;
    /**
     * Comments under the article, shared by the adapter and every network callback; adapter
     * positions index it directly, while list positions are two higher because of the rows above
     * the comments.
     */
    private List<InfoCommentList> mdatalist  = new ArrayList<InfoCommentList>();//显示的数据集合
    private TextView send_btn, name_tv;
    private EditText write_comment_ed;
    private TextView info_detail_title, comment_num;
    private TextView new_time;
    private CommonWebView new_detail_webview;
    private TextView new_type;
    private LinearLayout share_weixinfriends, share_weixin_circle, share_qq, share_weibo;
    private LinearLayout share_layout1;
    private ContentAdapter mContentAdapter;//内容适配器
    private IWXAPI mWeixinApi;//微信api
    /**
     * Loading dialog closed by loadingdismiss after a WeChat or QQ share is sent; it is separate
     * from mLoading, which covers the detail request.
     */
    public Dialog mLoadingDialog;//分享时的等待剂
    private IWeiboShareAPI mWeiboShareAPI = null;//微博api
    /**
     * Read once in findViews; the Weibo share button checks installation again with
     * isWeiboAppInstalled at click time instead of using this value.
     */
    private boolean isInstalledWeibo;//是否安装微博客户端
    private int supportApiLevel;//微博客户端支持的API版本
    /**
     * Article id from the "newid" extra; every request posts it, and it is passed on to the full
     * comment screen.
     */
    private String newId;//新闻id
    private String New_Type;//栏目名称
    private Tencent tencent;
    private QQAuth mQQAuth;
    /**
     * Filled in two steps: the detail response sets title and description, the share response sets
     * the link, and the three share methods read whatever values are present when a button is
     * pressed.
     */
    private ShareContentVo sharecontent;//需要分享的内容
    private QQShare mQQShare = null;//分享QQ
    /**
     * Set by the WeChat buttons just before shareWebToWeixin, which compares it with the
     * weixinfriends string to choose between a chat and moments.
     */
    private String mFromType;//分享类型
    /**
     * Sent to QQ as req_type alongside mExtarFlag as cflag; the QQ onCancel callback compares it
     * with the image share type to decide whether to toast.
     */
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;//分享类型
    private int mExtarFlag = 0;
    /**
     * One dialog in two modes: setType(0) before showing gives the text-size panel, and setType(1)
     * in doShare's success sets it up as the share panel whose buttons addListeners forwards to
     * the header share row.
     */
    private ShareDialog mShareDialog;//设置字体dialog
    private Animation loadMoreAnim;
    /**
     * Blocking loader shown for each detail request and dismissed by onPageFinished, onNetError,
     * onError or onFailure; touches outside it do not close it.
     */
    private Dialog mLoading;//刷新dialog
    /**
     * Which list gesture triggered the last request: "REFRESH", "LOAD_MORE", or null before
     * either. Nothing resets it, so later responses, including those started by onResume or a new
     * comment, close whichever indicator matches the last gesture.
     */
    private String mFrom;//操作类型，如下拉刷新.加载更多

    /**
     * Next comment page to request. The detail call returns page 1 and resets this to 2; each
     * successful doCommentList posts the current value and then increments it, so load-more asks
     * for pages 2, 3, 4 and so on until havemore is 0.
     */
    private int mPage = 2;//当前第几页，评论用到
    private String NewsId;
    /**
     * Pending calls kept in fields so onDestroy can cancel them; onDestroy cancels callshare,
     * ReplayCall and LikeCall.
     */
    private Call<InfoCommentResut> callcomment;//评论
    private Call<GetShareResult> callshare;//分享
    private Call<ReplayCommentResult> ReplayCall;//评论转发
    private Call<BaseResult> LikeCall;//点赞
    /**
     * Id of the long-pressed comment: the commentid posted by doCommentCom and the key it uses to
     * find which list entry the server's updated comment replaces.
     */
    private int ReplayId;//评论id
    /**
     * Set to 1 when the reply dialog's comment icon is pressed and back to 0 after a reply
     * succeeds; the send button itself chooses between comment and reply from name_tv's text, not
     * from this field.
     */
    private int Type = 0;//点击发表评论的标识0:直接评论,1:评论转发
    private CommentComDialog mCommentComDialog;//评论转发dialog
    /**
     * Index into mdatalist (list position minus 2) of the comment the dialog acts on; the dialog's
     * reply and like handlers read it, so a long press must set it before either runs.
     */
    private int LongPosition = 0;//长点击的position
    private boolean Open = false;//是否打开 评论下的小回复
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    /**
     * Builds "localClassName,packageName"; onResume asks the activity returned by
     * getBelowCurrentActivity for this string and passes it to TAController as the page source.
     */
    @Override
    public String getTAG() {
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }

    /**
     * Reads three string extras; a missing extra leaves its field null, and newId is posted by
     * every request this screen makes.
     */
    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        newId = intent.getStringExtra("newid");
        New_Type = intent.getStringExtra("news_type");
        NewsId = intent.getStringExtra("name");
    }


    /**
     * Stops the TAController page record begun in onResume and reloads the WebView, so the article
     * is rendered again from the start rather than left in its current state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
        if (new_detail_webview != null) {
            new_detail_webview.reload();
        }
    }

    /**
     * Binds views and creates the share SDK objects and dialogs; the header is inflated without a
     * parent and added to the list, so its views are looked up in headerView while the bottom
     * bar's are looked up in the activity layout.
     */
    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.info_detail_layout);
        infoDetailActivity = this;
        View headerView = getLayoutInflater().inflate(R.layout.info_detail_headview, null);
        new_time = (TextView) headerView.findViewById(R.id.new_time);
        info_detail_title = (TextView) headerView.findViewById(R.id.info_detail_title);
        new_type = (TextView) headerView.findViewById(R.id.new_type);
        new_detail_webview = (CommonWebView) headerView.findViewById(R.id.new_detail_webview);
        animation_lay = (LinearLayout) headerView.findViewById(R.id.animation_lay);
        load_fail_layout = (LoadFailActivity) headerView.findViewById(R.id.load_fail_layout);
        new_detail_pic_lay = (LinearLayout) headerView.findViewById(R.id.new_detail_pic_lay);
        info_detail_data = (LinearLayout) headerView.findViewById(R.id.info_detail_data);
        share_layout1 = (LinearLayout) headerView.findViewById(R.id.share_layout);
        //点击更多中分享的几种方式
        share_weixinfriends = (LinearLayout) headerView.findViewById(R.id.share_weixinfriends);
        share_weixin_circle = (LinearLayout) headerView.findViewById(R.id.share_weixin_circle);
        share_qq = (LinearLayout) headerView.findViewById(R.id.share_qq);
        share_weibo = (LinearLayout) headerView.findViewById(R.id.share_weibo);
        share_layout1 = (LinearLayout) headerView.findViewById(R.id.share_layout);

        info_detail_bk = (ImageView) findViewById(R.id.info_detail_bk);
        write_pic = (ImageView) findViewById(R.id.write_pic);
        set_textsize = (ImageView) findViewById(R.id.set_textsize);
        img_load_more = (ImageView) headerView.findViewById(R.id.img_load_more);

        comment_num = (TextView) findViewById(R.id.comment_num);
        send_btn = (TextView) findViewById(R.id.send_btn);
        write_comment_ed = (EditText) findViewById(R.id.write_comment_ed);
        info_detail_head_comment = (ImageView) findViewById(R.id.info_detail_head_comment);
        info_zan_pic = (ImageView) findViewById(R.id.info_zan_pic);
        name_tv = (TextView) findViewById(R.id.name_tv);


        info_detail_list = (RefreshListView) findViewById(R.id.info_detail_list);
        // The header is added before setAdapter; on older platform versions ListView rejects
        // addHeaderView once an adapter is set.
        info_detail_list.addHeaderView(headerView);
        write_comment_lay = (LinearLayout) findViewById(R.id.write_comment_lay);
        collection_lay = (LinearLayout) findViewById(R.id.collection_lay);
        comment_lay = (FrameLayout) findViewById(R.id.comment_lay);
        set_layout = (LinearLayout) findViewById(R.id.set_layout);
        mContentAdapter = new ContentAdapter();
        info_detail_list.setAdapter(mContentAdapter);
        mLoadingDialog = AnmiationDialog.createLoadingDialog(this);
        //微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Registration happens once here, before any sendRequest that sendSingleMessage makes
        // later.
        mWeiboShareAPI.registerApp();
        // When the activity is recreated with saved state, the current intent may carry a Weibo
        // result, so it is dispatched to onResponse here; results arriving while the activity is
        // alive come through onNewIntent instead.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
        //QQ
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mBaseActivity);
        // Created empty here so the share methods can read it before either response has filled
        // it.
        sharecontent = new ShareContentVo();
        mShareDialog = new ShareDialog(mBaseActivity);
        // Rotation for the load-more image; the LinearInterpolator keeps its speed constant
        // instead of easing in and out on each turn.
        loadMoreAnim = AnimationUtils.loadAnimation(mBaseActivity, R.anim.rotate_anim);
        LinearInterpolator lir = new LinearInterpolator();
        loadMoreAnim.setInterpolator(lir);
        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);
        mCommentComDialog=new CommentComDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Sets the column label and installs the WebView clients; the article HTML itself is loaded
     * later, in doGetNewDetail's success.
     */
    @Override
    protected void initViews() {
        new_type.setText(New_Type);
        new_detail_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the article is handed to the system as an ACTION_VIEW
                // intent, so the WebView never leaves the article.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                return true;   //针对网页内link方式的处理
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page finishing is what closes mLoading on success, so the loader stays up
                // until the HTML is rendered, not merely received.
                if (mBaseActivity != null) {
                    mLoading.dismiss();
                }
                // The comment section header shows only when mdatalist has at least one comment at
                // the moment the page finishes; an article with no comments keeps it hidden.
                if (mdatalist.size() == 0) {
                    new_detail_pic_lay.setVisibility(View.GONE);
                } else {
                    new_detail_pic_lay.setVisibility(View.VISIBLE);
                }

            }
        });
        new_detail_webview.setWebChromeClient(new WebChromeClient() {
            /**
             * 方法说明：告知宿主app进入全屏播放
             */
            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A delete key press with an already empty editor clears the "@name:" prefix, which
        // switches the next send from reply back to plain comment; Type and ReplayId are left as
        // they were.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (write_comment_ed.getText().toString().length() == 0) {
                name_tv.setText("");
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties the comment list and redraws the adapter without any request.
     */
    private void doUpdate() {
        mdatalist.clear();
        mContentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addListeners() {
        // The list calls onLoadMore and onRefresh through these two registrations.
        info_detail_list.setOnLoadMoreListener(this);
        info_detail_list.setOnRefreshListener(this);
        set_textsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 puts the shared dialog in text-size mode; setinit is called after setType
                // and before show.
                mShareDialog.setType(0);
                mShareDialog.setinit();
                mShareDialog.show();
            }
        });
        //点击更多
        doShare();

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected with a toast; text made of spaces goes on to
                // the request.
                if (write_comment_ed.getText().toString().equals("")) {
                    Toast.makeText(mBaseActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
                }else {
                    // An empty prefix label means a plain comment on the article; a non-empty one,
                    // set from the reply dialog, means a reply to ReplayId.
                    if (name_tv.getText().toString().length() == 0) {
                        doComment();
                    } else {
                        //评论转发
                        doCommentCom();
                    }
                }


            }
        });
        info_detail_bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        write_comment_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_btn.setVisibility(View.VISIBLE);
                write_pic.setBackgroundResource(R.mipmap.writing_pic);
                set_layout.setVisibility(View.GONE);
            }
        });
        // Focus decides the bottom bar's mode: gaining it shows the send button and hides the
        // settings row, losing it restores both; the click listener above repeats the gaining case
        // for taps on a field that already has focus.
        write_comment_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    send_btn.setVisibility(View.VISIBLE);
                    write_pic.setBackgroundResource(R.mipmap.writing_pic);
                    set_layout.setVisibility(View.GONE);
                } else {
                    send_btn.setVisibility(View.GONE);
                    write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
                    set_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        //收藏
        collection_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting needs a login; the layout is made unclickable before the request and
                // clickable again in the success and network-error callbacks, so taps in between
                // are ignored.
                if (mBaseActivity.checkLogin()) {
                    collection_lay.setClickable(false);
                    doCollection();//收藏接口
                } else {
                    Intent intent = new Intent(InfoDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        comment_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoDetailActivity.this, InfoCommentAtivity.class);
                intent.putExtra("new_or_interest", "新闻");
                intent.putExtra("newid", newId);
                startActivity(intent);
            }
        });
        //加载失败
        load_fail_layout.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying repeats the whole detail request, whose success hides the failure view
                // and shows the content again.
                doGetNewDetail();
            }
        });

        mShareDialog.getBig().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.getBig().setTextColor(Color.parseColor("#d1432b"));
                mShareDialog.getMiddle().setTextColor(Color.parseColor("#454545"));
                mShareDialog.getSmall().setTextColor(Color.parseColor("#454545"));
                // Each size option highlights itself in red, greys the other two and sets the
                // WebView text zoom as a percentage: 120, 100 or 80.
                new_detail_webview.getSettings().setTextZoom(120);
            }
        });
        mShareDialog.getMiddle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.getMiddle().setTextColor(Color.parseColor("#d1432b"));
                mShareDialog.getBig().setTextColor(Color.parseColor("#454545"));
                mShareDialog.getSmall().setTextColor(Color.parseColor("#454545"));
                new_detail_webview.getSettings().setTextZoom(100);
            }
        });
        mShareDialog.getSmall().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.getMiddle().setTextColor(Color.parseColor("#454545"));
                mShareDialog.getBig().setTextColor(Color.parseColor("#454545"));
                mShareDialog.getSmall().setTextColor(Color.parseColor("#d1432b"));
                new_detail_webview.getSettings().setTextZoom(80);
            }
        });
        //分享面板的按钮同头部的分享栏
        final View[] shareRow = {share_qq, share_weixin_circle, share_weixinfriends, share_weibo};
        // Panel button i forwards its click to header row i, so both arrays must list QQ, moments,
        // friends and Weibo in the same order; until doShare succeeds the header rows have no
        // listener and a forwarded click does nothing.
        View[] sharePanel = {mShareDialog.getShare_qq(), mShareDialog.getShare_weixin_circle(),
                mShareDialog.getShare_weixinfriends(), mShareDialog.getShare_weibo()};
        for (int i = 0; i < sharePanel.length; i++) {
            final View row = shareRow[i];
            sharePanel[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.performClick();
                }
            });
        }
        // A long press opens the reply and like dialog for one comment. Positions 0 and 1 are not
        // comments, so position 5, for example, selects mdatalist index 3; the dialog's thumb icon
        // shows whether that comment is already liked.
        info_detail_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 2) {//前两个item为列表头部
                    ReplayId = mdatalist.get(position - 2).getId();
                    LongPosition = position - 2;
                    if (mdatalist.get(LongPosition).isPraise()) {
                        mCommentComDialog.getComment_zan().setImageResource(R.mipmap.conzan2_icon);
                    } else {
                        mCommentComDialog.getComment_zan().setImageResource(R.mipmap.comzan_icon);
                    }
                    mCommentComDialog.show();
                    return true;
                }
                return false;
            }
        });
        mCommentComDialog.getComment_icon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares the editor for a reply: the label shows "@nickname:", or "@游客:" for
                // user id 0, and that non-empty label is what later makes the send button call
                // doCommentCom.
                Type = 1;
                ReplayId = mdatalist.get(LongPosition).getId();
                if (mdatalist.get(LongPosition).getUserid()==0){
                   name_tv.setText("@游客:");
                }else {
                    name_tv.setText("@" + mdatalist.get(LongPosition).getNickname() + ":");
                }
                write_comment_ed.setHint("");
                write_comment_ed.requestFocus();
                InputMethodManager imm = (InputMethodManager) write_comment_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                send_btn.setVisibility(View.VISIBLE);
                write_pic.setBackgroundResource(R.mipmap.writing_pic);
                set_layout.setVisibility(View.GONE);
                mCommentComDialog.dismiss();
            }
        });
        mCommentComDialog.getComment_zan().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//评论点赞
                // A comment already liked on this device is refused with a toast; otherwise the
                // flag is set before the request so a second tap is refused too, and doLike
                // receives -1 to mean the top-level comment.
                if (mdatalist.get(LongPosition).isPraise()) {
                    Toast.makeText(mBaseActivity, "该评论已赞过", Toast.LENGTH_SHORT).show();
                    mCommentComDialog.dismiss();
                } else {
                    mdatalist.get(LongPosition).setPraise(true);//添加点赞标识
                    doLike(LongPosition, -1);
                }
            }
        });
    }

    //到底部加载更多数据
    @Override
    public void onLoadMore() {
        // Load-more fetches comment page mPage; mFrom tells the response to close the load-more
        // indicator.
        mFrom = "LOAD_MORE";
        doCommentList();
    }

    //刷新
    @Override
    public void onRefresh() {
        // Refresh re-runs the detail request, which reloads the article and replaces the comments
        // with page 1.
        mFrom = "REFRESH";
        //刷新所有接口数据
        doGetNewDetail();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {


    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which makes it call
     * onCompletion next.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }


    //获取新闻详情
    private void doGetNewDetail() {
        // Fetches the article with its first comment page, building a new Retrofit service on each
        // call. Logged-in users add userid and accesstoken; guests send only newid. Success fills
        // the header, replaces mdatalist, resets paging and loads the HTML, after which the
        // WebView's onPageFinished closes mLoading.
        mLoading.show();
        GetNewDetailInfo getNewDetailInfo = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(GetNewDetailInfo.class);
        GetNewsDetailParam param = new GetNewsDetailParam();
        param.setNewid(newId);
        if (mBaseActivity.checkLogin()) {
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());//登录
        }
        Call<GetNewsDetailResult> call = getNewDetailInfo.getNewDetailInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<GetNewsDetailResult>() {
            @Override
            public void onResponse(Call<GetNewsDetailResult> call, Response<GetNewsDetailResult> response) {
                // Closes only the indicator matching the last list gesture stored in mFrom;
                // onFailure below always closes the refresh indicator.
                if ("REFRESH".equals(mFrom)) {
                    info_detail_list.setOnRefreshComplete();
                } else if ("LOAD_MORE".equals(mFrom)) {
                    info_detail_list.setOnLoadMoreComplete();
                }

                // ResultHandler routes the body to onSuccess, onNetError or onError with a code
                // and message; code 11 sends the user to log in again.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetNewsDetailResult>() {
                    @Override
                    public void onSuccess(GetNewsDetailResult result){
                        // The detail response replaces the list outright, so a refresh does not
                        // append a second copy of page 1.
                        mdatalist.clear();
                        mPage = 2;//详情带回第1页评论, 下次加载第2页
                        if (!listNull(result.getCommentlist())) {
                            mdatalist.addAll(result.getCommentlist());
                            mContentAdapter.notifyDataSetChanged();
                        }
                        // havemore 0 turns load-more off; any other value turns it on.
                        if (result.getHavemore() == 0) {
                            info_detail_list.setIsLoadable(false);
                        } else {
                            info_detail_list.setIsLoadable(true);
                        }
                        sharecontent.setTitle(result.getNew().getTitle());
                        // Share description: the introduction when it is non-empty, otherwise the
                        // article text with HTML tags removed, cut to 30 characters, with "..."
                        // added. A 45-character body gives its first 30 characters plus "..." (33
                        // in all); a 12-character body keeps all 12 plus "...".
                        if (result.getNew().getIntroduction() != null && !result.getNew().getIntroduction().equals("")) {//分享的摘要
                            sharecontent.setDescription(result.getNew().getIntroduction());
                        } else {
                            String plainText = CommonUtils.delHTMLTag(result.getNew().getContent());
                            String summary = (plainText.length() > 30 ? plainText.substring(0, 30) : plainText) + "...";
                            sharecontent.setDescription(summary);
                        }
                        info_detail_data.setVisibility(View.VISIBLE);
                        write_comment_lay.setVisibility(View.VISIBLE);
                        load_fail_layout.setVisibility(View.GONE);
                        // hascollection 1 shows the favourited icon and 0 the plain one; any other
                        // value leaves the icon unchanged.
                        if (result.getNew().getHascollection() == 1) {
                            info_zan_pic.setImageResource(R.mipmap.have_col_pic);
                        } else if (result.getNew().getHascollection() == 0) {
                            info_zan_pic.setImageResource(R.mipmap.hear_zan_pic);
                        }
                        info_detail_title.setText(result.getNew().getTitle());
                        comment_num.setText("" + result.getNew().getCommentcount());
                        new_time.setText(result.getNew().getAddtime());
                        mContentAdapter.notifyDataSetChanged();
                        // These settings are applied on every successful load before
                        // loadDataWithBaseURL, so JavaScript, DOM storage and the wide viewport
                        // are in effect for the content loaded next.
                        new_detail_webview.getSettings().setJavaScriptEnabled(true);
                        new_detail_webview.getSettings().setUseWideViewPort(true);
                        new_detail_webview.getSettings().setLoadWithOverviewMode(true);
                        new_detail_webview.getSettings().setSupportZoom(false);
                        new_detail_webview.getSettings().setDomStorageEnabled(true);
                        new_detail_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
                        new_detail_webview.getSettings().setAllowFileAccess(true);
                        new_detail_webview.setClickable(false);
                        new_detail_webview.getSettings().setSaveFormData(true);

                        //网页根据 wifi状态显示 图片
                        if (MyApplication.mUserInfo.getType() == 1) {//图片无图模式
                            // User type 1 is the no-image mode: on Wi-Fi the HTML loads unchanged,
                            // otherwise image sources are swapped for a bundled asset; for other
                            // types it always loads unchanged. With a null base URL, relative
                            // links in the HTML resolve against no site.
                            if (isWifi(InfoDetailActivity.this)) {//如果处于wifi状态
                                new_detail_webview.loadDataWithBaseURL(null, result.getNew().getContent(), "text/html", "UTF-8", null);
                            } else {
                                // The pattern matches src followed by a double-quoted value, so
                                // src="a.jpg" in any tag becomes the asset path; single-quoted or
                                // unquoted src values are left as they are.
                                String srcRegex = "src=\"[^\"]*\"";
                                String noPicContent = result.getNew().getContent().replaceAll(srcRegex, "src=\"file:///android_asset/default.png\"");
                                new_detail_webview.loadDataWithBaseURL(null, noPicContent, "text/html", "UTF-8", null);
                            }
                        } else {
                            //如果非 无图模式
                            new_detail_webview.loadDataWithBaseURL(null, result.getNew().getContent(), "text/html", "UTF-8", null);
                        }
                        // Liked state lives on the device: a comment or reply counts as liked when
                        // its id has a row in comment_list, which doLike inserts after a
                        // successful like. Each comment and each reply costs one query and each
                        // cursor is closed before the next; getReplaylist() is iterated directly,
                        // so it must not be null here.
                        for (InfoCommentList temp : mdatalist) {//根据本地记录设置点赞标识
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?", temp.getId() + "");
                            if (cursor.moveToNext()) {
                                temp.setPraise(true);
                            } else {
                                temp.setPraise(false);
                            }
                            cursor.close();
                            for (replaylistInfo reply : temp.getReplaylist()) {
                                Cursor c = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?", reply.getId() + "");
                                if (c.moveToNext()) {
                                    reply.setPraise(true);
                                } else {
                                    reply.setPraise(false);
                                }
                                c.close();
                            }
                        }
                    }

                    @Override
                    public void onNetError() {
                        // A network error reported through ResultHandler only closes the loader;
                        // the content and failure views keep their current visibility.
                        mLoading.dismiss();
                    }

                    @Override
                    public void onError(int code,String message) {
                        mLoading.dismiss();
                        if (code == 11) {//如果token失效
                            Intent intent = new Intent(InfoDetailActivity.this, LoginActivity.class);
                            // Stored user info is deleted before the login screen opens; when this
                            // screen resumes, onResume fetches the detail again.
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }

                    }
                });


            }

            @Override
            public void onFailure(Call<GetNewsDetailResult> call, Throwable t) {
                // Any transport failure swaps the content and input bar for the load-fail view and
                // closes the refresh indicator whatever mFrom holds.
                info_detail_list.setOnRefreshComplete();
                info_detail_data.setVisibility(View.GONE);
                write_comment_lay.setVisibility(View.GONE);
                load_fail_layout.setVisibility(View.VISIBLE);
                mLoading.dismiss();
                try {
                    // Log.e throws on a null message, so the try keeps a Throwable without a
                    // message from stopping the callback before the toast.
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //获取评论
    private void doCommentList() {
        // Fetches comment page mPage with type "1" and the stored access token, whether or not the
        // user is logged in. On success the page is appended and mPage advances: after a detail
        // load mPage is 2, so the first load-more asks for page 2 and leaves mPage at 3.
        GetCommentList getCommentList = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(GetCommentList.class);
        GetInfoComParam param = new GetInfoComParam();
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        param.setNewid(newId);
        param.setPage(mPage + "");
        param.setType("1");
        Call<GetCommentListResult> call = getCommentList.getCommentList(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<GetCommentListResult>() {
            @Override
            public void onResponse(Call<GetCommentListResult> call, Response<GetCommentListResult> response) {
                if ("REFRESH".equals(mFrom)) {
                    info_detail_list.setOnRefreshComplete();
                } else if ("LOAD_MORE".equals(mFrom)) {
                    info_detail_list.setOnLoadMoreComplete();
                }
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetCommentListResult>() {
                    @Override
                    public void onSuccess(GetCommentListResult result){
                        load_fail_layout.setVisibility(View.GONE);
                        if (mPage == 1) {
                            mdatalist.clear();
                        }
                        mPage++;
                        mdatalist.addAll(result.getCommentlist());
                        if (result.getHavemore() == 0) {
                            info_detail_list.setIsLoadable(false);
                        } else {
                            info_detail_list.setIsLoadable(true);
                        }
                        // Flags are recomputed for the whole list, not just the new page, from the
                        // same comment_list table the detail load uses.
                        for (InfoCommentList temp : mdatalist) {
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",temp.getId()+"");
                            if (cursor.moveToNext()) {
                                temp.setPraise(true);   
                            }else {
                                temp.setPraise(false);
                            }
                            cursor.close();
                            for (replaylistInfo reply : temp.getReplaylist()) {
                                Cursor c = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",reply.getId()+"");
                                if (c.moveToNext()) {
                                    reply.setPraise(true);   
                                }else {
                                    reply.setPraise(false);
                                }
                                c.close();
                            }
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }

                    // Errors reported in the body are ignored here; the load-more indicator was
                    // already closed before the result was handled.
                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code,String message) {
                    }
                });
            }

            @Override
            public void onFailure(Call<GetCommentListResult> call, Throwable t) {
                // A transport failure only closes the load-more indicator; mPage stays the same,
                // so the next load-more asks for the same page again.
                info_detail_list.setOnLoadMoreComplete();
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //收藏接口
    private void doCollection() {
        // Toggles the favourite for this article with type "1": the server answers with the new
        // state in hascollection and the icon and toast follow it, so the same request both adds
        // and removes.
        GetCollection getCollection = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(GetCollection.class);
        CollectionParam param = new CollectionParam();
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        param.setType("1");
        param.setUserid(MyApplication.mUserInfo.getUserid()+"");
        param.setCollection_id(newId);
        Call<doCollectionResult> call = getCollection.getCollection(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<doCollectionResult>() {
            @Override
            public void onResponse(Call<doCollectionResult> call, Response<doCollectionResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<doCollectionResult>() {
                    @Override
                    public void onSuccess(doCollectionResult result) {
                        collection_lay.setClickable(true);
                        if (result.getHascollection() == 1) {
                            info_zan_pic.setImageResource(R.mipmap.have_col_pic);
                            Toast.makeText(mBaseActivity,"收藏成功",Toast.LENGTH_SHORT).show();
                        } else if (result.getHascollection() == 0) {
                            info_zan_pic.setImageResource(R.mipmap.hear_zan_pic);
                            Toast.makeText(mBaseActivity,"收藏取消",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetError() {
                        collection_lay.setClickable(true);
                    }

                    @Override
                    public void onError(int code,String msg) {
                        if (code==11){
                            Intent intent=new Intent(InfoDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        
                    }
                });
            }

            @Override
            public void onFailure(Call<doCollectionResult> call, Throwable t) {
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
     * Retrofit services used by this screen: each posts a form-encoded body, built by
     * CommonUtils.getPostMap from a param object, to a path relative to the base URL given to
     * buildRetrofit.
     */
    private interface GetCollection {
        @FormUrlEncoded
        @POST("user/Collect")
        Call<doCollectionResult> getCollection(@FieldMap Map<String, Object> param);
    }
    /**
     * Returns one page of comments for the article along with a havemore flag.
     */
    private interface GetCommentList {
        @FormUrlEncoded
        @POST("news/GetComment")
        Call<GetCommentListResult> getCommentList(@FieldMap Map<String, Object> param);
    }


    /**
     * Returns the article and its first comment page, with havemore for the following pages.
     */
    private interface GetNewDetailInfo {
        @FormUrlEncoded
        @POST("news/GetNewsDetail")
        Call<GetNewsDetailResult> getNewDetailInfo(@FieldMap Map<String, Object> param);
    }

    /**
     * Renders each mdatalist comment with author, time, like count and a folded list of replies
     * built as child views; item ids are simply positions.
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mdatalist == null ? 0 : mdatalist.size();
        }

        @Override
        public InfoCommentList getItem(int position) {
            return mdatalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder is made on every call but kept only for a newly inflated row; recycled
            // rows use the one stored in their tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_common_layout_item, null);
                vh.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
                vh.comment_pic = (ImageView) convertView.findViewById(R.id.comment_pic);
                vh.comment_detail = (TextView) convertView.findViewById(R.id.comment_detail);
                vh.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
                vh.like_num = (TextView) convertView.findViewById(R.id.like_num);
                vh.like_pic = (ImageView) convertView.findViewById(R.id.like_pic);
                vh.comment_com = (LinearLayout) convertView.findViewById(R.id.comment_com);
                vh.like_lay = (LinearLayout) convertView.findViewById(R.id.like_lay);
                vh.tv_one = (TextView) convertView.findViewById(R.id.tv_one);
                convertView.setTag(vh);
            }
            else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.like_lay.setTag(vh.tv_one);
            // The listener is replaced on every bind so it captures this row's position. A like is
            // sent only when the comment is neither liked nor being liked; setting the flag before
            // the request makes further taps toast instead.
            vh.like_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getItem(position).isPraise() && !getItem(position).isPraising()) {//该评论没点过赞
                        getItem(position).setPraise(true);//添加点赞标识
                        doLike(position, -1);
                    }else {
                        Toast.makeText(mBaseActivity, "该评论已赞过", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            if (getItem(position).isPraise()) {//如果点过赞
                vh.like_pic.setImageResource(R.mipmap.thumb_orange);
            }else {
                vh.like_pic.setImageResource(R.mipmap.thumb_gray);
            }
            // Recycled rows still hold the previous comment's reply views, so they are cleared
            // before rebuilding.
            vh.comment_com.removeAllViews();
            vh.comment_time.setText(getItem(position).getAddtime());
            vh.comment_detail.setText(getItem(position).getContent());
            vh.like_num.setText(getItem(position).getLikecount() + "");
            if (getItem(position).getReplaylist() != null && getItem(position).getReplaylist().size() != 0) {
                vh.comment_com.setVisibility(View.VISIBLE);
                // A shallow copy holding the same reply objects, so setPraise on an entry changes
                // the comment's own reply, and its indexes match getReplaylist() for doLike.
                final List<replaylistInfo> beanlist = new ArrayList<>();
                beanlist.addAll(getItem(position).getReplaylist());
                for (int i = 0; i < beanlist.size(); i++) {
                    View commentView = getLayoutInflater().inflate(R.layout.special_comment_reply_item, null);
                    TextView num_tv = (TextView) commentView.findViewById(R.id.num_tv);
                    TextView name_tv = (TextView) commentView.findViewById(R.id.name_tv);
                    ImageView thumb_iv = (ImageView) commentView.findViewById(R.id.thumb_iv);
                    TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
                    TextView content_tv = (TextView) commentView.findViewById(R.id.content_tv);
                    TextView time_tv = (TextView) commentView.findViewById(R.id.time_tv);
                    TextView count_tv = (TextView) commentView.findViewById(R.id.count_tv);
                    LinearLayout praise_ll = (LinearLayout) commentView.findViewById(R.id.praise_ll);
                    praise_ll.setTag(tv_one);
                    // Replies are numbered from 1.
                    num_tv.setText("" + (i+ 1));
                    if (beanlist.get(i).getUserid()==0){//如果是游客
                        name_tv.setText("游客");
                    }else {
                        name_tv.setText(beanlist.get(i).getNickname());
                    }
                    if (beanlist.get(i).isPraise()) {
                        thumb_iv.setImageResource(R.mipmap.thumb_orange);
                    }
                    else
                    {
                        thumb_iv.setImageResource(R.mipmap.thumb_gray);
                    }
                    content_tv.setText(beanlist.get(i).getContent());
                    time_tv.setText(beanlist.get(i).getAddtime());
                    count_tv.setText("" + beanlist.get(i).getLikecount());
                    final int j = i;
                    praise_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A reply already liked on this device does nothing on tap; otherwise
                            // it is flagged and doLike receives the reply index j.
                            if (!beanlist.get(j).isPraise()) {
                                beanlist.get(j).setPraise(true);
                                doLike(position, j);
                            }
                        }
                    });
                    // Folding rule for n replies: indexes 0, 1 and n-1 always show; while the
                    // comment is closed, index 2 becomes a show-all bar and indexes 3 to n-2 are
                    // skipped. With 6 replies that shows 0, 1, bar, 5; with 3 nothing folds
                    // because index 2 is last; with 4 the bar stands in for index 2 alone.
                    if (i < 2 || i == beanlist.size() - 1) {//前两个和最后一个子回复总是显示
                        vh.comment_com.addView(commentView);
                    } else {//大于1并且小于beanlist.size()-1----不是最后一个子回复,显示列表数据或者显示条目
                        if (!getItem(position).isOpen()) {
                            if (i == 2) {
                                TextView showAll = new TextView(mBaseActivity);
                                // The bar is built in code at 33 dp tall with 14 dp text and a
                                // grey background.
                                showAll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mBaseActivity, 33)));
                                showAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                showAll.setTextColor(Color.parseColor("#454545"));
                                showAll.setGravity(Gravity.CENTER);
                                showAll.setText(R.string.show_all);
                                showAll.setBackgroundColor(Color.parseColor("#e9eaec"));
                                vh.comment_com.addView(showAll);
                                showAll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opening is stored on the comment object, so the row
                                        // stays expanded across rebinds until a new load replaces
                                        // the list.
                                        mdatalist.get(position).setOpen(true);
                                        mContentAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {//显示条目
                            vh.comment_com.addView(commentView);
                        }
                    }
                }
            } else {
                vh.comment_com.setVisibility(View.GONE);
            }
            // User id 0 marks a guest, shown with a fixed avatar and name; other users' avatars
            // load through Glide as a circle, with the same default image as placeholder and on
            // error.
            if (getItem(position).getUserid() == 0) {
                vh.comment_pic.setImageResource(R.mipmap.mine_nolo_pic);
                vh.comment_name.setText("游客");
            } else {
                Glide.with(mBaseActivity).load(getItem(position).getAvatarurl()).fitCenter().transform(
                        new GlideCircleTransform(mBaseActivity)).placeholder(R.mipmap.mine_nolo_pic).error(R.mipmap.mine_nolo_pic).into(vh.comment_pic);
                vh.comment_name.setText(getItem(position).getNickname());
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView comment_time;
            private ImageView comment_pic;
            private TextView comment_detail;
            private TextView comment_name;
            private TextView like_num;
            private ImageView like_pic;
            private LinearLayout comment_com, like_lay;
            private TextView tv_one;

        }
    }

    //增加评论的接口
    private interface Comment {

        /**
         * Posts a new top-level comment; the response carries the refreshed comment list, the
         * total count and havemore.
         */
        @FormUrlEncoded
        @POST("news/Comment")
        Call<InfoCommentResut> comment(@FieldMap Map<String, Object> param);

    }

    //发表评论
    private void doComment() {
        // Posts the editor text as a comment on the article, with userid and token when logged in
        // and without them otherwise. On success the editor and keyboard are reset and the
        // server's comment list replaces mdatalist, with the count and load-more flag from the
        // same response.
        Comment comment = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(Comment.class);
        if (mBaseActivity.checkLogin()) {
            SendCommentParam param = new SendCommentParam();
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setContent(write_comment_ed.getText().toString());
            param.setNewid(newId);
            param.setType("1");
            callcomment = comment.comment(CommonUtils.getPostMap(param));
        } else {//未登录用户
            SendCommentParamNL param = new SendCommentParamNL();
            param.setContent(write_comment_ed.getText().toString());
            param.setNewid(newId);
            param.setType("1");
            callcomment = comment.comment(CommonUtils.getPostMap(param));
        }

        callcomment.enqueue(new Callback<InfoCommentResut>() {
            @Override
            public void onResponse(Call<InfoCommentResut> call, Response<InfoCommentResut> response) {
                if ("REFRESH".equals(mFrom)) {
                    info_detail_list.setOnRefreshComplete();
                } else if ("LOAD_MORE".equals(mFrom)) {
                    info_detail_list.setOnLoadMoreComplete();
                }
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<InfoCommentResut>() {
                    @Override
                    public void onSuccess(InfoCommentResut result){
                        write_comment_ed.setText("");
                        write_comment_ed.setHint("写评论...");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        send_btn.setVisibility(View.GONE);
                        write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
                        set_layout.setVisibility(View.VISIBLE);
                        // The list is rebuilt from the response rather than having the new comment
                        // inserted, so where the new comment appears follows the server's order.
                        mdatalist.clear();
                        comment_num.setText("" + result.getCommentcount());
                        if (!listNull(result.getCommentlist())) {//评论结果不为空
                            // The comment header row is shown exactly when the returned list is
                            // non-empty, the same rule onPageFinished applies.
                            new_detail_pic_lay.setVisibility(View.VISIBLE);
                            mdatalist.addAll(result.getCommentlist());
                        } else {
                            new_detail_pic_lay.setVisibility(View.GONE);
                        }
                        for (InfoCommentList temp : mdatalist) {
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",temp.getId()+"");
                            if (cursor.moveToNext()) {
                                temp.setPraise(true);
                            }else {
                                temp.setPraise(false);
                            }
                            cursor.close();
                            for (replaylistInfo reply : temp.getReplaylist()) {
                                Cursor c = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",reply.getId()+"");
                                if (c.moveToNext()) {
                                    reply.setPraise(true);
                                }else {
                                    reply.setPraise(false);
                                }
                                c.close();
                            }
                        }
                        if (result.getHavemore() == 0) {
                            info_detail_list.setIsLoadable(false);
                        } else {
                            info_detail_list.setIsLoadable(true);
                        }
                        mContentAdapter.notifyDataSetChanged();
                        Toast.makeText(mBaseActivity, "评论成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code,String msg) {
                        if (code==11){
                            Intent intent=new Intent(InfoDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        
                    }
                });
            }

            @Override
            public void onFailure(Call<InfoCommentResut> call, Throwable
                    t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });


    }

    private interface GetShare {

        @FormUrlEncoded
        @POST("news/ShareNew")
        Call<GetShareResult> getShare(@FieldMap Map<String, Object> param);

    }
   //点击更多中的分享参数获取
    private void doShare() {
        // Requests the share link for the article with the region constant, adding userid and
        // token when logged in. It runs once, from addListeners, and only its success installs the
        // header share-row listeners, so until then both the row and the forwarded panel buttons
        // do nothing.
        GetShare getShare = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(GetShare.class);
        if (mBaseActivity.checkLogin()) {
            DoshareParamL param = new DoshareParamL();
            param.setNewid(newId);
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setRegion(Constants.REGION);
            callshare = getShare.getShare(CommonUtils.getPostMap(param));
        } else {
            DoshareParamNL param = new DoshareParamNL();
            param.setNewid(newId);
            param.setRegion(Constants.REGION);
            callshare = getShare.getShare(CommonUtils.getPostMap(param));
        }
        callshare.enqueue(new Callback<GetShareResult>() {
            @Override
            public void onResponse(Call<GetShareResult> call, Response<GetShareResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetShareResult>() {
                    @Override
                    public void onSuccess(GetShareResult result){
                        // The link is the only share field this response supplies; title and
                        // description come from the detail request.
                        sharecontent.setLink(result.getUrl());
                        //点击更多
                             mShareDialog.setType(1);
                             // Type 1 switches the shared dialog to share mode; the text-size
                             // button sets type 0 again each time before showing it.
                             mShareDialog.setinit();
                        share_qq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // QQ and WeChat sharing check for the client first; the WeChat
                                // handlers record which target was pressed in mFromType before
                                // calling shareWebToWeixin.
                                if (isQQClientAvailable(mBaseActivity)) {
                                    onQQShare();
                                    mShareDialog.dismiss();
                                } else {
                                    Toast.makeText(mBaseActivity, getString(R.string.install_qq), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        share_weixin_circle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        share_weixinfriends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        share_weibo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Weibo installation is checked at click time; the share result
                                // comes back later through onNewIntent and onResponse.
                                if (mWeiboShareAPI.isWeiboAppInstalled()) {
                                    sendSingleMessage();
                                } else {
                                    Toast.makeText(mBaseActivity, "未检测到微博客户端，请安装微博客户端", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    
                    }

                    @Override
                    public void onNetError() {
                        collection_lay.setClickable(true);
                    }

                    @Override
                    public void onError(int code,String msg) {
                        if (code==11){
                            Intent intent=new Intent(InfoDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        
                    }
                });
            }

            @Override
            public void onFailure(Call<GetShareResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });


    }

    private interface CommentCom {

        @FormUrlEncoded
        @POST("news/ReplayComment")
        Call<ReplayCommentResult> commentCom(@FieldMap Map<String, Object> param);

    }

    //评论转发
    private void doCommentCom() {
        // Posts the editor text as a reply to comment ReplayId, with or without login fields. On
        // success the prefix, editor and keyboard are reset, Type returns to 0, and the server's
        // updated comment replaces the entry with the same id.
        CommentCom commentCom = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(CommentCom.class);
        if (mBaseActivity.checkLogin()) {
            ReplayCommentParamL param = new ReplayCommentParamL();
            param.setType("1");
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setCommentid(ReplayId + "");
            param.setContent(write_comment_ed.getText().toString());
            param.setNewsid(newId);
            ReplayCall = commentCom.commentCom(CommonUtils.getPostMap(param));
        } else {//未登录
            ReplayCommentParamNL param = new ReplayCommentParamNL();
            param.setType("1");
            param.setCommentid(ReplayId + "");
            param.setContent(write_comment_ed.getText().toString());
            param.setNewsid(newId);
            ReplayCall = commentCom.commentCom(CommonUtils.getPostMap(param));
        }
        ReplayCall.enqueue(new Callback<ReplayCommentResult>() {
            @Override
            public void onResponse(Call<ReplayCommentResult> call, Response<ReplayCommentResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ReplayCommentResult>() {
                    @Override
                    public void onSuccess(ReplayCommentResult result){
                        Type = 0;
                        name_tv.setText("");
                        write_comment_ed.setText("");
                        write_comment_ed.setHint("写评论...");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        send_btn.setVisibility(View.GONE);
                        write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
                        set_layout.setVisibility(View.VISIBLE);
                        comment_num.setText("" + result.getCommentcount());
                        // Removing and re-adding at the same index keeps the list's size and
                        // order, so the loop index stays valid; if ReplayId 57 sits at index 3,
                        // index 3 becomes the returned comment.
                        for (int i = 0; i < mdatalist.size(); i++) {
                            if (mdatalist.get(i).getId() == ReplayId) {
                                mdatalist.remove(i);
                                mdatalist.add(i, result.getComment());
                            }
                        }
                        // The returned comment has no local liked flags, so liked state is re-read
                        // from comment_list for the whole list.
                        for (InfoCommentList temp : mdatalist) {
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",temp.getId()+"");
                            if (cursor.moveToNext()) {
                                temp.setPraise(true);
                            }else {
                                temp.setPraise(false);
                            }
                            cursor.close();
                            for (replaylistInfo reply : temp.getReplaylist()) {
                                Cursor c = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?",reply.getId()+"");
                                if (c.moveToNext()) {
                                    reply.setPraise(true);
                                }else {
                                    reply.setPraise(false);
                                }
                                c.close();
                            }
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {
                        collection_lay.setClickable(true);
                    }

                    @Override
                    public void onError(int code,String msg) {
                        if (code==11){
                            Intent intent=new Intent(InfoDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        
                    }
                });
            }

            @Override
            public void onFailure(Call<ReplayCommentResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private interface LikeReplay {
        @FormUrlEncoded
        @POST("news/LikeComment")
        Call<BaseResult> likeReplay(@FieldMap Map<String, Object> param);

    }

    //评论点赞
    private void doLike(final int position, final int subPosition) {
        // Likes one comment: subPosition -1 means mdatalist[position] itself, any other value
        // means that index in its reply list, and that entry's id is sent. The caller has already
        // set the liked flag. On success the id is recorded in comment_list and the like count
        // goes up by one locally, 4 becoming 5, instead of being fetched again.
        LikeReplay likeReplay = CommonUtils.buildRetrofit("https://app.news-portal.example:8080/api/").create(LikeReplay.class);
        String id;
        if (subPosition != -1) {
            id = mdatalist.get(position).getReplaylist().get(subPosition).getId() + "";
        } else {
            id = mdatalist.get(position).getId() + "";
        }
        if (mBaseActivity.checkLogin()) {//如果登录---增加点赞数
            LikeReplayParamL param = new LikeReplayParamL();
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setCommentid(id);
            LikeCall = likeReplay.likeReplay(CommonUtils.getPostMap(param));
        } else {//如果未登录
            LikeReplayParamNL param = new LikeReplayParamNL();
            param.setCommentid(id);
            LikeCall = likeReplay.likeReplay(CommonUtils.getPostMap(param));
        }
        LikeCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result){
                        if (subPosition != -1) {
                            //子回复点赞
                            MyApplication.mDB.insert("comment_list", new CommentList.Builder().commentid(mdatalist.get(position).getReplaylist().get(subPosition).getId()).build());
                            replaylistInfo reply = mdatalist.get(position).getReplaylist().get(subPosition);
                            reply.setLikecount(reply.getLikecount() + 1);
                        } else {
                            // 评论点赞
                            MyApplication.mDB.insert("comment_list", new CommentList.Builder().commentid(mdatalist.get(position).getId()).build());
                            InfoCommentList comment = mdatalist.get(position);
                            comment.setLikecount(comment.getLikecount() + 1);
                        }
                        // The reply dialog is closed on success whichever control started the
                        // like, because the dialog's like button leaves it open until here.
                        mCommentComDialog.dismiss();
                        // 更新
                        mContentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {
                        collection_lay.setClickable(true);
                    }

                    @Override
                    public void onError(int code,String msg) {
                        if (code==11){
                            Intent intent=new Intent(InfoDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        
                    }
                });

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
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
        // Every resume requests the detail again, including the first display, so the article,
        // comments and favourite state are current after returning from login or the comment
        // screen.
        doGetNewDetail();
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> map = new HashMap<>();
        map.put("NewsId", name);
        // The activity returned by getBelowCurrentActivity supplies the page source through
        // getTAG, so it must be a BaseActivity for the cast; the map key NewsId carries this
        // screen's own tag.
        BaseActivity baseActivity = (BaseActivity) myApplication.getBelowCurrentActivity();
        String pak = baseActivity.getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }

    private void initShareInfo(GetNewsDetailResult result) {


        ShareContentVo share = new ShareContentVo();
        setShareInfo(share);
    }

    /**
     * Builds a WeChat webpage message from sharecontent with the launcher icon as thumbnail and a
     * millisecond timestamp as transaction. When mFromType equals the friends string it goes to a
     * chat; otherwise it goes to moments, but only if the installed client reports a supported API
     * above a fixed threshold, else a toast says the version is too old.
     */
    private void shareWebToWeixin() {
        // The WeChat API object is created and registered on every share, replacing any earlier
        // one in mWeixinApi.
        mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = sharecontent.getLink();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sharecontent.getTitle();
        msg.description = sharecontent.getDescription();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(bmp);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        //transaction字段用于唯一标识一个请求
        req.message = msg;
        if (mFromType.equals(getString(R.string.weixinfriends))) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWeixinApi.sendReq(req);
        } else {
            if (mWeixinApi.getWXAppSupportAPI() > 0x21020001) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWeixinApi.sendReq(req);
            } else {
                Toast.makeText(mBaseActivity, "安装的微信版本过低，无法分享到朋友圈", Toast.LENGTH_SHORT).show();
            }
        }
        loadingdismiss();
    }

    /**
     * Closes mLoadingDialog only when it exists and is showing.
     */
    private void loadingdismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Wraps the webpage object in a multi-message and hands it to the Weibo client; the timestamp
     * transaction identifies the request.
     */
    private void sendSingleMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = getWebpageObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(InfoDetailActivity.this, request);//发送请求消息到微博，唤起微博分享界面
    }

    /**
     * Uses the same title, description and link as the other shares, with a new GUID as
     * identifier, the launcher icon as thumbnail and a fixed default text.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = sharecontent.getTitle();
        mediaObject.description = sharecontent.getDescription();
        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = sharecontent.getLink();
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * Creates its own QQAuth on each share instead of using the field set in findViews, builds the
     * share Bundle from sharecontent plus the app name, and sends it through doShareToQQ.
     */
    private void onQQShare() {
        QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mBaseActivity);
        mQQShare = new QQShare(mBaseActivity, mQQAuth.getQQToken());
        Bundle params = new Bundle();
        //分享的标题
        params.putString("title", sharecontent.getTitle());
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", sharecontent.getLink());
        //分享的消息摘要
        params.putString("summary", sharecontent.getDescription());
        //分享图片的URL或者本地路径
        params.putString("imageUrl", sharecontent.getImg_url());
        //应用名称
        params.putString("appName", getResources().getString(R.string.app_name));
        // req_type carries shareType and cflag carries mExtarFlag, which starts at 0.
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        doShareToQQ(params);
        loadingdismiss();
    }


    /**
     * Calls shareToQQ on a new background thread; the listener toasts on completion, on cancel
     * unless the share type is image, and does nothing on error.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQQShare.shareToQQ(mBaseActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                            Toast.makeText(mBaseActivity, getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(mBaseActivity, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(UiError e) {
                    }
                });
            }
        }).start();
    }
    /**
     * The WebView is detached from its parent and its children removed before destroy(); after the
     * base class is torn down, the pending share, reply and like calls are cancelled.
     */
    @Override
    protected void onDestroy() {
        if (new_detail_webview != null) {
            ViewGroup parent = (ViewGroup) new_detail_webview.getParent();
            if (parent != null) {
                parent.removeView(new_detail_webview);
            }
            new_detail_webview.removeAllViews();
            new_detail_webview.destroy();
        }
        super.onDestroy();
        if (callshare != null) {
            callshare.cancel();
        }
        if (ReplayCall != null) {
            ReplayCall.cancel();
        }
        if (LikeCall != null) {
            LikeCall.cancel();//取消评论点赞接口
        }
    }

    //微博分享结果
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response is ignored; OK, cancel and fail each show a long toast, the failure
        // toast adding Weibo's error message, and any other code shows nothing.
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
