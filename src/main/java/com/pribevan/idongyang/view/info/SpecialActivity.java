/*
 * Shows one news special as a pull-to-refresh list: the special's news items, then a row with a
 * load-more button and share buttons, then user comments, with an input bar at the bottom for
 * posting comments and replies. Retrofit calls fill mNewsList and mCommentList. A news refresh
 * chains into a comment refresh, and each finished load calls doUpdate, which rebuilds
 * mContentList, the same list instance the adapter renders. Page numbers are advanced before a
 * next-page load and rolled back when it fails. Read news and liked comments are recorded in local
 * tables and reapplied as flags on each reload or rebuild, and the share row sends the special's
 * link to WeChat, QQ or Weibo.
 */
package com.pribevan.idongyang.view.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.db.CommentList;
import com.pribevan.idongyang.db.InfoList;
import com.pribevan.idongyang.params.GetSpecialCommentParam;
import com.pribevan.idongyang.params.GetSpecialNewsParam;
import com.pribevan.idongyang.params.LikeCommentParam;
import com.pribevan.idongyang.params.ReplyCommentParam;
import com.pribevan.idongyang.params.SendCommentParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.GetNewsDetailResult;
import com.pribevan.idongyang.result.GetSpecialCommentResult;
import com.pribevan.idongyang.result.GetSpecialNewsResult;
import com.pribevan.idongyang.result.SpecialCommentResult;
import com.pribevan.idongyang.result.SpecialReplyResult;
import com.pribevan.idongyang.result.model.NewsInfo;
import com.pribevan.idongyang.result.model.ShareContentVo;
import com.pribevan.idongyang.result.model.SpecialCommentInfo;
import com.pribevan.idongyang.result.model.SpecialCommentReply;
import com.pribevan.idongyang.result.model.SpecialItem;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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
 * Implements IWeiboHandler.Response so that Weibo share results passed to handleWeiboResponse
 * arrive in onResponse. The activity owns all list and paging state; the nested ContentAdapter
 * reads it through a weak reference and calls back into the private request methods.
 */
public class SpecialActivity extends BaseActivity implements IWeiboHandler.Response{

    private ImageView mBack;
    private AnimPtrFrameLayout mPtr;
    private RecyclerView mContentRV;
    private LinearLayout mLoadFailLL;
    private TextView mRefresh;
    private EditText mComment;
    private TextView mName;
    private TextView mSend;

    private LinearLayoutManager mContentManager;
    private ContentAdapter mContentAdapter;

    /**
     * Flattened rows the adapter displays, rebuilt by doUpdate from mNewsList and mCommentList. It
     * is cleared and refilled, never reassigned, because the adapter holds this exact instance.
     */
    private List<SpecialItem> mContentList;
    /**
     * News of the special in display order; after a refresh that finds a pinned item, that item is
     * at index 0.
     */
    private List<NewsInfo> mNewsList;
    /**
     * Comments loaded so far, page after page, each carrying its own reply list.
     */
    private List<SpecialCommentInfo> mCommentList;

    /**
     * Numbers of the last requested pages. They are incremented before a next-page load and
     * decremented when that load fails, so the same page is asked for again next time; a
     * successful refresh resets them to 1.
     */
    private int mNewsPage = 1;
    private int mCommentPage = 1;
    /**
     * The have-more flags mirror the server's 0/1 flags. The loading flags stop a second next-page
     * request from starting while one is in flight.
     */
    private boolean mNewsHaveMore;
    private boolean mNewsIsLoading;
    private boolean mCommentHaveMore;
    private boolean mCommentIsLoading;

    /**
     * Every Retrofit call started here, kept so that onDestroy can cancel them; entries are never
     * removed.
     */
    private List<Call> mTasks;
    private Toast mToast;
    private TextView mToastTV;

    /**
     * Visible window height minus 74dp, recomputed on each global layout and used as the toast's
     * offset from the bottom.
     */
    private int mHeight;
    private int mCommentId;
    /**
     * True when the last refresh found a news item with top value 2. That item then fills row 0
     * itself; otherwise row 0 is an empty header, which shifts every news row's adapter position
     * by one.
     */
    private boolean mHaveTop;
    /** 微信api */
    private IWXAPI mWeixinApi;
    /**
     * Label of the chosen WeChat target, compared in shareWebToWeixin to choose between a chat and
     * the timeline.
     */
    private String mFromType;
    public Dialog mLoadingDialog;
    private Animation loadMoreAnim;
    private ImageView img_load_more;
    private LinearLayout animation_lay;


    private boolean isInstalledWeibo;// 微博是否安装
    private int supportApiLevel;// 微博支持版本
    private IWeiboShareAPI mWeiboShareAPI = null;
    private QQShare mQQShare = null;
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;// 分享类型(图片或网页)
    /**
     * Passed as SHARE_TO_QQ_EXT_INT in every QQ share bundle; it stays 0 here.
     */
    private int mExtarFlag = 0x00;
    /**
     * Content shared by all three share paths. The link is set in findViews; the title and
     * description are set when the pinned news row is bound.
     */
    private ShareContentVo sharecontent;
    private Tencent tencent;
    private QQAuth mQQAuth;

