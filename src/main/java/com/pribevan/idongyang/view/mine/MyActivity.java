/*
 * Shows the signed-in user's activities in a paged RecyclerView with pull-to-refresh and load-more
 * on scroll. doMyActiveList posts a form request through Retrofit and appends the result rows to
 * activelsits. The adapter reads that same list by reference. The mHaveMore flag decides whether
 * the adapter adds a footer row, and isLoading decides what that footer shows. initViews must run
 * before requestOnCreate, because doMyActiveList calls activityAdapter straight away. onResume and
 * onPause bracket page-statistics recording.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.result.GetMyActiveListResult;
import com.pribevan.idongyang.result.model.Activelsit;
import com.pribevan.idongyang.result.model.GetMyActiveListParams;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.shop.PlaceActivity;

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

public class MyActivity extends BaseActivity {

    private MyActivityAdapter activityAdapter;
    /**
     * The same list object the adapter holds as mList. It is only cleared and appended to, never
     * reassigned, so the adapter always sees current data.
     */
    private List<Activelsit> activelsits;
    private RecyclerView mRecyclerView;
    private FrameLayout back;
    private TextView addPlace;
    /**
     * The page last asked for by load-more. It is incremented before each load-more request and
     * decremented again if that request fails, so a retry asks for the same page.
     */
    private int mPage = 1;
    private AnimPtrFrameLayout animPtrFrameLayout;
    /**
     * Copied from the server's havemore flag. While it is true, the adapter reports one extra
     * footer row.
     */
    private boolean mHaveMore;
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of a request until its response or failure is handled. It blocks
     * repeated load-more triggers and picks the footer text.
     */
    private boolean isLoading;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.myactivity);
        back = (FrameLayout) findViewById(R.id.back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recy_activity);
        addPlace = (TextView) findViewById(R.id.add_place);
        animPtrFrameLayout = (AnimPtrFrameLayout) findViewById(R.id.ptr_fl);

    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // The first load is a refresh, so it asks for page 1 and clears the list when the data
        // arrives.
        doMyActiveList(true);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyActivity.this.finish();
            }
        });

        addPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PlaceActivity.class));
            }
        });

        // 设置下拉刷新
        animPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the RecyclerView itself is scrolled to the
                // top. The recycler is passed instead of the content view given to this method.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // 下拉刷新重新加载
                doMyActiveList(true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 上滑加载更多
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && dy > 0 && mHaveMore&&!isLoading) {
                    // The page is incremented before the call, so doMyActiveList(false) sends the
                    // new value. For example, after page 1 returns havemore 1, scrolling down onto
                    // the footer sets mPage to 2. The isLoading check stops onScrolled, which
                    // fires many times, from starting a second request.
                    mPage += 1;
                    doMyActiveList(false);
                }
            }
        });

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must be created before the adapter, because the adapter copies this reference in its
        // constructor. Replacing the list later would leave the adapter on the old one.
        activelsits = new ArrayList<>();
        // Setup RecyclerView
        layoutManager = new LinearLayoutManager(mBaseActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        activityAdapter = new MyActivityAdapter(this);
        mRecyclerView.setAdapter(activityAdapter);
        mRecyclerView.addItemDecoration(new Divider(this, 1));
    }

    /**
     * Binds one row per entry in mList, plus one footer row at index mList.size() while mHaveMore
     * is true. It reaches the activity only through a weak reference.
     */
    private class MyActivityAdapter extends RecyclerView.Adapter {

        private WeakReference<MyActivity> mFrence;
        private List<Activelsit> mList;
        private LayoutInflater inflater;
        /**
         * View type of the trailing footer row; CONTENTPOSITON is used for every data row.
         */
        private static final int FOOTPOSITON = 0;
        private static final int CONTENTPOSITON = 1;

        private MyActivityAdapter(MyActivity activity) {
            mFrence = new WeakReference<MyActivity>(activity);
            mList = new ArrayList<>();
            // If the activity is already gone, mList stays a new empty list and inflater stays
            // null.
            if (mFrence.get() != null) {
                inflater = mFrence.get().getLayoutInflater();
                mList = mFrence.get().activelsits;
            }
        }


        @Override

        public int getItemViewType(int position)
        {
            // A position equal to the list size is the footer. With 10 items, position 10 is the
            // footer, and it exists only when getItemCount added one.
            return position == mList.size() ? FOOTPOSITON : CONTENTPOSITON;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyActivity myActivity = mFrence.get();
            if (myActivity != null) {
                if (viewType == CONTENTPOSITON){
                    View view = inflater.inflate(R.layout.item_activity, parent, false);
                    MainViewHolder mainViewHolder = new MainViewHolder(view);
                    mainViewHolder.mTitle = (TextView) view.findViewById(R.id.item_activity_title);
                    mainViewHolder.mTimes = (TextView) view.findViewById(R.id.item_activity_time);
                    mainViewHolder.mPlace = (TextView) view.findViewById(R.id.item_activity_place);
                    mainViewHolder.mIsok = (TextView) view.findViewById(R.id.item_activity_ok);
                    mainViewHolder.mIv = (ImageView) view.findViewById(R.id.iv_activty);
                    mainViewHolder.mMis = (ImageView) view.findViewById(R.id.state_actvity);
                    return mainViewHolder;
                }
                else if (viewType==FOOTPOSITON){
                    View view = inflater.inflate(R.layout.foot_layout, parent, false);
                    LoadViewHolder loadViewHolder = new LoadViewHolder(view);
                    loadViewHolder.loadView= (ImageView)view.findViewById(R.id.foot_laod);
                    loadViewHolder.loadText =(TextView) view.findViewById(R.id.foot_load_text);
                    return loadViewHolder;
                }
            }
            // Reached when the activity has been collected or the view type is unknown.
            return null;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MyActivity myActivity = mFrence.get();
            if (myActivity!= null){
                if (holder instanceof MainViewHolder){
                    MainViewHolder viewHolder = (MainViewHolder) holder;
                    viewHolder.mTitle.setText(mList.get(position).getName());
                    viewHolder.mTimes.setText(mList.get(position).getTimes());
                    viewHolder.mPlace.setText(mList.get(position).getAddress());
                    // Holders are recycled, so the status text is cleared and the state icon
                    // hidden before the state checks set them again for this row.
                    viewHolder.mIsok.setText("");

                    viewHolder.mMis.setVisibility(View.GONE);

                    // State 0 shows "awaiting payment" in pink.
                    if (mList.get(position).getState() == 0) {
                        viewHolder.mIsok.setText("待支付");
                        viewHolder.mIsok.setTextColor(Color.parseColor("#FF4081"));

                    }
                    if (mList.get(position).getState() == 1) {
                        viewHolder.mIsok.setText("已完成");
                        // For state 1 the "completed" label is replaced at once by the
                        // verification label. If goods are needed, shipping status is appended.
                        // For example, verificationstate 0, needgoods 1 and goodstate 1 give
                        // "awaiting verification shipped" in yellow.
                        if (mList.get(position).getVerificationstate() == 1) {
                            viewHolder.mIsok.setText("已核销");
                            viewHolder.mIsok.setTextColor(Color.parseColor("#639DDB"));
                        } else {
                            viewHolder.mIsok.setText("待核销");
                            viewHolder.mIsok.setTextColor(Color.parseColor("#48dd67"));
                        }
                        if (mList.get(position).getNeedgoods() != 0 && mList.get(position).getGoodstate() == 1) {
                            viewHolder.mIsok.append(" 已发货");
                            viewHolder.mIsok.setTextColor(Color.parseColor("#ffe06d"));
                        } else if (mList.get(position).getNeedgoods() != 0) {
                            viewHolder.mIsok.append(" 未发货");
                        }
                    }
                    // State 2 shows only the mMis image and leaves the text empty.
                    if (mList.get(position).getState() == 2) {
                        viewHolder.mMis.setVisibility(View.VISIBLE);
                    }
                    // State 3 means a refund has been requested; state 4 means refunded.
                    if (mList.get(position).getState() == 3) {
                        viewHolder.mIsok.setText("退款申请中");
                        viewHolder.mIsok.setTextColor(Color.parseColor("#ff9566"));
                    }
                    if (mList.get(position).getState() == 4) {
                        viewHolder.mIsok.setText("已退款");
                        viewHolder.mIsok.setTextColor(Color.parseColor("#acacac"));
                    }

                    // The same default image is used while loading and when loading fails.
                    Glide.with(mBaseActivity).load(mList.get(position).getImgurl()).placeholder(R.mipmap.list_small_pic_default).error(R.mipmap.list_small_pic_default).centerCrop().into(viewHolder.mIv);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured at bind time picks the row, and its activeid
                            // is sent as a string extra under "ActiveId".
                            String id = String.valueOf(mList.get(position).getActiveid());
                            Intent i = new Intent(MyActivity.this, MyActivityDetail.class);
                            i.putExtra("ActiveId", id);

                            startActivity(i);
                        }
                    });
                }
                else if (holder instanceof LoadViewHolder)
                {
                    LoadViewHolder loadViewHolder = (LoadViewHolder) holder;
                    // The animation runs only while a request is in flight. Otherwise it is
                    // cleared and the footer invites loading more.
                    Animation loadAnim = AnimationUtils.loadAnimation(myActivity.mBaseActivity,R.anim.foot_load_anim);
                    if (myActivity.isLoading){
                        loadViewHolder.loadView.startAnimation(loadAnim);
                        loadViewHolder.loadText.setText("数据正在加载");
                    } else{
                        loadViewHolder.loadView.clearAnimation();
                        loadViewHolder.loadText.setText("加载更多");
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size while more pages exist, so the footer is counted.
            return mFrence.get() != null && mFrence.get().mHaveMore ? mList.size() + 1 : mList.size();
        }

        private class MainViewHolder extends RecyclerView.ViewHolder {

            private TextView mTitle;
            private TextView mTimes;
            private TextView mPlace;
            private TextView mIsok;
            private ImageView mIv;
            private ImageView mMis;


            public MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        class LoadViewHolder extends RecyclerView.ViewHolder
        {

            TextView loadText;
            ImageView loadView;

            public LoadViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
    // 图片灰度化
    public static final Bitmap grey(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrey);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrey;
    }


    private void doMyActiveList(final boolean refresh) {
       // Set before the request, and the adapter notified, so the footer shows the loading text
       // while waiting.
       isLoading = true;
        activityAdapter.notifyDataSetChanged();
        MyActiveList activeList = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(MyActiveList.class);
        GetMyActiveListParams params = new GetMyActiveListParams();
        // A refresh always asks for page 1 whatever mPage holds. A load-more sends mPage, which
        // the scroll listener has already incremented.
        params.setPage("" + (refresh ? 1 : mPage));
        params.setRegion(Constants.REGION);
        params.setUserid("" + MyApplication.mUserInfo.getUserid());
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<GetMyActiveListResult> call = activeList.GetActiveList(
                CommonUtils.getPostMap(params));
        call.enqueue(new Callback<GetMyActiveListResult>() {
            @Override
            public void onResponse(final Call<GetMyActiveListResult> call, Response<GetMyActiveListResult> response) {
                // Runs on every HTTP response, whatever its content, so the pull header always
                // stops.
                animPtrFrameLayout.refreshComplete();
                ResultHandler.Handle(getApplicationContext(), response.body(), new ResultHandler.OnHandleListener<GetMyActiveListResult>() {
                    @Override
                    public void onSuccess(GetMyActiveListResult result) {

                        // 刷新数据
                        if (refresh) {
                            // Old rows are cleared only once new data has arrived, so they stay
                            // visible during the refresh.
                            mPage = 1;
                            activelsits.clear();
                            mHaveMore = false;
                            activityAdapter.notifyDataSetChanged();
                        }

                        activelsits.addAll(result.getActivelsit());

                        // A havemore value other than 0 or 1 leaves mHaveMore unchanged.
                        if (result.getHavemore() == 0) {
                            mHaveMore = false;
                        } else if (result.getHavemore() == 1) {
                            mHaveMore = true;
                        }

                        activityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {
                        if (!refresh) {
                            // Undoes the scroll listener's increment so the next scroll asks for
                            // the same page again.
                            mPage -= 1;
                        }
                    }

                    @Override
                    public void onError(final int code, String message) {
                        // 登录失效，清除用户信息并重新登录
                        if (code == 11) {
                            Intent intent = new Intent(MyActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            MyActivity.this.startActivity(intent);

                        }
                         if (!refresh){
                          mPage -=1;
                        }
                    }
                });
                // Runs after the result handler, whatever the outcome, so the footer always
                // returns to its idle text.
                isLoading = false;
                activityAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<GetMyActiveListResult> call, Throwable t) {
                // On transport failure the header stops, any load-more page increment is undone,
                // and the loading state is cleared before the toast is shown.
                animPtrFrameLayout.refreshComplete();
                if (!refresh) {
                    mPage -= 1;
                }
                isLoading = false;
                activityAdapter.notifyDataSetChanged();
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(MyActivity.this.getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built the same way as getTAG, and sent to the statistics call as the NewsId entry.
        String newsId = this.getLocalClassName() + "," + this.getPackageName();
        HashMap<String, String> contenttypeInfo = new HashMap<>();
        contenttypeInfo.put("NewsId", newsId);


        // The page tag is taken from the activity below the current one, which is cast to
        // BaseActivity.
        String pak = ((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, contenttypeInfo, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the record started in onResume.
        TAController.pageStopRecord();
    }

    // 页面统计的标记
    @Override
    public String getTAG() {
        return this.getLocalClassName() + "," + this.getPackageName();
    }

    /**
     * A Retrofit interface for a form-encoded POST to active/GetMyActiveList, relative to the base
     * URL given in doMyActiveList. Its fields come from CommonUtils.getPostMap(params).
     */
    private interface MyActiveList {
        @FormUrlEncoded
        @POST("active/GetMyActiveList")
        Call<GetMyActiveListResult> GetActiveList(@FieldMap Map<String, Object> params);

    }
}
