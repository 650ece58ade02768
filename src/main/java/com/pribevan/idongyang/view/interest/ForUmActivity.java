/*
 * Shows one interest-forum section as a paged list with pull-to-refresh. The list has a header
 * with the section's picture, name and description taken from the launching Intent, then one row
 * per post, then an optional loading footer. doGetForumPage posts a page request; on success it
 * either replaces forumList (refresh) or appends to it (next page), then updates isMore and
 * redraws. The adapter reads forumList, isMore and isLoading directly, so these fields are the
 * state shared between the network callbacks and the list. A refresh runs on every onResume, on a
 * pull gesture, or from the retry text; the next page loads when the last row scrolls into view.
 * Calls are kept so onDestroy can cancel them, and page timing starts in onResume and stops in
 * onPause.
 */
package com.pribevan.idongyang.view.interest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.params.GetForumParam;
import com.pribevan.idongyang.result.GetForumResult;
import com.pribevan.idongyang.result.model.ForInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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

public class ForUmActivity extends BaseActivity {
    TextView mToastTv;
    /**
     * Posts shown by the adapter, in server order. Adapter position p maps to forumList.get(p - 1)
     * because position 0 is the header. A refresh clears and refills it; a page load appends to
     * it.
     */
    List<ForInfo> forumList = new ArrayList<>();
    Toast mToast;
    private RecyclerView forUmrV;
    private AnimPtrFrameLayout animPtrFrameLayout;
    private LinearLayout onFaiulLayout;
    private TextView mRefresh;
    /**
     * Whether the server reported more pages. It decides both whether the footer row exists and
     * whether scrolling to the end may request another page.
     */
    private boolean isMore;
    /**
     * True from the start of a request until its response or failure is handled. It blocks a
     * second page request from the scroll listener and switches the footer between its animated
     * and idle text.
     */
    private boolean isLoading;
    private FrameLayout backLayout;
    /**
     * Page number of the last page requested for appending. Refreshes always ask for page 1 and
     * leave this untouched unless they succeed.
     */
    private int mPage = 1;
    private Dialog mLoading;
    /**
     * Every call enqueued by doGetForumPage is added here so onDestroy can cancel any that are
     * still pending.
     */
    private List<Call> tasks;
    private TextView titleName;
    private LinearLayoutManager contentManager;
    /**
     * Filled from the Intent each time the header row is bound. headName is also passed as
     * "furom_name" to the detail screen when a post is tapped.
     */
    String headUrl;
    String headName;
    String headContent;

