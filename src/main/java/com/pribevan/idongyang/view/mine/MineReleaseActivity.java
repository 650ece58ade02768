/*
 * Shows the signed-in user's own posts in two swipeable tabs. Each tab is a pull-to-refresh,
 * load-more list with its own row list and adapter, and an animated cursor slides under the tab
 * titles. The tab index currIndex maps to request type currIndex + 1. Every load goes through
 * doGetData, which posts page mPage with that type, and the callback fills whichever tab is
 * current while dropping answers for a tab no longer shown. mPage and mFrom are shared by both
 * tabs, so tab switches, retries, deletes and returns from the add screen first reset mPage to 1.
 */
package com.pribevan.idongyang.view.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.params.DeleteReleaseParam;
import com.pribevan.idongyang.params.GetReleaseParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.ReleaseResult;
import com.pribevan.idongyang.result.model.ReleaseInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DeleteDialog;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.interest.AddInterestActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MineReleaseActivity extends BaseActivity implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadMoreListener {

    /**
     * Id of the post picked in the delete confirmation, as a string. The dialog's confirm button
     * sets it just before calling doDelete, which sends it as the post id.
     */
    private String DeletePostId;
    /**
     * Left margin in pixels that puts the cursor under the start of the first title. findViews
     * computes it once from the screen width and the measured widths of both titles.
     */
    private int firstposition;
    private ImageView imageView;
    private DeleteDialog mDeleteDialog;
    private AlertDialog mFlagDialog;
    private FreshAdapter mFreshAdapter;
    /**
     * Either "REFRESH" or "LOAD_MORE", set by the list callbacks so the response knows which
     * spinner to stop. It keeps its last value, so loads started from elsewhere reuse whatever was
     * set before; while it is still null, no spinner is stopped.
     */
    private String mFrom;
    private FuromAdapter mFuromAdapter;
    /**
     * Next page to request, shared by both tabs. It is reset to 1 before every full reload and
     * grows by one after each successful response.
     */
    private int mPage = 1;
    private ImageView mMine_release_back;
    /**
     * Pull-to-refresh lists of tab 0 (request type 1) and tab 1 (request type 2).
     */
    private RefreshListView mine_release_fresh_list, mine_release_furom_list;
    private LoadFailActivity mine_release_fresh_fail, mine_release_furom_fail;
    private NoDataView mine_release_fresh_nodata, mine_release_furom_nodata;
    private TextView mine_release_fresh_tv, release_furom_tv;
    ViewPager pager = null;
    private View view1, view2;
    /**
     * Pager pages in tab order: index 0 is the first list page and index 1 the second.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Rows of tab 0 (request type 1), accumulated page by page. FreshAdapter reads this list
     * directly, so it must be changed before notifyDataSetChanged is called.
     */
    private List<ReleaseInfo> mfreshList = new ArrayList<ReleaseInfo>();
    /**
     * Rows of tab 1 (request type 2), read directly by FuromAdapter.
     */
    private List<ReleaseInfo> mfuromList = new ArrayList<ReleaseInfo>();
    /**
     * Stays 0 until the first page change, when the first title's laid-out width is read. Together
     * with the 33dp gap it is how far the cursor slides between the titles.
     */
    private int bmpW = 0;// 动画图片宽度
    /**
     * Assigned in one place only, the initview page listener, after its animation is chosen. So
     * while onPageSelected runs, it still holds the previous tab.
     */
    private int currIndex = 0;// 当前页卡编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.mine_release_layout);
        imageView = (ImageView) findViewById(R.id.cursor);
        mMine_release_back = (ImageView) findViewById(R.id.mine_release_back);
        mine_release_fresh_tv = (TextView) findViewById(R.id.mine_release_fresh_tv);
        release_furom_tv = (TextView) findViewById(R.id.release_furom_tv);

        imageView.getLayoutParams();
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setOffscreenPageLimit(2);

        // The block below centres the row "first title + 33dp gap + second title" on screen, with
        // both titles measured at 16dp text size.
        int screenW = Settings.DISPLAY_WIDTH; //获取分辨率宽度
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(DensityUtils.dp2px(this, 16));
        String displayText = "新鲜事";

        float textWidth = mTextPaint.measureText(displayText);

        Paint mTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint2.setTextSize(DensityUtils.dp2px(this, 16));
        String displayText2 = "论坛";
        float textWidth2 = mTextPaint2.measureText(displayText2);
        int word = DensityUtils.dp2px(this, 33);
        // Half the screen minus half the row gives the row's left edge. For example, screenW 1080,
        // textWidth 144, word 99 and textWidth2 96 give 540 - 339 / 2 = 540 - 169 = 371 px. The
        // float widths are truncated to ints before summing.
        firstposition = (screenW / 2) - (((int) textWidth + word + (int) textWidth2) / 2);

        // These new params replace the ones from the layout so the left margin applies. Being
        // LinearLayout.LayoutParams, they also satisfy the cast in setImageViewWidth.
        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(LinearLayout.
                LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cursorParams.setMargins(firstposition, 0, 0, 0);
        imageView.setLayoutParams(cursorParams);
        setImageViewWidth(mine_release_fresh_tv.getWidth());
        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated without a parent; MyPagerAdapter attaches them to the pager when they
        // are instantiated.
        view1 = inflater.inflate(R.layout.mine_release_fresh, null);
        view2 = inflater.inflate(R.layout.mine_release_furom, null);

        views.add(view1);
        views.add(view2);
        // Each page's list, no-data view and failure view are looked up inside that page's own
        // inflated view, since both pages are separate trees.
        mine_release_fresh_list = (RefreshListView) view1.findViewById(R.id.mine_release_fresh_list);
        mine_release_fresh_nodata = (NoDataView) view1.findViewById(R.id.mine_release_fresh_nodata);
        mine_release_fresh_nodata.setImg(R.mipmap.no_release_pic, DensityUtils.dp2px(mBaseActivity, 76),
                DensityUtils.dp2px(mBaseActivity, 86));
        mine_release_fresh_nodata.setText("暂无发布内容");
        mine_release_fresh_fail = (LoadFailActivity) view1.findViewById(R.id.mine_release_fresh_fail);
        mine_release_furom_list = (RefreshListView) view2.findViewById(R.id.mine_release_furom_list);
        mine_release_furom_nodata = (NoDataView) view2.findViewById(R.id.mine_release_furom_nodata);
        mine_release_furom_nodata.setImg(R.mipmap.no_release_pic, DensityUtils.dp2px(mBaseActivity, 76),
                DensityUtils.dp2px(mBaseActivity, 86));
        mine_release_furom_nodata.setText("暂无发布内容");
        mine_release_furom_fail = (LoadFailActivity) view2.findViewById(R.id.mine_release_furom_fail);
        mine_release_furom_nodata.IsSend(false);
        // The adapters keep no copy of the rows; they read mfreshList and mfuromList on every
        // call.
        mFreshAdapter = new FreshAdapter();
        mine_release_fresh_list.setAdapter(mFreshAdapter);
        mFuromAdapter = new FuromAdapter();
        mine_release_furom_list.setAdapter(mFuromAdapter);
        pager.setAdapter(new MyPagerAdapter(views));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Marks the first title as selected to match setCurrentItem(0), because no page-change
        // callback fires for the initial page.
        setTextTitleSelectedColor(0);
        initview();
        InitTextView();
        InitImageView();
        mDeleteDialog = new DeleteDialog(mBaseActivity);
    }

    @Override
    protected void initViews() {
        // First load: currIndex is 0 and mPage starts at 1, so this asks for page 1 of type 1.
        doGetData(1);
    }

    @Override
    protected void addListeners() {
        // Both lists share this activity's refresh and load-more callbacks. Which tab they act on
        // is taken from currIndex, not from the list that fired.
        mine_release_fresh_list.setOnRefreshListener(MineReleaseActivity.this);
        mine_release_fresh_list.setOnLoadMoreListener(MineReleaseActivity.this);
        mine_release_furom_list.setOnRefreshListener(MineReleaseActivity.this);
        mine_release_furom_list.setOnLoadMoreListener(MineReleaseActivity.this);
        mMine_release_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty-state button opens the add screen only when checkLogin passes. Request code
        // 10089 is matched in onActivityResult to reload after a successful add.
        mine_release_fresh_nodata.getSend_fresh().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBaseActivity.checkLogin()){
                    Intent intent =new Intent(MineReleaseActivity.this, AddInterestActivity.class);
                    startActivityForResult(intent,10089);
                }
            }
        });

        // Retry from tab 0's failure view: it resets to page 1 and reloads type 1, the type shown
        // on that tab.
        mine_release_fresh_fail.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage = 1;
                doGetData(1);
            }
        });

        // The clicked position is lowered by one before indexing mfreshList, so position 1 opens
        // the first post. Its id is passed as the "newid" string extra.
        mine_release_fresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineReleaseActivity.this, InterestDetailActivity.class);
                intent.putExtra("newid", "" + mfreshList.get(position - 1).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onLoadMore() {
        // mPage already points at the next page, because each successful response increments it.
        // This requests that page for the current tab's type.
        mFrom = "LOAD_MORE";
        doGetData(currIndex + 1);
    }

    @Override
    public void onRefresh() {
        // Resetting mPage makes the response clear the current tab's list before adding page 1.
        mFrom = "REFRESH";
        mPage = 1;
        doGetData(currIndex + 1);
    }

    private void InitTextView() {
        // Title taps only switch the pager page; the cursor animation and the data load come from
        // the page-change listener.
        mine_release_fresh_tv.setOnClickListener(new MyOnClickListener(0));
        release_furom_tv.setOnClickListener(new MyOnClickListener(1));
    }

    public void initview() {
        // On each page change, the cursor is animated away from the tab in currIndex (the old
        // tab). Then currIndex, the title colours and the data are updated for the new position.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The title's width is known only after layout, so it is read at the first page
                // change and cached.
                if (bmpW == 0) {
                    bmpW = mine_release_fresh_tv.getWidth();
                }
                if (currIndex == 0) {
                    // Leaving tab 0: the cursor shrinks horizontally to 0.63 of its width, pinned
                    // at its left edge. At the same time it slides right by bmpW plus the 33dp gap
                    // used for firstposition, moving from the first title's start to the second's.
                    // Example: bmpW 144 and a 99 px gap make a 243 px slide over 300 ms.
                    ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 0.63f, 1, 1, Animation
                            .RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    scaleAnimation1.setDuration(300);
                    Animation animation = new TranslateAnimation(0, bmpW +
                            DensityUtils.dp2px(MineReleaseActivity.this, 33),
                            0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(300);//设置动画时间
                    AnimationSet mAnimationSet = new AnimationSet(false);
                    mAnimationSet.addAnimation(scaleAnimation1);
                    // Fill-after on the set keeps the cursor at its end position and scale once
                    // the 300 ms are over. Without it, the cursor would snap back to the margin
                    // position.
                    mAnimationSet.setFillAfter(true);
                    mAnimationSet.addAnimation(animation);
                    imageView.startAnimation(mAnimationSet);
                    // This also gives the layout width the first title's width. setImageViewWidth
                    // skips the call when the width already matches.
                    setImageViewWidth(bmpW);
                } else {
                    // Back to tab 0: the cursor slides from the second title's offset back to 0
                    // and grows from 0.63 to full width. Both parts run together because the set
                    // does not share one interpolator.
                    Animation animation = new TranslateAnimation(bmpW + DensityUtils.dp2px
                            (MineReleaseActivity.this, 33), 0, 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(300);//设置动画时间
                    ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.63f, 1, 1, 1, Animation
                            .RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    scaleAnimation2.setDuration(300);
                    AnimationSet mAnimationSet = new AnimationSet(false);
                    mAnimationSet.addAnimation(scaleAnimation2);
                    mAnimationSet.setFillAfter(true);
                    mAnimationSet.addAnimation(animation);
                    imageView.startAnimation(mAnimationSet);

                }
                // Updated only after the animation branch, because that branch must know which tab
                // the cursor is leaving.
                currIndex = position;
                setTextTitleSelectedColor(position);
                // A tab switch always reloads the new tab from page 1.
                AddTaskListen(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void InitImageView() {

        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);

    }

    /**
     * Both titles stay white; the selection is shown by alpha 1 against 0.62. Positions other than
     * 0 and 1 change nothing.
     */
    private void setTextTitleSelectedColor(int position) {
        if (position == 0) {
            mine_release_fresh_tv.setTextColor(Color.parseColor("#ffffff"));
            mine_release_fresh_tv.setAlpha(1f);
            release_furom_tv.setTextColor(Color.parseColor("#ffffff"));
            release_furom_tv.setAlpha(0.62f);
        } else if (position == 1) {
            mine_release_fresh_tv.setTextColor(Color.parseColor("#ffffff"));
            mine_release_fresh_tv.setAlpha(0.62f);
            release_furom_tv.setTextColor(Color.parseColor("#ffffff"));
            release_furom_tv.setAlpha(1f);
        }
    }

    /**
     * The layout params are reassigned only when the width differs from the current laid-out
     * width, which avoids a needless relayout. The cast relies on the params set in findViews
     * being LinearLayout.LayoutParams.
     */
    private void setImageViewWidth(int width) {
        if (width != imageView.getWidth()) {
            LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            laParams.width = width;
            imageView.setLayoutParams(laParams);
        }
    }

    /**
     * Type is the request type, the tab index + 1. A new Retrofit service is built for every call.
     * Which list, spinners and views are touched by the response is decided by currIndex when the
     * answer arrives, not by Type.
     */
    private void doGetData(final int Type) {

        final GetReleaseInfo mGetReleaseInfo = CommonUtils.buildRetrofit("https://app.example:8080/api/").create
                (GetReleaseInfo.class);

        GetReleaseParam mGetReleaseParam = new GetReleaseParam();

        // Page, type and user id are sent as strings; getPostMap turns the param object into the
        // form fields sent through @FieldMap.
        mGetReleaseParam.setPage(mPage + "");

        mGetReleaseParam.setType(Type + "");

        // Requires MyApplication.mUserInfo to be set. The user id and access token select whose
        // posts are returned.
        mGetReleaseParam.setUserid(MyApplication.mUserInfo.getUserid() + "");

        mGetReleaseParam.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());

        Call<ReleaseResult> call = mGetReleaseInfo.getReleaseInfo(CommonUtils.getPostMap
                (mGetReleaseParam));

        call.enqueue(new retrofit2.Callback<ReleaseResult>() {

            @Override
            public void onResponse(Call<ReleaseResult> call, Response
                    <ReleaseResult> response) {
                // Both the list and the page counter below are chosen by currIndex. Applying a
                // stale answer would therefore put type 1 rows into tab 1's list, or advance mPage
                // for the wrong tab.
                if (Type != currIndex + 1) { // 已切换到另一页卡，丢弃旧页卡的结果
                    return;
                }
                // Only the spinner that matches how the load started is stopped. Loads started by
                // a tab switch or retry just reuse mFrom's last value.
                if ("REFRESH".equals(mFrom)) {
                    if (currIndex == 0) {
                        mine_release_fresh_list.setOnRefreshComplete();
                    } else {
                        mine_release_furom_list.setOnRefreshComplete();
                    }
                } else if ("LOAD_MORE".equals(mFrom)) {
                    if (currIndex == 0) {
                        mine_release_fresh_list.setOnLoadMoreComplete();
                    } else {
                        mine_release_furom_list.setOnLoadMoreComplete();
                    }
                }
                // ResultHandler decides between onSuccess and onError for the parsed body.
                // Retrofit gives a null body for non-2xx responses.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler
                        .OnHandleListener<ReleaseResult>() {

                    @Override
                    public void onSuccess(ReleaseResult result) {

                        // A successful answer hides the failure view and re-enables
                        // pull-to-refresh, which onFailure turns off.
                        if (currIndex == 0) {
                            mine_release_fresh_fail.setVisibility(View.GONE);
                            mine_release_fresh_list.setIsRefreshable(true);
                        } else {
                            mine_release_furom_fail.setVisibility(View.GONE);
                            mine_release_furom_list.setIsRefreshable(true);
                        }
                        // Page 1 replaces the tab's rows instead of appending to them. Example: a
                        // refresh sets mPage to 1; this response clears the list, adds its rows
                        // and leaves mPage at 2 for the next load-more.
                        if (mPage == 1) {
                            if (currIndex == 0) {
                                mfreshList.clear();
                            } else {
                                mfuromList.clear();
                            }
                        }
                        // 请求完成页码+1
                        mPage++;

                        // A page with rows hides the no-data view and appends its rows to the
                        // current tab's list.
                        if (!BaseActivity.listNull(result.getPostlist())) {
                            if (currIndex == 0) {
                                mine_release_fresh_nodata.setVisibility(View.GONE);
                                mine_release_fresh_nodata.IsSend(true);
                                mfreshList.addAll(result.getPostlist());
                            } else {
                                mine_release_furom_nodata.setVisibility(View.GONE);
                                mfuromList.addAll(result.getPostlist());
                            }
                        } else {
                            // A page without rows shows the no-data view and turns off load-more,
                            // whatever mPage was.
                            if (currIndex == 0) {
                                mine_release_fresh_nodata.setVisibility(View.VISIBLE);
                                mine_release_furom_nodata.IsSend(true);
                                mine_release_fresh_list.setIsLoadable(false);
                            } else {
                                mine_release_furom_nodata.setVisibility(View.VISIBLE);
                                mine_release_furom_list.setIsLoadable(false);
                            }
                        }
                        // Only the current tab's adapter is redrawn, since only its list changed.
                        if (currIndex == 0) {
                            mFreshAdapter.notifyDataSetChanged();
                        } else {
                            mFuromAdapter.notifyDataSetChanged();
                        }

                        // A havemore of 0 stops load-more for this tab. Any other value turns it
                        // back on, even right after the empty-page branch turned it off.
                        if (result.getHavemore() == 0) {
                            if (currIndex == 0) {

                                mine_release_fresh_list.setIsLoadable(false);
                            } else {
                                mine_release_furom_list.setIsLoadable(false);
                            }
                        } else {
                            (currIndex == 0 ? mine_release_fresh_list : mine_release_furom_list).setIsLoadable(true);
                        }

                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        // On status 11 the stored user info is cleared, LoginActivity is opened
                        // and this screen is closed.
                        if(statusCode==11){
                            Intent intent = new Intent(MineReleaseActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call<ReleaseResult> call, Throwable t) {
                // Failures for a tab that is no longer shown are ignored, for the same reason as
                // in onResponse.
                if (Type != currIndex + 1) {
                    return;
                }
                // Both spinners are stopped because mFrom is not consulted here. Refresh and
                // load-more are then turned off, so only the failure view's retry can reload the
                // tab.
                if (currIndex == 0) {
                    mine_release_fresh_list.setOnRefreshComplete();
                    mine_release_fresh_list.setOnLoadMoreComplete();
                    mine_release_fresh_list.setIsRefreshable(false);
                    mine_release_fresh_list.setIsLoadable(false);
                    mine_release_fresh_fail.setVisibility(View.VISIBLE);
                } else {
                    mine_release_furom_list.setOnRefreshComplete();
                    mine_release_furom_list.setOnLoadMoreComplete();
                    mine_release_furom_list.setIsRefreshable(false);
                    mine_release_furom_list.setIsLoadable(false);
                    mine_release_furom_fail.setVisibility(View.VISIBLE);
                }
                // The logging is wrapped so that any exception from it cannot skip the toast that
                // follows.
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
     * Form-encoded POST to user/GetMPost, relative to the base URL given to buildRetrofit. The
     * fields come from CommonUtils.getPostMap.
     */
    private interface GetReleaseInfo {
        @FormUrlEncoded
        @POST("user/GetMPost")
        Call<ReleaseResult> getReleaseInfo(@FieldMap Map<String, Object> parameters);
    }

    /**
     * Deletes the post whose id is in DeletePostId, which the confirm button sets right before
     * this call. The user id and token come from MyApplication.mUserInfo.
     */
    private void doDelete() {

        final DeleteRelease mDeleteRelease = CommonUtils.buildRetrofit("https://app.example:8080/api/").create
                (DeleteRelease.class);

        DeleteReleaseParam mDeleteReleaseParam = new DeleteReleaseParam();

        mDeleteReleaseParam.setPostid(DeletePostId);

        mDeleteReleaseParam.setUserid(MyApplication.mUserInfo.getUserid() + "");
        mDeleteReleaseParam.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());

        Call<BaseResult> call = mDeleteRelease.deleteRelease(CommonUtils.getPostMap
                (mDeleteReleaseParam));

        call.enqueue(new retrofit2.Callback<BaseResult>() {

            @Override
            public void onResponse(Call<BaseResult> call, Response
                    <BaseResult> response) {

                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler
                        .OnHandleListener<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        // After a delete, the first tab is reloaded from page 1. doGetData drops
                        // the answer if another tab is current by the time it arrives.
                        mDeleteDialog.dismiss();
                        mPage = 1;
                        doGetData(1);
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        // Unlike the load error, status 11 here clears the user info and opens
                        // login but leaves this activity open.
                        if(statusCode==11){
                            Intent intent = new Intent(MineReleaseActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // Same guarded logging as the load failure; the delete dialog stays as it was.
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
     * Form-encoded POST to user/DeletePost with the post id, user id and token as fields.
     */
    private interface DeleteRelease {
        @FormUrlEncoded
        @POST("user/DeletePost")
        Call<BaseResult> deleteRelease(@FieldMap Map<String, Object> parameters);
    }

    /**
     * Binds mfreshList rows to mine_release_item: title, comment count, time, up to three
     * thumbnails and a delete button.
     */
    private class FreshAdapter extends BaseAdapter {

        private class ViewHolder {
            private LinearLayout middle_pic, delete;
            private ImageView tu_pic, release_item_pic1, release_item_pic2, release_item_pic3;
            private TextView release_item_title, release_item_num, release_item_time;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return mfreshList == null ? 0 : mfreshList.size();
        }

        @Override
        public ReleaseInfo getItem(int position) {
            return mfreshList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is filled when a row is inflated. For a recycled row it is replaced
            // by the holder stored in the row's tag.
            FreshAdapter.ViewHolder vh = new FreshAdapter.ViewHolder();

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mine_release_item, null);
                vh.middle_pic = (LinearLayout) convertView.findViewById(R.id.middle_pic);
                vh.tu_pic = (ImageView) convertView.findViewById(R.id.tu_pic);
                vh.release_item_pic1 = (ImageView) convertView.findViewById(R.id.release_item_pic1);
                vh.release_item_pic2 = (ImageView) convertView.findViewById(R.id.release_item_pic2);
                vh.release_item_pic3 = (ImageView) convertView.findViewById(R.id.release_item_pic3);
                vh.release_item_title = (TextView) convertView.findViewById(R.id.release_item_title);
                vh.release_item_num = (TextView) convertView.findViewById(R.id.release_item_num);
                vh.release_item_time = (TextView) convertView.findViewById(R.id.release_item_time);
                vh.delete = (LinearLayout) convertView.findViewById(R.id.delete);
                convertView.setTag(vh);
            } else {
                vh = (FreshAdapter.ViewHolder) convertView.getTag();

            }

            // Each thumbnail is square, one third of the screen width minus 32dp. Example: 1080 px
            // wide at 3x density gives (1080 - 96) / 3 = 328 px per side.
            vh.release_item_pic1.getLayoutParams().height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            vh.release_item_pic1.getLayoutParams().width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            vh.release_item_pic2.getLayoutParams().height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            vh.release_item_pic2.getLayoutParams().width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            vh.release_item_pic3.getLayoutParams().height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            vh.release_item_pic3.getLayoutParams().width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(MineReleaseActivity.this, 32)) / 3;

            // Without pictures, the whole thumbnail strip is hidden, so recycled rows show no old
            // images.
            if (getItem(position).getPiclist() == null || getItem(position).getPiclist().size() == 0) {
                vh.middle_pic.setVisibility(View.GONE);

            } else {
                vh.middle_pic.setVisibility(View.VISIBLE);

                if (getItem(position).getPiclist().size() == 0) {
                    vh.middle_pic.setVisibility(View.GONE);
                } else if (getItem(position).getPiclist().size() == 1) {

                    // With one picture, only the first slot is loaded. The two other slots are
                    // cleared so a reused row does not keep the previous post's images.
                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(0))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic1);
                    //复用的行不显示上一个帖子的图片
                    Glide.clear(vh.release_item_pic2);
                    Glide.clear(vh.release_item_pic3);

                } else if (getItem(position).getPiclist().size() == 2) {
                    // With two pictures, the first two slots are loaded and the third is cleared.
                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(0))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic1);

                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(1))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic2);
                    Glide.clear(vh.release_item_pic3);

                } else {

                    // With three or more pictures, the first three are shown and any further ones
                    // are ignored. Each load centre-crops and falls back to the default small
                    // picture on error.
                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(0))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic1);

                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(1))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic2);

                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(2))
                            .centerCrop()
                            .error(R.mipmap.list_small_pic_default)
                            .into(vh.release_item_pic3);


                }
            }

            vh.release_item_title.setText(getItem(position).getTitle());
            vh.release_item_num.setText(getItem(position).getCommentcount() + "");
            vh.release_item_time.setText(getItem(position).getAddtime());

            // The listener is reattached on every bind so that it captures this row's position.
            // The item at that position is read only when confirm is pressed, from whatever
            // mfreshList holds at that moment.
            vh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFlagDialog = new AlertDialog.Builder(MineReleaseActivity.this)
                            .setTitle("删除发布")
                            .setMessage("确定删除吗?")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The numeric id is turned into a string, the form doDelete
                                    // sends.
                                    DeletePostId = getItem(position).getId() + "";
                                    doDelete();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the confirmation; nothing is sent.
                                    mFlagDialog.dismiss();
                                }
                            })
                            .create();
                    mFlagDialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Binds mfuromList rows with the same item layout, but with no delete button. Pictures are
     * loaded without centre-crop or an error image.
     */
    private class FuromAdapter extends BaseAdapter {

        private class ViewHolder {
            private LinearLayout middle_pic;
            private ImageView tu_pic, release_item_pic1, release_item_pic2, release_item_pic3;
            private TextView release_item_title, release_item_num, release_item_time;
        }

        @Override
        public int getCount() {
            return mfuromList == null ? 0 : mfuromList.size();
        }

        @Override
        public ReleaseInfo getItem(int position) {
            return mfuromList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            FuromAdapter.ViewHolder vh = new FuromAdapter.ViewHolder();

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mine_release_item, null);
                vh.middle_pic = (LinearLayout) convertView.findViewById(R.id.middle_pic);
                vh.tu_pic = (ImageView) convertView.findViewById(R.id.tu_pic);
                vh.release_item_pic1 = (ImageView) convertView.findViewById(R.id.release_item_pic1);
                vh.release_item_pic2 = (ImageView) convertView.findViewById(R.id.release_item_pic2);
                vh.release_item_pic3 = (ImageView) convertView.findViewById(R.id.release_item_pic3);
                vh.release_item_title = (TextView) convertView.findViewById(R.id.release_item_title);
                vh.release_item_num = (TextView) convertView.findViewById(R.id.release_item_num);
                vh.release_item_time = (TextView) convertView.findViewById(R.id.release_item_time);
                convertView.setTag(vh);
            } else {
                vh = (FuromAdapter.ViewHolder) convertView.getTag();

            }

            // A null or empty picture list hides the strip.
            if (getItem(position).getPiclist() == null || getItem(position).getPiclist().size() == 0) {
                vh.middle_pic.setVisibility(View.GONE);

            } else {
                vh.middle_pic.setVisibility(View.VISIBLE);

                // The first picture is always loaded when the strip is shown. The second and third
                // slots are loaded or cleared by count; for example, two pictures load slots 1 and
                // 2 and clear slot 3.
                Glide.with(MineReleaseActivity.this)
                        .load(getItem(position).getPiclist().get(0))
                        .into(vh.release_item_pic1);

                if (getItem(position).getPiclist().size() > 1) {
                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(1))
                            .into(vh.release_item_pic2);
                } else {//复用的行不显示上一个帖子的图片
                    Glide.clear(vh.release_item_pic2);
                }

                if (getItem(position).getPiclist().size() > 2) {
                    Glide.with(MineReleaseActivity.this)
                            .load(getItem(position).getPiclist().get(2))
                            .into(vh.release_item_pic3);
                } else {
                    Glide.clear(vh.release_item_pic3);
                }


            }

            vh.release_item_title.setText(getItem(position).getTitle());
            vh.release_item_num.setText(getItem(position).getCommentcount() + "");
            vh.release_item_time.setText(getItem(position).getAddtime());

            return convertView;
        }
    }

    /**
     * Pager adapter over a fixed list of page views. Each page view serves as its own key object.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Removing the view from the pager keeps it in mListViews, so instantiateItem can add the
         * same view back later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the page view at child index 0 and returns that view as the key that
         * isViewFromObject checks.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check: a page belongs to a key only when the key is the very same view.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it is given, so pages are
            // rebuilt from mListViews.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Title click handler bound to one fixed page index.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Picks the animation direction from currIndex, which this listener never updates. It then
         * recolours the titles and reloads data for the new position.
         */
        @Override
        public void onPageSelected(int position) {

            if (bmpW == 0) {
                bmpW = mine_release_fresh_tv.getWidth();
            }
            if (currIndex == 0) {
                Animation animation = new TranslateAnimation(0, bmpW + DensityUtils.dp2px
                        (MineReleaseActivity.this, 33), 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);//设置动画时间
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(0, 0.5f, 0, 0, Animation
                        .RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0);
                scaleAnimation1.setDuration(300);
                AnimationSet mAnimationSet = new AnimationSet(false);
                mAnimationSet.addAnimation(scaleAnimation1);
                mAnimationSet.setFillAfter(true);
                mAnimationSet.addAnimation(animation);
                imageView.startAnimation(mAnimationSet);
            } else {
                Animation animation = new TranslateAnimation(bmpW + 120, 0, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);//设置动画时间
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(0, 2, 0, 0, Animation
                        .RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f);
                scaleAnimation2.setDuration(300);
                AnimationSet mAnimationSet = new AnimationSet(false);
                mAnimationSet.addAnimation(scaleAnimation2);
                mAnimationSet.setFillAfter(true);
                mAnimationSet.addAnimation(animation);
                imageView.startAnimation(mAnimationSet);

            }
            setTextTitleSelectedColor(position);
            AddTaskListen(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }
    /**
     * Resets to page 1 and loads the tab at position, using type position + 1.
     */
    private void AddTaskListen(int position) {
        mPage = 1;
        doGetData(position + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen (request 10089) reloads the first tab from
        // page 1; a cancel leaves the list as it is.
        if(requestCode==10089&&resultCode==RESULT_OK){
            mPage = 1;
            doGetData(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same "localClassName,packageName" string that getTAG returns, sent under the "NewsId"
        // key.
        String s = getLocalClassName() + "," + getPackageName();
        HashMap<String, String> NewsId = new HashMap<>();
        NewsId.put("NewsId", s);
        // Uses the TAG of the activity below this one, taken from myApplication. The cast throws
        // ClassCastException if that activity is not a BaseActivity.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, NewsId, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the pageStartRecord call in onResume.
        TAController.pageStopRecord();
    }

    /**
     * Returns "localClassName,packageName", the same string format used for the NewsId value in
     * onResume.
     */
    @Override
    public String getTAG() {
        return getLocalClassName() + "," + getPackageName();
    }
}
