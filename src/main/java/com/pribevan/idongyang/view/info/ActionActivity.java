/*
 * Shows one vote: it loads the vote's detail from the server, fills the top and bottom banner
 * images, an HTML description and a three-column grid of contestants, and lets a signed-in user
 * toggle contestants and submit votes for them. Control starts in getIntentData, which reads the
 * vote id and calls doVoteDetail; its success callback replaces the shared field vote, refills
 * conlist (which the adapter holds by reference) and refreshes the grid. doVotes posts the ids of
 * the selected contestants and then reloads the detail. The share button opens a dialog whose
 * WeChat and QQ buttons build a message from the current vote, and onResume and onPause bracket
 * page tracking through TAController.
 */
package com.pribevan.idongyang.view.info;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.pribevan.idongyang.custom_views.FullyGridLayoutManager;
import com.pribevan.idongyang.params.VoteDetailParms;
import com.pribevan.idongyang.params.VotesParams;
import com.pribevan.idongyang.result.VoteDetailResult;
import com.pribevan.idongyang.result.VotesResult;
import com.pribevan.idongyang.result.model.Contestantlist;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DividerGridItemDecoration;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ShopShareDialog;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.lang.ref.WeakReference;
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
 * The activity's fields are filled in stages: views in findViews, the list, adapter and dialogs in
 * initViews, and vote data in the network callbacks.
 */
public class ActionActivity extends BaseActivity {
    private ImageView top, buttom, vote_action, share_action, back;
    private WebView webView;
    private RecyclerView re_action;
    /**
     * The same list object is handed to MyAdapter in its constructor, so it must only be cleared
     * and refilled, never reassigned, or the grid would keep showing the old list.
     */
    private List<Contestantlist> conlist;
    /**
     * Starts as an empty object, so the share handlers have something to read before the detail
     * arrives; doVoteDetail's success callback replaces it with the server's vote.
     */
    private com.pribevan.idongyang.result.model.Votes vote = new com.pribevan.idongyang.result.model.Votes();
    private String voteId;
    private MyAdapter adapter;
    private IWXAPI mWeixinApi;
    private String mShareUrl;
    private ShopShareDialog mShareDialog;
    /**
     * Set by the share dialog buttons from string resources; shareWebToWeixin compares it against
     * the same resource to choose between a chat and the timeline.
     */
    private String mFromType;
    private QQShare mQQShare = null;
    /**
     * Left at the default type here, so the QQ cancel callback always shows its toast.
     */
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    private int mExtarFlag = 0x00;
    /**
     * Created in initViews; loadingdismiss closes it only while it is showing.
     */
    public Dialog mLoadingDialog;