    ForUmAdapter myAdapter = new ForUmAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_layout);
        findView();
        addListener();
        // The manager is kept in a field because the scroll listener queries it for the last
        // visible position.
        contentManager = new LinearLayoutManager(this);
        forUmrV.setLayoutManager(contentManager);
        forUmrV.setAdapter(myAdapter);
    }

    @Override
    public String getTAG() {
        String className = this.getLocalClassName();
        String pkg = this.getPackageName();
        String clsTAG = className + "," + pkg;
        return clsTAG;
    }

    private void addListener() {
        animPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull test is made on the RecyclerView rather than the passed content view,
                // so a pull only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, forUmrV, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doGetForumPage(true);
            }
        });
        // The retry text is disabled after one tap so repeated taps cannot queue several
        // refreshes. It is enabled again only when a refresh fails.
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetForumPage(true);
                mRefresh.setEnabled(false);
            }
        });
        onFaiulLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        forUmrV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position equals the last index only when the final row is on
                // screen. With isMore true that final row is the footer. Example: 10 posts and
                // isMore give 12 rows; seeing row 11 asks for the next page unless a request is
                // already running.
                if (contentManager.findLastVisibleItemPosition() == contentManager.getItemCount() - 1 && isMore && !isLoading) {
                    // mPage is advanced before the request. Every failure path of a page load
                    // decrements it again so the same page is retried on the next scroll; a
                    // refresh asks page 1 and sets mPage to 1 only when it succeeds.
                    mPage++;
                    doGetForumPage(false);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findView() {
        forUmrV = (RecyclerView) findViewById(R.id.forum_rv);
        animPtrFrameLayout = (AnimPtrFrameLayout) findViewById(R.id.forum_animlayout);
        onFaiulLayout = (LinearLayout) findViewById(R.id.load_fail_ll);
        mRefresh = (TextView) findViewById(R.id.refresh_tv);
        backLayout = (FrameLayout) findViewById(R.id.forum_back_arrow);
        titleName = (TextView) findViewById(R.id.forum_title_name);
        tasks = new ArrayList<>();
        // The title is taken from the HEADNAME extra only when a non-empty FORUMFID extra, the
        // section id sent with each request, is present.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FORUMFID"))) {
            titleName.setText(getIntent().getStringExtra("HEADNAME"));
        }
        //初始化提示语控件
        mToast = new Toast(ForUmActivity.this);
        View toastView = this.getLayoutInflater().inflate(R.layout.toast_xml, null, false);
        mToastTv = (TextView) toastView.findViewById(R.id.toast_tv);
        // The message label is stretched to the full display width and the toast is placed at the
        // top. Refresh results are then written into mToastTv.
        mToastTv.getLayoutParams().width = Settings.DISPLAY_WIDTH;
        mToast.setView(toastView);
        mToast.setGravity(Gravity.TOP, 0, 0);
        //初始化加载的Dialog
        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the stored calls keeps their callbacks from touching views of a destroyed
        // activity.
        super.onDestroy();
        for (Call temp : tasks) {
            temp.cancel();
        }
    }

    private class ForUmAdapter extends RecyclerView.Adapter {
        /**
         * These are view-type ids, not positions: header, row with three pictures or none, footer,
         * and row with one or two pictures.
         */
        private final int HEADPOSITION = 0;
        private final int MULTIPOSITION = 1;
        private final int FOOTPOSITION = 2;
        private final int SINGLEPOSITION = -1;

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header, and position size+1 is the footer, which only exists when
            // getItemCount counts it. Other positions map to post p-1: a picture list of size 1 or
            // 2 gives the single-image type; a null list, an empty one or three or more pictures
            // give the multi type. Example: with 4 posts, position 5 is the footer and position 2
            // checks forumList.get(1).
            return position == 0 ? HEADPOSITION : position == forumList.size() + 1 ? FOOTPOSITION : forumList != null && forumList.get(position - 1).getPiclist() != null && forumList.get(position - 1).getPiclist().size() > 0 && forumList.get(position - 1).getPiclist().size() < 3 ? SINGLEPOSITION : MULTIPOSITION;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Each branch inflates its own layout and looks up child views once here, so
            // onBindViewHolder only fills in data.
            if (viewType == HEADPOSITION) {
                View head = getLayoutInflater().inflate(R.layout.forum_back_layout, parent, false);
                holder = new HeadViewHolder(head);
                ((HeadViewHolder) holder).headIv = (ImageView) head.findViewById(R.id.forum_image);
                ((HeadViewHolder) holder).headName = (TextView) head.findViewById(R.id.forum_name);
                ((HeadViewHolder) holder).headContent = (TextView) head.findViewById(R.id.forum_content);
            } else if (viewType == SINGLEPOSITION) {
                View single = getLayoutInflater().inflate(R.layout.forum_head_layout, parent, false);
                holder = new SingleViewHolder(single);
                ((SingleViewHolder) holder).singleIv = (ImageView) single.findViewById(R.id.forum_single_iv);
                ((SingleViewHolder) holder).singleComment = (TextView) single.findViewById(R.id.single_tv_comment);
                ((SingleViewHolder) holder).singleContent = (TextView) single.findViewById(R.id.single_content);
                ((SingleViewHolder) holder).singleName = (TextView) single.findViewById(R.id.single_name);
                ((SingleViewHolder) holder).singleIcon = (ImageView) single.findViewById(R.id.single_icon);
                ((SingleViewHolder) holder).singleTime = (TextView) single.findViewById(R.id.single_time);
                ((SingleViewHolder) holder).singleIv.setImageBitmap(null);
            } else if (viewType == MULTIPOSITION) {
                View multi = getLayoutInflater().inflate(R.layout.forum_multi_layout, parent, false);
                holder = new MultiViewHolder(multi);
                ((MultiViewHolder) holder).multiIvLayout = (LinearLayout) multi.findViewById(R.id.multi_iv_layout);
                ((MultiViewHolder) holder).multiTvComment = (TextView) multi.findViewById(R.id.multi_comment);
                ((MultiViewHolder) holder).multiIcon = (ImageView) multi.findViewById(R.id.multi_icon);
                ((MultiViewHolder) holder).multiTvContent = (TextView) multi.findViewById(R.id.multi_content);
                ((MultiViewHolder) holder).multiTvName = (TextView) multi.findViewById(R.id.multi_name);
                ((MultiViewHolder) holder).multiTvTime = (TextView) multi.findViewById(R.id.multi_time);
                ((MultiViewHolder) holder).multiIv1 = (ImageView) multi.findViewById(R.id.multi_iv1);
                ((MultiViewHolder) holder).multiIv2 = (ImageView) multi.findViewById(R.id.multi_iv2);
                ((MultiViewHolder) holder).multiIv3 = (ImageView) multi.findViewById(R.id.multi_iv3);
                // Three thumbnails share the screen width minus 21dp of spacing, and height keeps
                // a 4:3 ratio. Example: a 1080px display with 21dp = 63px gives (1080-63)/3 =
                // 339px wide and 339*3/4 = 254.25, cast to 254px high.
                double width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(getApplicationContext(), 21)) / 3;
                double height = width * 3 / 4;
                ((MultiViewHolder) holder).multiIv1.getLayoutParams().width = (int) width;
                ((MultiViewHolder) holder).multiIv1.getLayoutParams().height = (int) height;
                ((MultiViewHolder) holder).multiIv2.getLayoutParams().width = (int) width;
                ((MultiViewHolder) holder).multiIv2.getLayoutParams().height = (int) height;
                ((MultiViewHolder) holder).multiIv3.getLayoutParams().width = (int) width;
                ((MultiViewHolder) holder).multiIv3.getLayoutParams().height = (int) height;
            } else if (viewType == FOOTPOSITION) {
                View foot = getLayoutInflater().inflate(R.layout.forum_foot_layout, parent, false);
                holder = new FootViewHolder(foot);
                ((FootViewHolder) holder).loadView = (ImageView) foot.findViewById(R.id.foot_laod);
                ((FootViewHolder) holder).loadText = (TextView) foot.findViewById(R.id.foot_load_text);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Adapter positions are one ahead of forumList because of the header, so realPosition
            // is the index of the post for item rows.
            final int realPosition = position - 1;
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                // The header text and image come from the launching Intent, not from the server
                // response. Each value is only applied when non-empty, so missing extras leave the
                // layout's defaults.
                headName = getIntent().getStringExtra("HEADNAME");
                headContent = getIntent().getStringExtra("HEADCONTENT");
                headUrl = getIntent().getStringExtra("HEADURL");
                if (!TextUtils.isEmpty(headName)) {
                    headViewHolder.headName.setText(headName);
                }
                if (!TextUtils.isEmpty(headContent)) {
                    headViewHolder.headContent.setText(headContent);
                }
                if (!TextUtils.isEmpty(headUrl)) {
                    // The section picture is cropped to a circle by GlideCircleTransform. The
                    // forum image is shown while loading and when the load fails.
                    Glide.with(getApplicationContext()).load(headUrl).transform(new GlideCircleTransform(mBaseActivity)).placeholder(R.mipmap.forum).error(R.mipmap.forum).into(headViewHolder.headIv);
                }
            }
            if (holder instanceof SingleViewHolder) {
                SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
                if (forumList.get(realPosition).getIsimage() == 2) {
                    singleViewHolder.singleContent.setText("" + forumList.get(realPosition).getTitle());
                    singleViewHolder.singleIcon.setVisibility(View.VISIBLE);
                } else {
                    singleViewHolder.singleContent.setText(forumList.get(realPosition).getTitle());
                    singleViewHolder.singleIcon.setVisibility(View.GONE);
                }
                singleViewHolder.singleIcon.setVisibility(View.GONE);
                singleViewHolder.singleName.setText(forumList.get(realPosition).getAuthor());
                // Only the first picture is loaded. The single-image type is chosen only for posts
                // with one or two pictures, so index 0 always exists here.
                Glide.with(getApplicationContext()).load(forumList.get(realPosition).getPiclist().get(0)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(singleViewHolder.singleIv);
                singleViewHolder.singleComment.setText(forumList.get(realPosition).getCommentcount() + "");
                singleViewHolder.singleTime.setText(forumList.get(realPosition).getDateline());
                // realPosition is captured at bind time. Rebinding a recycled row installs a new
                // listener, so each tap opens the post currently shown. The post's pid is sent as
                // the "tid" extra.
                singleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForUmActivity.this, FuromDetailActivity.class);
                        intent.putExtra("tid", forumList.get(realPosition).getPid() + "");
                        intent.putExtra("furom_name", headName);
                        startActivity(intent);
                    }
                });
            }
            if (holder instanceof MultiViewHolder) {
                MultiViewHolder multiViewHolder = (MultiViewHolder) holder;
                // Cleared first so a recycled row does not keep showing the previous post's
                // thumbnails while Glide loads the new ones.
                multiViewHolder.multiIv1.setImageBitmap(null);
                multiViewHolder.multiIv2.setImageBitmap(null);
                multiViewHolder.multiIv3.setImageBitmap(null);
                // The picture strip is shown only for three or more pictures. The multi type also
                // covers posts with no pictures, and for those the strip is hidden.
                if (forumList != null && forumList.get(realPosition).getPiclist() != null && forumList.get(realPosition).getPiclist().size() >= 3) {
                    multiViewHolder.multiIvLayout.setVisibility(View.VISIBLE);
                    // The loop walks every picture but only indexes 0 to 2 load into a view.
                    // Example: a post with 5 pictures shows the first three and ignores the rest.
                    for (int i = 0; i < forumList.get(realPosition).getPiclist().size(); i++) {
                        if (i == 0) {
                            Glide.with(getApplicationContext()).load(forumList.get(realPosition).getPiclist().get(0)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.multiIv1);
                        }
                        if (i == 1) {
                            Glide.with(getApplicationContext()).load(forumList.get(realPosition).getPiclist().get(1)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.multiIv2);
                        }
                        if (i == 2) {
                            Glide.with(getApplicationContext()).load(forumList.get(realPosition).getPiclist().get(2)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.multiIv3);
                        }
                    }
                } else {
                    multiViewHolder.multiIvLayout.setVisibility(View.GONE);
                }
                multiViewHolder.multiTvComment.setText(forumList.get(realPosition).getCommentcount() + "");
                if (forumList.get(realPosition).getIsimage() == 2) {
                    multiViewHolder.multiTvContent.setText("" + forumList.get(realPosition).getTitle());
                    multiViewHolder.multiIcon.setVisibility(View.VISIBLE);
                } else {
                    multiViewHolder.multiTvContent.setText(forumList.get(realPosition).getTitle());
                    multiViewHolder.multiIcon.setVisibility(View.GONE);
                }
                multiViewHolder.multiIcon.setVisibility(View.GONE);
                multiViewHolder.multiTvName.setText(forumList.get(realPosition).getAuthor());
                multiViewHolder.multiTvTime.setText(forumList.get(realPosition).getDateline());
                // Same navigation as the single-image row: the post's pid goes to the detail
                // screen as "tid", together with the section name from the header.
                multiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForUmActivity.this, FuromDetailActivity.class);
                        intent.putExtra("tid", forumList.get(realPosition).getPid() + "");
                        intent.putExtra("furom_name", headName);
                        startActivity(intent);
                    }
                });
            }
            if (holder instanceof FootViewHolder) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_animation);
                // isLoading is set before the request and cleared in its callbacks, each followed
                // by notifyDataSetChanged. The footer therefore spins while a request runs and
                // shows the idle text otherwise.
                if (isLoading) {
                    footViewHolder.loadView.startAnimation(operatingAnim);
                    footViewHolder.loadText.setText("数据加载中");
                } else {
                    footViewHolder.loadView.clearAnimation();
                    footViewHolder.loadText.setText("加载更多");
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, plus one for the footer only while more pages exist.
            // Example: 8 posts give 10 rows with isMore and 9 without.
            return isMore ? forumList.size() + 2 : forumList.size() + 1;
        }

        class HeadViewHolder extends RecyclerView.ViewHolder {
            ImageView headIv;
            TextView headContent;
            TextView headName;

            public HeadViewHolder(View itemView) {
                super(itemView);
            }
        }

        class SingleViewHolder extends RecyclerView.ViewHolder {
            ImageView singleIv;
            TextView singleContent;
            TextView singleComment;
            ImageView singleIcon;
            TextView singleTime;
            TextView singleName;

            public SingleViewHolder(View itemView) {
                super(itemView);
            }
        }

        class MultiViewHolder extends RecyclerView.ViewHolder {
            ImageView multiIv1;
            ImageView multiIv2;
            ImageView multiIv3;
            TextView multiTvContent;
            TextView multiTvComment;
            ImageView multiIcon;
            TextView multiTvTime;
            TextView multiTvName;
            LinearLayout multiIvLayout;

            public MultiViewHolder(View itemView) {
                super(itemView);
            }
        }

        class FootViewHolder extends RecyclerView.ViewHolder {
            ImageView loadView;
            TextView loadText;

            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * A Retrofit service description: a form-encoded POST to interest/GetSubSectionList whose
     * fields come from the map built out of GetForumParam.
     */
    private interface GetForumPage {
        @FormUrlEncoded
        @POST("interest/GetSubSectionList")
        Call<GetForumResult> getForumPage(@FieldMap Map<String, Object> map);
    }

    /**
     * refresh=true asks for page 1 and replaces the list on success. refresh=false asks for mPage,
     * which the scroll listener has already advanced, and appends.
     */
    private void doGetForumPage(final boolean refresh) {
        isLoading = true;
        // Redrawing before the request starts makes the footer show its loading state right away.
        myAdapter.notifyDataSetChanged();
        // A Retrofit client and service are built for each request from the fixed base URL.
        GetForumPage getForumPage = CommonUtils.buildRetrofit("https://api.example:8080/app/api/").create(ForUmActivity.GetForumPage.class);
        GetForumParam param = new GetForumParam();
        param.setPage((refresh ? 1 : mPage) + "");
        param.setRegion(Constants.REGION);
        param.setFid(getIntent().getStringExtra("FORUMFID"));
        // The call is stored before it is enqueued, so onDestroy can cancel it even while it is in
        // flight.
        Call<GetForumResult> call = getForumPage.getForumPage(CommonUtils.getPostMap(param));
        tasks.add(call);
        call.enqueue(new Callback<GetForumResult>() {

            @Override
            public void onResponse(Call<GetForumResult> call, Response<GetForumResult> response) {
                // Any response, even a server error, ends the pull animation and hides the failure
                // view. Only onFailure shows that view.
                animPtrFrameLayout.refreshComplete();
                onFaiulLayout.setVisibility(View.GONE);
                // ResultHandler decides from the body whether onSuccess, onNetError or onError
                // runs. The two error paths only undo the page advance of a page load.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetForumResult>() {
                    @Override
                    public void onSuccess(GetForumResult result) {
                        if (refresh) {
                            if (forumList.size() > 0 && result.getSubsectionlist().size() > 0) {
                                //获取更新的数据条数
                                int updateCount = result.getSubsectionlist().size() - forumList.size();
                                if (updateCount > 0) {
                                    //提示语设置
                                    mToastTv.setText("已为您更新了" + updateCount + "条数据");
                                } else {
                                    //提示语设置
                                    mToastTv.setText("请休息会，暂无更新");
                                }
                            } else {
                                mToastTv.setText("");
                            }
                            // The old list is cleared only after a refresh has succeeded, so a
                            // failed refresh keeps the posts already shown.
                            forumList.clear();
                            mPage = 1;
                        }
                        forumList.addAll(result.getSubsectionlist());
                        // havemore 0 stops paging and 1 allows it. Any other value leaves isMore
                        // as it was.
                        if (result.getHavemore() == 0) {
                            isMore = false;
                        } else if (result.getHavemore() == 1) {
                            isMore = true;
                        }
                    }

                    @Override
                    public void onNetError() {
                        if (!refresh) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!refresh) {
                            mPage--;
                        }
                    }
                });
                // Runs after ResultHandler.Handle returns, whatever the outcome, so the footer
                // leaves its loading state and the list shows the new data.
                isLoading = false;
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GetForumResult> call, Throwable t) {
                animPtrFrameLayout.refreshComplete();
                isLoading = false;
                // Only a page load moved mPage forward, so only that case steps it back for the
                // same page to be asked again.
                if (!refresh) {
                    mPage--;
                }
                myAdapter.notifyDataSetChanged();
                // The failure view with its retry text is shown only for a failed refresh. A
                // failed page load keeps the existing list and relies on the toast below.
                if (refresh) {
                    onFaiulLayout.setVisibility(View.VISIBLE);
                    mRefresh.setEnabled(true);
                }
                // Logging is wrapped so that an exception thrown while logging cannot stop the
                // toast below from being shown.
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
        // Refreshing on every resume reloads page 1 when the user returns, for example from a
        // post's detail screen.
        doGetForumPage(true);
        // 计算用户的停留时间
        String className = this.getLocalClassName();
        String pkg = this.getPackageName();
        String clsTAG = className + "," + pkg;
        HashMap<String, String> pro = new HashMap<>();
        pro.put("NewsId", clsTAG);
        // The page record is keyed by the getTAG of the activity that myApplication reports below
        // the current one. That activity must be a BaseActivity, or the cast throws.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, pro, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timing started in onResume, so each visible period is recorded as one
        // interval.
        TAController.pageStopRecord();
    }
}