    /**
     * 初始化控件
     * @param savedInstanceState
     */
    @Override
    protected void findViews(Bundle savedInstanceState) {
        // The layout has to be set before the lookups below, otherwise every findViewById returns
        // null.
        super.findViews(savedInstanceState);
        setContentView(R.layout.special_layout);
        mBack = (ImageView) findViewById(R.id.back_iv);
        mPtr = (AnimPtrFrameLayout) findViewById(R.id.ptr_fl);
        mContentRV = (RecyclerView) findViewById(R.id.content_rv);
        mLoadFailLL = (LinearLayout) findViewById(R.id.load_fail_ll);
        mRefresh = (TextView) findViewById(R.id.refresh_tv);
        mComment = (EditText) findViewById(R.id.comment_et);
        mName = (TextView) findViewById(R.id.name_tv);
        mSend = (TextView) findViewById(R.id.send_btn);
        //新浪微博的
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The app registers with the Weibo client before sendRequest or handleWeiboResponse are
        // used on this instance.
        mWeiboShareAPI.registerApp();
        sharecontent = new ShareContentVo();
        // Only a recreated activity, with non-null savedInstanceState, checks its starting intent
        // for a Weibo response; a fresh start skips this.
        if (null != savedInstanceState) {
            // 接收微客户端博请求的数据。
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // The share link embeds the special's id from the 'id' extra, the same extra that every
        // request below sends as the special id.
        sharecontent.setLink("https://share.app.example:8080/zhebao/getNewsSpecailHtml?special="+this.getIntent().getStringExtra("id")+"&region=1");
        // Both values are read once here; the Weibo share button checks installation again when it
        // is clicked and does not use isInstalledWeibo.
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Results that come back to this already running activity arrive as a new intent, which
        // handleWeiboResponse routes to onResponse.
        super.onNewIntent(intent);
        // 接收微客户端博请求的数据。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }




    /**
     * 初始化数据
     */
    @Override
    protected void initViews() {
        super.initViews();
        // The lists have to exist before ContentAdapter is built, because its constructor copies
        // the mContentList reference; creating them later would leave the adapter holding null.
        mContentList = new ArrayList<>();
        mNewsList = new ArrayList<>();
        mCommentList = new ArrayList<>();
        mTasks = new ArrayList<>();
        mLoadingDialog = AnmiationDialog.createLoadingDialog(this);
        mContentManager = new LinearLayoutManager(mBaseActivity);
        mContentRV.setLayoutManager(mContentManager);
        mContentAdapter = new ContentAdapter(this);
        mContentRV.setAdapter(mContentAdapter);

        // A custom toast whose text view spans the display width. Its gravity starts at the top,
        // but the global layout listener in addListeners moves it to an offset from the bottom.
        mToast = new Toast(mBaseActivity);
        View toast = mBaseActivity.getLayoutInflater().inflate(R.layout.toast_xml, null, false);
        mToastTV = (TextView) toast.findViewById(R.id.toast_tv);
        mToastTV.getLayoutParams().width = Settings.DISPLAY_WIDTH;
        mToast.setView(toast);
        mToast.setGravity(Gravity.TOP, 0, 0);
    }

    /**
     * 添加事件
     */
    @Override
    protected void addListeners() {
        super.addListeners();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A pull can only start when the RecyclerView is scrolled to its top. The pull reloads
        // news from page 1, and that reload then reloads comments.
        mPtr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mContentRV, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                doGetSpecialNews(true);
            }
        });
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Endless scrolling for comments: it fires when the last adapter row is visible
                // during a downward scroll, more comments exist and none are loading. The page is
                // advanced first, and doGetComment rolls it back if the load fails.
                if (mContentManager.findLastVisibleItemPosition() == mContentManager.getItemCount() - 1 && dy > 0 && mCommentHaveMore && !mCommentIsLoading) {
                    mCommentPage++;
                    doGetComment(false);
                }
            }
        });
        mContentAdapter.setOnItemClickListener(new ContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions include row 0. Without a pinned item, row 0 is an empty
                // header, so position 1 maps to mNewsList[0]. With a pinned item, row 0 is
                // mNewsList[0] itself and no shift is needed.
                if (!mHaveTop) {//表头占第一行
                    position--;
                }
                Intent intent = new Intent(mBaseActivity, InfoDetailActivity.class);
                intent.putExtra("newid", "" + mNewsList.get(position).getNewid());
                intent.putExtra("news_type",(mNewsList.get(position).getTag()));
                startActivity(intent);
                // Opening an unread item records it in info_list with type 1, the same key that
                // doGetSpecialNews queries, so the grey read colour survives the next reload.
                if (!mNewsList.get(position).isRead()) {
                    MyApplication.mDB.insert("info_list", new InfoList.Builder()
                            .infoid(mNewsList.get(position).getNewid())
                            .type(1)
                            .build());
                    mNewsList.get(position).setRead(true);
                    mContentAdapter.notifyDataSetChanged();
                }
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a failure handler enables it again, so repeated
                // taps do not queue duplicate refreshes.
                doGetSpecialNews(true);
                mRefresh.setEnabled(false);
            }
        });
        // Registering a listener makes the failure overlay clickable, so taps on it are consumed
        // and do not reach the list underneath.
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        final View view = mBaseActivity.findViewById(android.R.id.content);
        // Runs on every layout pass, including when the soft keyboard resizes the window. Example:
        // a visible frame from 60 to 1920 px, with 74dp converting to 222 px, gives mHeight 1638,
        // so the toast sits 1638 px above the bottom edge.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                mHeight = r.bottom - r.top - DensityUtils.dp2px(mBaseActivity, 74);
                mToast.setGravity(Gravity.BOTTOM, 0, mHeight);
            }
        });
        mComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The send button appears the first time the input gains focus; losing focus does
                // not hide it again.
                if (hasFocus) {
                    mSend.setVisibility(View.VISIBLE);
                }
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a prompt. An empty mName means there is no reply target,
                // so a new top-level comment is posted; otherwise the text is sent as a reply to
                // mCommentId.
                if (mComment.getText().toString().length() == 0) {
                    Toast.makeText(SpecialActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
                } else {
                    if (mName.getText().toString().length() == 0) {
                        doComment();
                    } else {
                        doReplyComment(mCommentId);
                    }
                }
            }
        });
    }

    /**
     * 初始化请求
     */
    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // The first screen load is a full refresh: news page 1, then comments page 1.
        doGetSpecialNews(true);
    }

    @Override
    public String getTAG() {
        // Identifies this page as 'localClassName,packageName'; onResume builds the same string
        // for its own map.
        String name = this.getLocalClassName();
        String packname = this.getPackageName();
       return name+","+packname;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every call this activity has started, finished ones included, since mTasks is
        // never pruned.
        for (Call temp : mTasks) {
            temp.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A delete key press on an already empty input clears the '@name:' prefix, which turns the
        // next send back into a new comment.
        if (keyCode == KeyEvent.KEYCODE_DEL && mComment.getText().toString().length() == 0) {
            mName.setText("");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the rows in a fixed order: a header row only when there is no pinned item, one
     * type-0 row per news item, one type-2 row when more news exists or type 3 otherwise, then one
     * type-1 row per comment. Example: no pinned item, 3 news, more news available and 2 comments
     * give 7 rows.
     */
    private void doUpdate() {
        mContentList.clear();
        if (!mHaveTop) {//没有置顶新闻时第一行只作表头
            mContentList.add(new SpecialItem());
        }
        for (NewsInfo temp : mNewsList) {
            SpecialItem item = new SpecialItem();
            item.setType(0);
            item.setNews(temp);
            mContentList.add(item);
        }
        if (mNewsHaveMore) {
            SpecialItem item = new SpecialItem();
            item.setType(2);
            mContentList.add(item);
        } else {
            SpecialItem item = new SpecialItem();
            item.setType(3);
            mContentList.add(item);
        }
        // Like state is looked up again on every rebuild: each comment id and each reply id is
        // checked in comment_list, where doLikeComment records successful likes.
        for (SpecialCommentInfo temp : mCommentList) {
            Cursor cursor = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?", "" + temp.getId());
            if (cursor.moveToNext()) {
                temp.setPraise(true);
            } else {
                temp.setPraise(false);
            }
            cursor.close();
            for (SpecialCommentReply reply : temp.getReplaylist()) {
                Cursor c = MyApplication.mDB.query("SELECT * FROM comment_list WHERE commentid=?", "" + reply.getId());
                if (c.moveToNext()) {
                    reply.setPraise(true);
                } else {
                    reply.setPraise(false);
                }
                c.close();
            }
            SpecialItem item = new SpecialItem();
            item.setType(1);
            item.setComment(temp);
            mContentList.add(item);
        }
        // A full refresh is used because row positions can shift whenever either list changes.
        mContentAdapter.notifyDataSetChanged();
    }
    /**
     * 关于微博的回调处理
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Turns the Weibo result code into a toast; a null response or any other code shows
        // nothing.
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

    /**
     * Loads page 1 when refresh is true, otherwise page mNewsPage, which the caller has already
     * advanced. A successful refresh replaces the list and then chains into doGetComment(true); a
     * next page only appends and rebuilds the rows.
     */
    private void doGetSpecialNews(final boolean refresh) {
        mNewsIsLoading = true;
        // A new Retrofit service is built for each request; the relative POST path comes from the
        // interface annotation.
        GetSpecialNews getSpecialNews = CommonUtils.buildRetrofit("https://api.app.example:8080/zhebao/api/").create(GetSpecialNews.class);
        GetSpecialNewsParam param = new GetSpecialNewsParam();
        param.setPage(""+(refresh ? 1 : mNewsPage));
        param.setSpecialid(this.getIntent().getStringExtra("id"));
        Call<GetSpecialNewsResult> call = getSpecialNews.getSpecialNews(CommonUtils.getPostMap(param));
        // Tracked so that onDestroy can cancel it.
        mTasks.add(call);
        call.enqueue(new Callback<GetSpecialNewsResult>() {
            @Override
            public void onResponse(Call<GetSpecialNewsResult> call, Response<GetSpecialNewsResult> response) {
                // Any HTTP response hides the failure overlay, before the body has been checked.
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetSpecialNewsResult>() {
                    @Override
                    public void onSuccess(GetSpecialNewsResult result) {
                        if (refresh) {
                            if (mNewsList.size() > 0 && result.getNewlist().size() > 0) {
                                // New items are counted by the id difference of the first entries,
                                // taken as received and before any reordering. Example: a first id
                                // of 125 against a current first id of 120 shows 5 updated; 0 or
                                // less shows the no-update text. If either list is empty the text
                                // is cleared, so no toast appears.
                                int count = result.getNewlist().get(0).getNewid() - mNewsList.get(0).getNewid();
                                if (count > 0) {
                                    mToastTV.setText("已为您更新" + count + "条数据");
                                } else {
                                    mToastTV.setText("请休息会，暂无更新");
                                }
                            } else {
                                mToastTV.setText("");
                            }
                            // A refresh resets the list and the paging and keeps only the toast
                            // text computed above.
                            mNewsList.clear();
                            mNewsHaveMore = false;
                            mNewsPage = 1;
                        }
                        List<NewsInfo> list = result.getNewlist();
                        // Only a refresh looks for a pinned item. The first entry with top value 2
                        // is moved to the front and mHaveTop is set; later pages never change
                        // mHaveTop.
                        if (refresh) {
                            mHaveTop = false;
                            NewsInfo info = null;
                            for (NewsInfo temp : list) {
                                if (temp.getTop() == 2) {
                                    info = temp;
                                    mHaveTop = true;
                                    break;
                                }
                            }
                            if (mHaveTop) {
                                list.remove(info);
                                list.add(0, info);
                            }
                        }
                        mNewsList.addAll(list);
                        // Values other than 0 and 1 keep the previous have-more state.
                        if (result.getNewshavemore() == 0) {
                            mNewsHaveMore = false;
                        } else if (result.getNewshavemore() == 1) {
                            mNewsHaveMore = true;
                        }

                        // Read flags are derived again for every item, not just the new page, from
                        // info_list rows with type 1.
                        for (NewsInfo temp : mNewsList) {
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM info_list WHERE infoid=? and type=?", "" + temp.getNewid(), "1");
                            if (cursor.moveToNext()) {
                                temp.setRead(true);
                            } else {
                                temp.setRead(false);
                            }
                            cursor.close();
                        }
                    }

                    @Override
                    public void onNetError() {
                        // A failed next page undoes the caller's increment, so the same page is
                        // requested again next time.
                        if (!refresh) {
                            mNewsPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!refresh) {
                            mNewsPage--;
                        }
                    }
                });
                // Cleared before the next step so that the footer and the load-more button see a
                // finished state. A refresh leaves the row rebuild to doGetComment, which calls
                // doUpdate itself; a next page rebuilds now.
                mNewsIsLoading = false;
                if (refresh) {
                    doGetComment(true);
                } else {
                    doUpdate();
                }
                // The update toast is shown only for refreshes, and only when the label is not
                // empty.
                if (refresh && mToastTV.getText().toString().length() > 0) {
                    mToast.show();
                }
            }

            @Override
            public void onFailure(Call<GetSpecialNewsResult> call, Throwable t) {
                // The pull animation is stopped here because a failed refresh never reaches
                // doGetComment, which otherwise ends it.
                mPtr.refreshComplete();
                if (!refresh) {
                    mNewsPage--;
                }
                mNewsIsLoading = false;
                doUpdate();
                if (refresh) {
                    // A failed refresh shows the retry overlay and enables the retry button again
                    // after its click handler disabled it.
                    mLoadFailLL.setVisibility(View.VISIBLE);
                    mRefresh.setEnabled(true);
                }
                // The log call is guarded because getMessage may return null.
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
     * Loads the special's comments, page 1 on refresh or mCommentPage otherwise. The special id
     * goes in the newid field with type "2", the same pair that doComment and doReplyComment send.
     */
    private void doGetComment(final boolean refresh) {
        mCommentIsLoading = true;
        GetComment getComment = CommonUtils.buildRetrofit("https://api.app.example:8080/zhebao/api/").create(GetComment.class);
        GetSpecialCommentParam param = new GetSpecialCommentParam();
        param.setNewid(this.getIntent().getStringExtra("id"));
        param.setType("2");
        param.setPage(""+(refresh ? 1 : mCommentPage));
        Call<GetSpecialCommentResult> call = getComment.getComment(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<GetSpecialCommentResult>() {
            @Override
            public void onResponse(Call<GetSpecialCommentResult> call, Response<GetSpecialCommentResult> response) {
                // Ends the pull-to-refresh animation for the whole refresh chain started in
                // doGetSpecialNews.
                mPtr.refreshComplete();
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetSpecialCommentResult>() {
                    @Override
                    public void onSuccess(GetSpecialCommentResult result) {
                        // On refresh, the old comments and the paging are reset and the rows
                        // rebuilt before the new page is added; the rebuild after the handler then
                        // shows the new comments.
                        if (refresh) {
                            mCommentList.clear();
                            mCommentHaveMore = false;
                            mCommentPage = 1;
                            doUpdate();
                        }
                        mCommentList.addAll(result.getCommentlist());
                        if (result.getHavemore() == 0) {
                            mCommentHaveMore = false;
                        } else if (result.getHavemore() == 1) {
                            mCommentHaveMore = true;
                        }
                    }

                    @Override
                    public void onNetError() {
                        if (!refresh) {
                            mCommentPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!refresh) {
                            mCommentPage--;
                        }
                    }
                });
                // Rows are rebuilt after every response, so the news part of a refresh appears
                // even when the comment request reports an error.
                mCommentIsLoading = false;
                doUpdate();
            }

            @Override
            public void onFailure(Call<GetSpecialCommentResult> call, Throwable t) {
                mPtr.refreshComplete();
                if (!refresh) {
                    mCommentPage--;
                }
                mCommentIsLoading = false;
                doUpdate();
                if (refresh) {
                    mLoadFailLL.setVisibility(View.VISIBLE);
                    mRefresh.setEnabled(true);
                }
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
     * position indexes mContentList, which matches the adapter position for every real row.
     * subPosition is an index into that comment's reply list, or -1 to like the comment itself.
     * Guests, with user id 0, send an empty userid and no access token.
     */
    private void doLikeComment(final int position, final int subPosition) {
        LikeComment likeComment = CommonUtils.buildRetrofit("https://api.app.example:8080/zhebao/api/").create(LikeComment.class);
        LikeCommentParam param = new LikeCommentParam();
        String id;
        if (subPosition != -1) {
            id = "" + mContentList.get(position).getComment().getReplaylist().get(subPosition).getId();
        } else {
            id = "" + mContentList.get(position).getComment().getId();
        }
        param.setCommentid(id);
        if(MyApplication.mUserInfo.getUserid()!=0){
            param.setUserid("" + MyApplication.mUserInfo.getUserid());
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        }else{
            param.setUserid("");
        }
        Call<BaseResult> call = likeComment.likeComment(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // A successful like is recorded in comment_list, the table doUpdate reads
                        // for praise flags, and the count is raised by one locally without a
                        // reload.
                        if (subPosition != -1) {
                            MyApplication.mDB.insert("comment_list", new CommentList.Builder()
                                    .commentid(mContentList.get(position).getComment().getReplaylist().get(subPosition).getId())
                                    .build());
                            mContentList.get(position).getComment().getReplaylist().get(subPosition).setLikecount(mContentList.get(position).getComment().getReplaylist().get(subPosition).getLikecount() + 1);
                        } else {
                            MyApplication.mDB.insert("comment_list", new CommentList.Builder()
                                    .commentid(mContentList.get(position).getComment().getId())
                                    .build());
                            mContentList.get(position).getComment().setLikecount(mContentList.get(position).getComment().getLikecount() + 1);
                        }
                        // The rebuild reads comment_list again, so the liked item's thumb turns
                        // orange.
                        doUpdate();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Error code 11 clears the stored user info; other errors are ignored.
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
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

    /**
     * Posts the input text as a new comment on the special, with the same userid and token rules
     * as doLikeComment. The response carries a comment list that replaces the loaded one, so
     * comment paging restarts at page 1 from that result.
     */
    private void doComment() {
        Comment comment = CommonUtils.buildRetrofit("https://api.app.example:8080/zhebao/api/").create(Comment.class);
        SendCommentParam param = new SendCommentParam();
        if(MyApplication.mUserInfo.getUserid()!=0){
            param.setUserid("" + MyApplication.mUserInfo.getUserid());
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        }else{
            param.setUserid("");
        }
        param.setNewid(this.getIntent().getStringExtra("id"));
        param.setType("2");
        param.setContent(mComment.getText().toString());
        Call<SpecialCommentResult> call = comment.comment(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<SpecialCommentResult>() {
            @Override
            public void onResponse(Call<SpecialCommentResult> call, Response<SpecialCommentResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<SpecialCommentResult>() {
                    @Override
                    public void onSuccess(SpecialCommentResult result) {
                        // Clearing mName drops any reply target, and clearing the input readies it
                        // for the next message.
                        mName.setText("");
                        mComment.setText("");
                        mCommentList.clear();
                        mCommentList.addAll(result.getCommentlist());
                        mCommentPage = 1;
                        if (result.getHavemore() == 0) {
                            mCommentHaveMore = false;
                        } else if (result.getHavemore() == 1) {
                            mCommentHaveMore = true;
                        }
                        doUpdate();
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden through the window token of the view that
                        // currently has focus.
                        imm.hideSoftInputFromWindow(mBaseActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // As in doLikeComment, code 11 clears the stored user info.
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<SpecialCommentResult> call, Throwable t) {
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
     * Sends the input as a reply to commentid. The server answers with that comment including its
     * replies, which replaces the matching entry at the same index, so the other comments keep
     * their places; if no loaded comment has that id, the list is left unchanged.
     */
    private void doReplyComment(final int commentid) {
        ReplyComment replyComment = CommonUtils.buildRetrofit("https://api.app.example:8080/zhebao/api/").create(ReplyComment.class);
        ReplyCommentParam param = new ReplyCommentParam();
        if(MyApplication.mUserInfo.getUserid()!=0){
            param.setUserid("" + MyApplication.mUserInfo.getUserid());
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        }else{
            param.setUserid("");
        }
        param.setCommentid("" + commentid);
        param.setType("2");
        param.setNewsid(this.getIntent().getStringExtra("id"));
        param.setContent(mComment.getText().toString());
        Call<SpecialReplyResult> call = replyComment.replyComment(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<SpecialReplyResult>() {
            @Override
            public void onResponse(Call<SpecialReplyResult> call, Response<SpecialReplyResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<SpecialReplyResult>() {
                    @Override
                    public void onSuccess(SpecialReplyResult result) {
                        mName.setText("");
                        mComment.setText("");
                        for (int i = 0; i < mCommentList.size(); i++) {
                            SpecialCommentInfo info = mCommentList.get(i);
                            if (info.getId() == commentid) {
                                // Removing and then inserting at index i keeps the comment's
                                // position in the list.
                                mCommentList.remove(i);
                                mCommentList.add(i, result.getComment());
                                break;
                            }
                        }
                        doUpdate();

                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mBaseActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<SpecialReplyResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initShareInfo(GetNewsDetailResult result) {
        ShareContentVo share = new ShareContentVo();
        setShareInfo(share);
    }

    /**
     * Renders the shared mContentList as top, news, footer, comment and load-more/share rows. It
     * holds the activity weakly and skips creating and binding views once the activity has been
     * collected; row clicks call back into the activity's private members.
     */
    private static class ContentAdapter extends RecyclerView.Adapter {
        /**
         * View type ids; the negative ones only need to be distinct from the others.
         */
        private final int POSITION_TOP = 1;
        private final int POSITION_SINGLE = 2;
        private final int POSITION_MULTI = 3;
        private final int POSITION_FOOT = -1;
        private final int POSITION_COMMENT = 4;
        private final int POSITION_LOADMORE = -2;
        private final int POSITION_SHARE = 5;

        private final WeakReference<SpecialActivity> mReference;
        private List<SpecialItem> mList;
        private LayoutInflater mInflater;
        private OnItemClickListener mListener;

        private interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        /**
         * Starts with an empty list and then adopts the activity's mContentList, so the clear and
         * add calls in doUpdate show up after notifyDataSetChanged.
         */
        private ContentAdapter(SpecialActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
                mList = mReference.get().mContentList;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is always the top row, and a position equal to mList.size() is the extra
            // footer added by getItemCount. Otherwise the row type decides: 1 is a comment, 2 or 3
            // the load-more/share row, and anything else is news, shown with a single picture when
            // it has 1 or 2 pictures and with the three-picture layout when it has none or 3 or
            // more. Example: 2 pictures give POSITION_SINGLE; 3 give POSITION_MULTI.
            return position == 0 ? POSITION_TOP : position == mList.size() ? POSITION_FOOT : mList.get(position).getType() == 1 ? POSITION_COMMENT : mList.get(position).getType() == 2 ? POSITION_LOADMORE: mList.get(position).getType() == 3 ?POSITION_LOADMORE: mList.get(position).getNews().getPiclist() != null && mList.get(position).getNews().getPiclist().size() > 0 && mList.get(position).getNews().getPiclist().size() < 3 ? POSITION_SINGLE : POSITION_MULTI;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final SpecialActivity activity = mReference.get();
            if (activity != null) {
                if (viewType == POSITION_TOP) {
                    View view = mInflater.inflate(R.layout.special_top_item, parent, false);
                    TopViewHolder holder = new TopViewHolder(view);
                    holder.mPic = (ImageView) view.findViewById(R.id.pic_iv);
                    holder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    holder.mCount = (TextView) view.findViewById(R.id.count_tv);
                    return holder;
                } else if (viewType == POSITION_SINGLE) {
                    View view = mInflater.inflate(R.layout.home_content_single_pic_item, parent, false);
                    SingleViewHolder holder = new SingleViewHolder(view);
                    holder.mPic = (ImageView) view.findViewById(R.id.pic_iv);
                    holder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    holder.mTag = (TextView) view.findViewById(R.id.tag_tv);
                    holder.mTime = (TextView) view.findViewById(R.id.time_tv);
                    holder.mComment = (TextView) view.findViewById(R.id.comment_tv);
                    holder.mWatch = (TextView) view.findViewById(R.id.watch_tv);
                    return holder;
                } else if (viewType == POSITION_MULTI) {
                    View view = mInflater.inflate(R.layout.home_content_multi_pic_item, parent, false);
                    MultiViewHolder holder = new MultiViewHolder(view);
                    holder.mOne = (ImageView) view.findViewById(R.id.pic_one_iv);
                    holder.mTwo = (ImageView) view.findViewById(R.id.pic_two_iv);
                    holder.mThree = (ImageView) view.findViewById(R.id.pic_three_iv);
                    holder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    holder.mTag = (TextView) view.findViewById(R.id.tag_tv);
                    holder.mLL = (LinearLayout) view.findViewById(R.id.pic_ll);
                    holder.mTime = (TextView) view.findViewById(R.id.time_tv);
                    holder.mComment = (TextView) view.findViewById(R.id.comment_tv);
                    holder.mWatch = (TextView) view.findViewById(R.id.watch_tv);


                    // Three equal 4:3 thumbnails share the display width minus 23.5dp. Example: if
                    // that difference is 1020 px, each image is 340 by 255.
                    double width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(activity, 23.5f)) / 3;
                    double height = width / 4 * 3;
                    holder.mOne.getLayoutParams().width = (int) width;
                    holder.mOne.getLayoutParams().height = (int) height;
                    holder.mTwo.getLayoutParams().width = (int) width;
                    holder.mTwo.getLayoutParams().height = (int) height;
                    holder.mThree.getLayoutParams().width = (int) width;
                    holder.mThree.getLayoutParams().height = (int) height;
                    return holder;
                } else if (viewType == POSITION_FOOT) {
                    View view = mInflater.inflate(R.layout.load_view, parent, false);
                    FootViewHolder holder = new FootViewHolder(view);
                    holder.mIcon = (ImageView) view.findViewById(R.id.icon_iv);
                    holder.mTv = (TextView) view.findViewById(R.id.tv);
                    return holder;
                } else if (viewType == POSITION_COMMENT) {
                    View view = mInflater.inflate(R.layout.special_comment_item, parent, false);
                    CommentViewHolder holder = new CommentViewHolder(view);
                    holder.mIcon = (ImageView) view.findViewById(R.id.icon_iv);
                    holder.mThumb = (ImageView) view.findViewById(R.id.thumb_iv);
                    holder.mName = (TextView) view.findViewById(R.id.name_tv);
                    holder.mCount = (TextView) view.findViewById(R.id.count_tv);
                    holder.mContent = (TextView) view.findViewById(R.id.content_tv);
                    holder.mTime = (TextView) view.findViewById(R.id.time_tv);
                    holder.mPraiseLL = (LinearLayout) view.findViewById(R.id.praise_ll);
                    holder.mCommentLL = (LinearLayout) view.findViewById(R.id.comment_container_ll);
                    return holder;
                } else if (viewType == POSITION_LOADMORE) {
                    View view = mInflater.inflate(R.layout.special_news_loadmore, parent, false);
                    LoadMoreViewHolder holder = new LoadMoreViewHolder(view);
                    holder.mWeixin=(LinearLayout)view.findViewById(R.id.share_weixin_circle);
                    holder.mWeixinF=(LinearLayout)view.findViewById(R.id.share_weixinfriends);
                    holder.mQQ=(LinearLayout)view.findViewById(R.id.share_qq);
                    holder.mWeibo=(LinearLayout)view.findViewById(R.id.share_weibo);
                    holder.tv_more=(TextView)view.findViewById(R.id.tv_more);

                    return holder;
                }
            }
            // Reached when the activity is gone or the view type matched none of the branches.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SpecialActivity activity = mReference.get();
            if (activity != null) {
                if (holder instanceof TopViewHolder) {
                    TopViewHolder topViewHolder = (TopViewHolder) holder;
                    // With a pinned item, row 0 is that news. It gets the picture and the title
                    // and supplies the title and description later used by every share. The count
                    // leaves it out, so 6 loaded news show '(5)'; without a pinned item the count
                    // is the full size.
                    if (activity.mHaveTop) {
                        topViewHolder.mPic.setVisibility(View.VISIBLE);
                        topViewHolder.mTitle.setVisibility(View.VISIBLE);
                        // Glide loads are skipped once the activity is finishing.
                        if (!activity.isFinishing() && mList.get(position).getNews().getPiclist() != null && mList.get(position).getNews().getPiclist().size() > 0) {
                            Glide.with(activity).load(mList.get(position).getNews().getPiclist().get(0)).centerCrop().placeholder(R.mipmap.special_big_default).error(R.mipmap.special_big_default).into(topViewHolder.mPic);
                        }
                        topViewHolder.mTitle.setText(mList.get(position).getNews().getTitle());
                        activity.sharecontent.setTitle(mList.get(position).getNews().getTitle());
                        activity.sharecontent.setDescription(mList.get(position).getNews().getTitle());
                        topViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onItemClick(v, position);
                                }
                            }
                        });
                        topViewHolder.mCount.setText("(" + (activity.mNewsList.size() - 1) + ")");
                    } else {
                        topViewHolder.mPic.setVisibility(View.GONE);
                        topViewHolder.mTitle.setVisibility(View.GONE);
                        topViewHolder.mCount.setText("(" + activity.mNewsList.size() + ")");
                    }

                    // The header-only row has no news, so the read colour is set only when news is
                    // present.
                    if(mList.get(position).getNews()!=null){
                        if (mList.get(position).getNews().isRead()) {
                            topViewHolder.mTitle.setTextColor(Color.parseColor("#85868a"));
                        } else {
                            topViewHolder.mTitle.setTextColor(Color.parseColor("#454545"));
                        }
                    }

                } else if (holder instanceof SingleViewHolder) {
                    SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
                    if (!activity.isFinishing()) {
                        // The single-picture layout loads only the first picture; the comment
                        // count is filled in but hidden.
                        Glide.with(activity).load(mList.get(position).getNews().getPiclist().get(0)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(singleViewHolder.mPic);
                    }
                    singleViewHolder.mTitle.setText(mList.get(position).getNews().getTitle());
                    if (mList.get(position).getNews().getTag() != null) {
                        singleViewHolder.mTag.setText(mList.get(position).getNews().getTag());
                    }
                    singleViewHolder.mTime.setText(mList.get(position).getNews().getAddtime());
                    singleViewHolder.mComment.setText("" + mList.get(position).getNews().getCommentcount());
                    singleViewHolder.mComment.setVisibility(View.GONE);
                    singleViewHolder.mWatch.setText("阅读数：" + mList.get(position).getNews().getWatchcount());
                    singleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                    if (mList.get(position).getNews().isRead()) {
                        singleViewHolder.mTitle.setTextColor(Color.parseColor("#85868a"));
                    } else {
                        singleViewHolder.mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                } else if (holder instanceof MultiViewHolder) {
                    MultiViewHolder multiViewHolder = (MultiViewHolder) holder;
                    // Clearing the bitmaps first keeps a recycled holder from showing another
                    // row's pictures while the new loads start.
                    multiViewHolder.mOne.setImageBitmap(null);
                    multiViewHolder.mTwo.setImageBitmap(null);
                    multiViewHolder.mThree.setImageBitmap(null);
                    if (mList.get(position).getNews().getPiclist() != null && mList.get(position).getNews().getPiclist().size() > 0) {
                        multiViewHolder.mLL.setVisibility(View.VISIBLE);
                        if (!activity.isFinishing()) {
                            for (int i = 0; i < mList.size(); i++) {
                                if (i == 0) {
                                    Glide.with(activity).load(mList.get(position).getNews().getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mOne);
                                } else if (i == 1) {
                                    Glide.with(activity).load(mList.get(position).getNews().getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mTwo);
                                } else if (i == 2) {
                                    Glide.with(activity).load(mList.get(position).getNews().getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mThree);
                                }
                            }
                        }
                    } else {
                        // Without pictures the whole picture strip is hidden, leaving a text-only
                        // row.
                        multiViewHolder.mLL.setVisibility(View.GONE);
                    }
                    multiViewHolder.mTitle.setText(mList.get(position).getNews().getTitle());
                    if (mList.get(position).getNews().getTag() != null) {
                        multiViewHolder.mTag.setText(mList.get(position).getNews().getTag());
                    }
                    multiViewHolder.mTime.setText(mList.get(position).getNews().getAddtime());
                    multiViewHolder.mComment.setText("" + mList.get(position).getNews().getCommentcount());
                    multiViewHolder.mWatch.setText("阅读数：" + mList.get(position).getNews().getWatchcount());
                    multiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                    multiViewHolder.mComment.setVisibility(View.GONE);
                    if (mList.get(position).getNews().isRead()) {
                        multiViewHolder.mTitle.setTextColor(Color.parseColor("#85868a"));
                    } else {
                        multiViewHolder.mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                } else if (holder instanceof FootViewHolder) {
                    FootViewHolder footViewHolder = (FootViewHolder) holder;
                    // The footer spins while news is loading and otherwise shows the load-more
                    // label.
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
                    if (activity.mNewsIsLoading) {
                        footViewHolder.mIcon.startAnimation(animation);
                        footViewHolder.mTv.setText(R.string.is_loading);
                    } else {
                        footViewHolder.mIcon.clearAnimation();
                        footViewHolder.mTv.setText(R.string.load_more);
                    }
                } else if (holder instanceof CommentViewHolder) {
                    CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                    final SpecialCommentInfo comment = mList.get(position).getComment();
                    if (!activity.isFinishing()) {
                        Glide.with(activity).load(comment.getAvatarurl()).placeholder(R.mipmap.mine_nolo_pic).error(R.mipmap.mine_nolo_pic).transform(new GlideCircleTransform(activity)).into(commentViewHolder.mIcon);
                    }
                    // A userid of 0 marks a guest, shown with the guest label instead of a
                    // nickname.
                    if (comment.getUserid()!=0) {
                        commentViewHolder.mName.setText(comment.getNickname());
                    } else {
                        commentViewHolder.mName.setText("游客");
                    }
                    commentViewHolder.mCount.setText("" + comment.getLikecount());
                    commentViewHolder.mContent.setText(comment.getContent());
                    commentViewHolder.mTime.setText(comment.getAddtime());
                    if (comment.isPraise()) {
                        commentViewHolder.mThumb.setImageResource(R.mipmap.thumb_orange);
                    } else {
                        commentViewHolder.mThumb.setImageResource(R.mipmap.thumb_gray);
                    }

                    // The reply container is emptied before it is refilled, because holders are
                    // recycled between comments.
                    if (comment.getReplaylist() != null && comment.getReplaylist().size() > 0) {
                        commentViewHolder.mCommentLL.setVisibility(View.VISIBLE);
                        commentViewHolder.mCommentLL.removeAllViews();
                        for (int i = 0; i < comment.getReplaylist().size(); i++) {
                            View view = mInflater.inflate(R.layout.special_comment_reply_item, commentViewHolder.mCommentLL, false);
                            TextView num = (TextView) view.findViewById(R.id.num_tv);
                            TextView name = (TextView) view.findViewById(R.id.name_tv);
                            TextView count = (TextView) view.findViewById(R.id.count_tv);
                            TextView content = (TextView) view.findViewById(R.id.content_tv);
                            TextView time = (TextView) view.findViewById(R.id.time_tv);
                            final ImageView thumb = (ImageView) view.findViewById(R.id.thumb_iv);
                            LinearLayout praise = (LinearLayout) view.findViewById(R.id.praise_ll);
                            final SpecialCommentReply reply = comment.getReplaylist().get(i);
                            final int j = i;
                            // Replies are numbered from 1 in list order.
                            num.setText("" + ((i + 1)));
                            if (reply.getUserid() !=0) {
                                name.setText(reply.getNickname());
                            } else {
                                name.setText("游客");
                            }
                            count.setText("" + reply.getLikecount());
                            content.setText(reply.getContent());
                            time.setText(reply.getAddtime());
                            if (reply.isPraise()) {
                                thumb.setImageResource(R.mipmap.thumb_orange);
                            } else {
                                thumb.setImageResource(R.mipmap.thumb_gray);
                            }
                            // A reply can be liked only while it is neither praised nor marked as
                            // praising.
                            praise.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!reply.isPraise() && !reply.isPraising()) {
                                        activity.doLikeComment(position, j);
                                    }
                                }
                            });
                            // When collapsed, replies 0, 1 and the last one are shown, with a
                            // show-all button after reply 1 when there are more than 3. Example: 5
                            // replies show 0, 1, the button and 4; 3 replies show all three with
                            // no button. Once expanded, every reply is added in order and no
                            // button appears.
                            if (i < 2 || i == comment.getReplaylist().size() - 1) {
                                commentViewHolder.mCommentLL.addView(view);
                                if (!comment.isShowAll() && i == 1 && comment.getReplaylist().size() > 3) {
                                    TextView showAll = new TextView(activity);
                                    showAll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 33)));
                                    showAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                    showAll.setTextColor(Color.parseColor("#454545"));
                                    showAll.setGravity(Gravity.CENTER);
                                    showAll.setText(R.string.show_all);
                                    showAll.setBackgroundColor(Color.parseColor("#e9eaec"));
                                    showAll.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The expanded flag is kept on the comment object, and
                                            // only this row is rebound.
                                            comment.setShowAll(true);
                                            notifyItemChanged(position);
                                        }
                                    });
                                    commentViewHolder.mCommentLL.addView(showAll);
                                }
                            }else if (comment.isShowAll()) {
                                commentViewHolder.mCommentLL.addView(view);
                            }
                        }
                    } else {
                        commentViewHolder.mCommentLL.setVisibility(View.GONE);
                    }
                    commentViewHolder.mPraiseLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!comment.isPraise() && !comment.isPraising()) {
                                activity.doLikeComment(position, -1);
                            }
                        }
                    });
                    // The long-press dialog offers reply and like. Reply writes '@nickname:' (or
                    // the guest label) into mName and stores the comment id in mCommentId, which
                    // the send button then uses. Like is only wired when the comment is not
                    // praised yet; otherwise its icon just shows the praised state.
                    commentViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final Dialog dialog = new Dialog(activity, R.style.CommentDialog);
                            dialog.setContentView(R.layout.comment_dialog);
                            dialog.getWindow().getAttributes().width = Settings.DISPLAY_WIDTH;
                            dialog.findViewById(R.id.comment_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (comment.getUserid()==0) {
                                        activity.mName.setText("@游客:");
                                    } else {
                                        activity.mName.setText("@" + comment.getNickname() + ":");
                                    }
                                    activity.mComment.requestFocus();
                                    activity.mCommentId = comment.getId();
                                    dialog.dismiss();
                                }
                            });
                            ImageView praise = (ImageView) dialog.findViewById(R.id.praise_iv);
                            if (comment.isPraise()) {
                                praise.setImageResource(R.mipmap.thumb_circle_orange);
                            } else {
                                praise.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.doLikeComment(position, -1);
                                        dialog.dismiss();
                                    }
                                });
                            }
                            dialog.show();
                            return true;
                        }
                    });
                }else if (holder instanceof LoadMoreViewHolder) {
                    // Type 3 means there is no more news, so only the share buttons remain. Type 2
                    // also shows the more button, which advances mNewsPage and loads it unless a
                    // news load is already running.
                    if (mList.get(position).getType()==3){
                        ((LoadMoreViewHolder) holder).tv_more.setVisibility(View.GONE);
                    }else{
                        ((LoadMoreViewHolder) holder).tv_more.setVisibility(View.VISIBLE);
                        ((LoadMoreViewHolder) holder).tv_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!activity.mNewsIsLoading) {
                                    activity.mNewsPage++;
                                    activity.doGetSpecialNews(false);
                                }
                            }
                        });
                    }
                        ((LoadMoreViewHolder) holder).mWeixin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The two WeChat buttons differ only in the label stored in
                                // mFromType before shareWebToWeixin reads it.
                                if (!isWeixinAvilible(activity.mBaseActivity)) {
                                    Toast.makeText(activity.mBaseActivity, activity.getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.mFromType = activity.getResources().getString(R.string.weixin_circle);
                                    activity.shareWebToWeixin();
                                }
                            }
                        });
                        ((LoadMoreViewHolder) holder).mWeixinF.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isWeixinAvilible(activity.mBaseActivity)) {
                                    Toast.makeText(activity.mBaseActivity, activity.getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.mFromType = activity.getResources().getString(R.string.weixinfriends);
                                    activity.shareWebToWeixin();
                                }
                            }
                        });
                        ((LoadMoreViewHolder) holder).mQQ.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isQQClientAvailable(activity.mBaseActivity)) {
                                    Toast.makeText(activity.mBaseActivity, activity.getString(R.string.install_qq), Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.onQQShare();
                                }
                            }
                        });
                        ((LoadMoreViewHolder) holder).mWeibo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Weibo installation is checked at click time, not taken from the
                                // value stored in findViews.
                                if (activity.mWeiboShareAPI.isWeiboAppInstalled()) {
                                    activity.sendSingleMessage();
                                } else {
                                    Toast.makeText(activity.mBaseActivity, "未检测到微博客户端，请安装微博客户端", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Adds one footer row beyond mList while more comments exist, and getItemViewType maps
            // that position to POSITION_FOOT. If the activity is gone, the count is just the list
            // size.
            return mReference.get() != null && mReference.get().mCommentHaveMore ? mList.size() + 1 : mList.size();
        }

        private void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        /**
         * The holders below only cache the views found in onCreateViewHolder, so binding avoids
         * repeated lookups.
         */
        private static class TopViewHolder extends RecyclerView.ViewHolder {
            ImageView mPic;
            TextView mTitle;
            TextView mCount;

            private TopViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class SingleViewHolder extends RecyclerView.ViewHolder {
            ImageView mPic;
            TextView mTitle;
            TextView mTag;
            TextView mTime;
            TextView mComment;
            TextView mWatch;

            private SingleViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class MultiViewHolder extends RecyclerView.ViewHolder {
            ImageView mOne;
            ImageView mTwo;
            ImageView mThree;
            TextView mTitle;
            TextView mTag;
            LinearLayout mLL;
            TextView mTime;
            TextView mComment;
            TextView mWatch;

            private MultiViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class FootViewHolder extends RecyclerView.ViewHolder {
            ImageView mIcon;
            TextView mTv;

            private FootViewHolder(View itemView) {
                super(itemView);
            }
        }
        private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            TextView tv_more;
            LinearLayout mWeixin;
            LinearLayout mWeixinF;
            LinearLayout mQQ;
            LinearLayout mWeibo;
            private LoadMoreViewHolder(View itemView) {
                super(itemView);
            }
        }
        private static class CommentViewHolder extends RecyclerView.ViewHolder {
            ImageView mIcon;
            ImageView mThumb;
            TextView mName;
            TextView mCount;
            TextView mContent;
            TextView mTime;
            LinearLayout mPraiseLL;
            LinearLayout mCommentLL;

            private CommentViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Each endpoint is a form-encoded POST whose fields come from CommonUtils.getPostMap applied
     * to a param object; the relative path resolves against the base URL given to buildRetrofit.
     */
    private interface GetSpecialNews {
        @FormUrlEncoded
        @POST("news/GetSpecialNews")
        Call<GetSpecialNewsResult> getSpecialNews(@FieldMap Map<String, Object> map);
    }

    private interface GetComment {
        @FormUrlEncoded
        @POST("news/GetComment")
        Call<GetSpecialCommentResult> getComment(@FieldMap Map<String, Object> map);
    }

    private interface LikeComment {
        @FormUrlEncoded
        @POST("news/LikeComment")
        Call<BaseResult> likeComment(@FieldMap Map<String, Object> map);
    }

    private interface Comment {
        @FormUrlEncoded
        @POST("news/Comment")
        Call<SpecialCommentResult> comment(@FieldMap Map<String, Object> map);
    }

    private interface ReplyComment {
        @FormUrlEncoded
        @POST("news/ReplayComment")
        Call<SpecialReplyResult> replyComment(@FieldMap Map<String, Object> map);
    }
    /**
     * 微信请求方式
     */
    private void shareWebToWeixin() {
        // Creates and registers a WeChat API instance on each share, then builds a web-page
        // message from sharecontent with the launcher icon as its thumbnail.
        mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = sharecontent.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sharecontent.getTitle();
        msg.description = sharecontent.getDescription();
        // 缩略图使用应用图标
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // A chat share is always sent. A timeline share needs the installed client to report a
        // support API above the given constant; otherwise only a toast is shown.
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

    private void loadingdismiss() {
        // Dismisses only a dialog that is showing, so a call when it was never shown does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Shares the special to Weibo as a web page; the result comes back through onNewIntent or a
     * recreated activity's findViews and ends in onResponse.
     */
    private void sendSingleMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }
    /**
     * Builds the Weibo web-page object: a fresh GUID identifies it, and it carries sharecontent's
     * title, description and link with the launcher icon as its thumbnail.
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
    private void onQQShare() {
        // Creates a QQ auth instance and a QQShare for each share, then packs the title, link,
        // summary, image URL, app name, share type and extra flag into the bundle.
        QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mBaseActivity);
        mQQShare = new QQShare(mBaseActivity, mQQAuth.getQQToken());
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, sharecontent.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, sharecontent.getLink());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, sharecontent.getDescription());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharecontent.getImg_url());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        doShareToQQ(params);
        loadingdismiss();
    }
    /**
     * Calls shareToQQ on a new thread. The listener shows a toast on completion and on cancel,
     * except a cancel while the share type is image, and does nothing on error.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mQQShare.shareToQQ(mBaseActivity, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                            Toast.makeText(mBaseActivity, getString(R.string.share_cancle),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(mBaseActivity, getString(R.string.share_success),
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(UiError e) {

                    }
                });
            }
        }).start();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Builds the same 'class,package' tag as getTAG and stores it under NewsId.
		String name = this.getLocalClassName();
        String packname = this.getPackageName();
        String tag=name+","+packname;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NewsId", tag);
		// The TAG passed to pageStartRecord comes from the activity below this one, and onPause
		// closes the record with pageStopRecord.
		BaseActivity activity = (BaseActivity) myApplication.getBelowCurrentActivity();
        String pak=activity.getTAG();
		TAController.pageStartRecord(pak, null, map, null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TAController.pageStopRecord();
	}

}