    /**
     * Retrofit service for the detail request; the form fields come from CommonUtils.getPostMap
     * applied to a VoteDetailParms.
     */
    public interface VoteDetail {
        @FormUrlEncoded
        @POST("vote/VoteDetail")
        Call<VoteDetailResult> GetVoteDetail(@FieldMap Map<String, Object> params);

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.action);
        re_action = (RecyclerView) findViewById(R.id.recy_action);
        top = (ImageView) findViewById(R.id.image_action);
        buttom = (ImageView) findViewById(R.id.buttom_action);
        vote_action = (ImageView) findViewById(R.id.tou_action);
        share_action = (ImageView) findViewById(R.id.share_action);
        webView = (WebView) findViewById(R.id.web_action);
        back = (ImageView) findViewById(R.id.back_iv);
    }

    @Override
    public String getTAG() {
        // The tag is the activity's local class name and the package joined by a comma; onResume
        // builds the same string for its tracking map.
        String cls = getLocalClassName();
        String pak = getPackageName();
        String TAG = cls + "," + pak;
        return TAG;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // The id arrives as the "ActiveId" string extra and is used unchanged by both the detail
        // and vote requests.
        voteId = getIntent().getStringExtra("ActiveId");
        doVoteDetail();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The list must exist before MyAdapter is built, because the adapter keeps this exact list
        // object.
        conlist = new ArrayList<>();
        // Three columns per row, laid out vertically.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3);
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        re_action.setLayoutManager(manager);
        re_action.addItemDecoration(new DividerGridItemDecoration(mBaseActivity));
        adapter = new MyAdapter(this);
        re_action.setAdapter(adapter);
        // One dialog instance is reused for every share; share() re-attaches its button listeners
        // on each show.
        mShareDialog = new ShopShareDialog(mBaseActivity);
        mLoadingDialog = AnmiationDialog.createLoadingDialog(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vote_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voting needs a signed-in user; otherwise the login screen opens and no request
                // is sent.
                if (mBaseActivity.checkLogin()) {
                    doVotes();
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        share_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.show();
                // The animation is attached after show so the dialog's view is on screen when it
                // runs.
                mShareDialog.getView().setAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.share_animation));
                // Each click replaces the dialog buttons' listeners, because a view keeps only one
                // click listener.
                share();
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
    }

    private void share() {
        mShareDialog.getFriends_cycle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WeChat installed, only a toast is shown and the dialog closes.
                if (!BaseActivity.isWeixinAvilible(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                    mShareDialog.dismiss();
                } else {
                    // The timeline label makes shareWebToWeixin take its timeline branch.
                    mFromType = getResources().getString(R.string.weixin_circle);
                    shareWebToWeixin();
                    mShareDialog.dismiss();
                }

            }
        });
        mShareDialog.getWechat_friend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.isWeixinAvilible(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, getString(R.string.install_weixin), Toast
                            .LENGTH_SHORT).show();
                } else {
                    // The friends label selects the chat scene in shareWebToWeixin.
                    mFromType = getResources().getString(R.string.weixinfriends);
                    shareWebToWeixin();
                    mShareDialog.dismiss();
                }

            }
        });
        mShareDialog.getQQ_friends().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the QQ client installed, only a toast is shown and the dialog stays
                // open.
                if (!BaseActivity.isQQClientAvailable(mBaseActivity)) {
                    Toast.makeText(mBaseActivity, getString(R.string.install_qq), Toast
                            .LENGTH_SHORT).show();
                } else {
                    onQQShare();
                    mShareDialog.dismiss();
                }
            }
        });
    }

    /**
     * 微信分享
     */
    private void shareWebToWeixin() {
        // The API object is created and registered on every share, just before the request is
        // sent.
        mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        //    注册到微信
        mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        //    初始化WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // Link, title and description come from the current vote; before the detail loads, these
        // are whatever the empty Votes object returns.
        webpage.webpageUrl = vote.getShareurl();
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = vote.getName();
        msg.description = vote.getDiscrib();
        //    创建Bitmap对象，用于传输图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // The friends choice goes straight to a chat session; any other value of mFromType is
        // treated as a timeline share.
        if (mFromType.equals(getString(R.string.weixinfriends))) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWeixinApi.sendReq(req);

        } else {
            int wxSdkVersion = mWeixinApi.getWXAppSupportAPI();
            // The timeline request is sent only when the installed WeChat reports a supported API
            // value above this constant; otherwise only a toast appears.
            if (wxSdkVersion > 553779201) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWeixinApi.sendReq(req);
            } else {
                //提示微信版本较低
                Toast.makeText(mBaseActivity, "安装的微信版本过低，无法分享到朋友圈", Toast.LENGTH_SHORT).show();
            }
        }
        // Closes the loading dialog whether or not a request was sent.
        loadingdismiss();

    }

    private void onQQShare() {
        // A QQ token from QQAuth is required to build the QQShare object that doShareToQQ uses.
        QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mBaseActivity);
        mQQShare = new QQShare(mBaseActivity, mQQAuth.getQQToken());
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, vote.getName());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, vote.getShareurl());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, vote.getDiscrib());
        // QQ receives the vote's top picture URL as its image, plus the launcher resource id under
        // the local image key below.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, vote.getToppic());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R
                .string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, R.mipmap.ic_launcher);
        //分享类型
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        // Extra flags for the share, zero here.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        doShareToQQ(params);
        loadingdismiss();
    }

    /**
     * Starts shareToQQ on a new thread; the listener below reports success or cancel with toasts,
     * and errors are ignored.
     */
    private void doShareToQQ(final Bundle params) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                mQQShare.shareToQQ(mBaseActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        // No toast on cancel for image-type shares.
                        if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                            Toast.makeText(mBaseActivity, getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(mBaseActivity, getString(R.string.share_success), Toast
                                .LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(UiError uiError) {
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Safe to call when the dialog was never shown; the isShowing check makes it a no-op.
     */
    private void loadingdismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();//关闭dialog
        }
    }

    /**
     * Scales a bitmap to the screen width while keeping its aspect ratio. Example: a 1000×500
     * image gives ratio 2.0; on a 1080-pixel-wide screen the height is 1080 / 2.0 = 540, so the
     * result is 1080×540.
     */
    private Bitmap getBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Multiplying by 1.0 makes the division use floating point, so a 3:2 image gives 1.5
        // rather than 1.
        float num = (float) (width * 1.0 / height);
        WindowManager man = mBaseActivity.getWindowManager();
        int wScr = man.getDefaultDisplay().getWidth();
        float heig = wScr / num;
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, wScr, (int) heig);
        return resizeBmp;
    }

    /**
     * Fetches the vote detail and refreshes every view that depends on it; doVotes calls it again
     * after a vote so counts update.
     */
    public void doVoteDetail() {
        VoteDetail voteDetail = CommonUtils.
                buildRetrofit("https://app.vote-service.example:8080/zhebao/api/").
                create(VoteDetail.class);
        VoteDetailParms parms = new VoteDetailParms();
        // A user id of 0 means not signed in, so only the vote id is sent; otherwise the user id
        // (as text) and access token are added.
        if (MyApplication.mUserInfo.getUserid() != 0) {
            parms.setUserid(MyApplication.mUserInfo.getUserid() + "");
            parms.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            parms.setVoteid(voteId);
        } else {
            parms.setVoteid(voteId);
        }
        Call<VoteDetailResult> call = voteDetail.
                GetVoteDetail(

                        CommonUtils.getPostMap(parms));

        call.enqueue(new Callback<VoteDetailResult>() {
            @Override
            public void onResponse(Call<VoteDetailResult> call, Response<VoteDetailResult>
                    response) {
                // ResultHandler decides whether the body counts as success and dispatches to one
                // of the listener methods; network and server errors are left silent here.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler
                        .OnHandleListener<VoteDetailResult>() {
                    @Override
                    public void onSuccess(VoteDetailResult result) {
                        if (result != null) {
                            // Replaces the shared vote, so later shares use the loaded data.
                            vote = result.getVote();
                            if (vote != null) {
                                // Both banners are loaded as bitmaps so they can be rescaled to
                                // the screen width before being shown.
                                Glide.with(mBaseActivity).load(vote.getToppic()).asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource,
                                                                        GlideAnimation<? super
                                                                                Bitmap>
                                                                                glideAnimation) {
                                                top.setImageBitmap(getBitmap(resource));
                                            }
                                        });
                                Glide.with(mBaseActivity).load(vote.getBottompic()).asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource,
                                                                        GlideAnimation<? super
                                                                                Bitmap>
                                                                                glideAnimation) {
                                                buttom.setImageBitmap(getBitmap(resource));
                                            }
                                        });
                                // The HTML description is loaded only when present; JavaScript is
                                // enabled and a wide viewport with overview mode fits its images
                                // to the view width.
                                if (vote.getDetail() != null) {
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.getSettings().setSupportZoom(false);
                                    webView.setClickable(false);
                                    // With a null base URL, the HTML is rendered from the string
                                    // itself.
                                    webView.loadDataWithBaseURL(null, vote.getDetail(),
                                            "text/html", "UTF-8", null);
                                }
                                // Clearing and refilling the shared list, then notifying, is what
                                // makes the grid show the new contestants, including the selection
                                // state the server returns.
                                conlist.clear();
                                conlist.addAll(vote.getContestantlist());
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });

            }

            @Override
            public void onFailure(Call<VoteDetailResult> call, Throwable t) {
                // The message of a Throwable may be null; the try keeps a logging failure from
                // skipping the toast below.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast
                        .LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Grid adapter over the activity's conlist; it reaches the activity through a weak reference
     * and uses it only while it is still alive.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<Contestantlist> contestantlists;
        private WeakReference<ActionActivity> mReference;

        /**
         * Copies the inflater and the list reference from the activity once, at construction.
         */
        public MyAdapter(ActionActivity activity) {
            mReference = new WeakReference<>(activity);
            if (mReference != null) {
                //拿到Layoutinflater
                inflater = mReference.get().getLayoutInflater();
                //赋值
                contestantlists = mReference.get().conlist;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BodyViewHolder vh = null;

            // If the activity is gone, no holder is built and null is returned.
            ActionActivity activity = mReference.get();

            if (activity != null) {
                //填充布局
                View itemView = inflater.inflate(R.layout.layout_item, null);
                //初始化viewholder
                vh = new BodyViewHolder(itemView);
                vh.tv_name = (TextView) itemView.findViewById(R.id.tv_text);
                vh.tv_move = (TextView) itemView.findViewById(R.id.item_tv);
                vh.pic = (ImageView) itemView.findViewById(R.id.image_item_action);
                vh.iv_choose = (ImageView) itemView.findViewById(R.id.image_choose);
                vh.recy_action = (RelativeLayout) itemView.findViewById(R.id.re_action);
                vh.tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            }
            return vh;
        }


        //绑定控件的内容
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ActionActivity activity = mReference.get();

            if (activity != null) {
                BodyViewHolder bodyHolder = (BodyViewHolder) holder;
                //赋值
                bodyHolder.tv_name.setText(contestantlists.get(position).getTitle());
                // The vote count is shown after the label "票数：".
                bodyHolder.tv_num.setText("票数：" + contestantlists.get(position).getVotes());
                // Only contestants with display equal to 1 show their description; the else branch
                // is needed because holders are reused and may still be visible from an earlier
                // item.
                if (contestantlists.get(position).getDisplay() == 1) {
                    bodyHolder.tv_move.setVisibility(TextView.VISIBLE);
                    bodyHolder.tv_move.setText(contestantlists.get(position).getDiscrib());
                } else {
                    bodyHolder.tv_move.setVisibility(TextView.GONE);
                }
                Glide.with(activity).load(contestantlists.get(position).getPicurl())
                        .placeholder(R.mipmap.home_big_default)
                        .error(R.mipmap.home_big_default)
                        .centerCrop()
                        .into(bodyHolder.pic);
                // The check image's selected state mirrors the contestant's isSelect flag on every
                // bind.
                if (contestantlists.get(position).isSelect()) {
                    bodyHolder.iv_choose.setSelected(true);
                } else {
                    bodyHolder.iv_choose.setSelected(false);
                }
                // Tapping the row flips that contestant's selection and redraws the whole grid;
                // the position is the one captured at bind time.
                bodyHolder.recy_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contestantlists.get(position).setSelect(!contestantlists.get(position).isSelect());
                        adapter.notifyDataSetChanged();
                    }
                });
                // Tapping the picture opens the contestant page with its id passed as the "myId"
                // string extra.
                bodyHolder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ActionServiceActivity.class);
                        intent.putExtra("myId", String.valueOf(contestantlists.get(position).getContestantid()));
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows every refill done by doVoteDetail.
            return contestantlists.size();
        }

        //新建Viewholder类，对应每个列表项
        public class BodyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name, tv_move, tv_num;
            public ImageView iv_choose, pic;
            public RelativeLayout recy_action;

            public BodyViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Collects the selected contestants and posts them as one vote. Example: with ids 3 and 7
     * selected, the loop builds "3,7," and the trim gives "3,7". With nothing selected, no request
     * is sent and a prompt to pick contestants is shown.
     */
    public void doVotes() {
        Votes votes = CommonUtils.
                buildRetrofit("https://app.vote-service.example:8080/zhebao/api/").
                create(Votes.class);
        VotesParams parms = new VotesParams();
        String contestantIds = "";
        for (int i = 0; i < conlist.size(); i++) {
            if (conlist.get(i).isSelect()) {
                contestantIds += conlist.get(i).getContestantid() + ",";
            }
        }
        if (contestantIds.length() > 0) {
            // Drops the trailing comma the loop leaves after the last id.
            contestantIds = contestantIds.substring(0, contestantIds.length() - 1);
            parms.setContestantids(contestantIds);
            parms.setUserid(MyApplication.mUserInfo.getUserid() + "");
            // The region comes from a constant; user id and token come from the stored user info,
            // which the login check before this call makes available.
            parms.setRegion(Constants.REGION);
            parms.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            parms.setVoteid(voteId);

            Call<VotesResult> call = votes.
                    Getvotes(
                            CommonUtils.getPostMap(parms));

            call.enqueue(new Callback<VotesResult>() {
                @Override
                public void onResponse(Call<VotesResult> call, Response<VotesResult>
                        response) {

                    ResultHandler.Handle(getApplicationContext(), response.body(), new
                            ResultHandler.OnHandleListener<VotesResult>() {
                                @Override
                                public void onSuccess(VotesResult result) {
                                    if (result != null) {
                                        Toast.makeText(getApplication(), "剩余投票数：" + result.getRemainnum() + "",
                                                Toast.LENGTH_LONG).show();
                                        // A remaining count of 0 swaps the button to its voted
                                        // image and disables it, so no further votes can be sent
                                        // from this screen.
                                        if (result.getRemainnum() == 0) {
                                            vote_action.setImageResource(R.mipmap.btn_devoted);
                                            vote_action.setEnabled(false);
                                        }
                                        // Reloading the detail replaces conlist with fresh server
                                        // data, which refreshes vote counts and resets selection
                                        // to what the server returns.
                                        doVoteDetail();

                                    }

                                }

                                @Override
                                public void onNetError() {
                                }

                                @Override
                                public void onError(int code, String msg) {

                                }
                            });

                }

                @Override
                public void onFailure(Call<VotesResult> call, Throwable t) {
                    try {
                        Log.e("net", t.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast
                            .LENGTH_SHORT).show();

                }
            });
        } else {
            Toast.makeText(getApplication(), "请选择参选手", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Retrofit service for posting a vote; fields come from CommonUtils.getPostMap applied to a
     * VotesParams.
     */
    private interface Votes {
        @FormUrlEncoded
        @POST("vote/Vote")
        Call<VotesResult> Getvotes(@FieldMap Map<String, Object> params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same tag string as getTAG, sent under the "NewsId" key.
        String cls = getLocalClassName();
        String pak = getPackageName();
        String TAG = cls + "," + pak;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", TAG);
        // The page name is the tag of the activity below this one in the application's stack,
        // which must be a BaseActivity for the cast to hold.
        String pagName = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        // Starts page tracking on each resume; onPause stops it, so the two calls always come in
        // pairs.
        TAController.pageStartRecord(pagName, null, map, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record started in onResume.
        TAController.pageStopRecord();
    }

}
