/*
 * Lists the activities the signed-in user manages in a RecyclerView inside a pull-to-refresh
 * frame, and opens FriendActivity with an activity's id when its row is tapped. doMyManActive is
 * the single fetch path. A refresh always requests page 1 and replaces activelsits. A scroll to
 * the last row, while more data exists, first increments mPage and then appends the new page.
 * isLoading blocks overlapping scroll loads, and mHaveMore carries the server's havemore flag
 * between requests. onResume and onPause bracket the visible period with paired page start and
 * stop recording calls.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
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
import com.pribevan.idongyang.params.MyManActiveParams;
import com.pribevan.idongyang.result.GetManActiveResult;
import com.pribevan.idongyang.result.model.Activelsit;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.shop.FriendActivity;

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
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 我的->活动管理
 */
public class MyManagementActivity extends BaseActivity {

    private FrameLayout back;
    private RecyclerView mRecyclerView;
    private AnimPtrFrameLayout  animPtrFrameLayout;
    private MyActivityAdapter activityAdapter;
    /**
     * Shared with MyActivityAdapter as its mList. The list is cleared and appended in place, so
     * the adapter always sees the current contents.
     */
    private List<Activelsit> activelsits;
    private LinearLayoutManager layoutManager;
    /**
     * Page requested by the latest scroll load. It returns to 1 only after a refresh succeeds, and
     * drops by one when a scroll load fails.
     */
    private int mPage = 1;
    /**
     * isLoading is true from sending a request until its response or failure arrives. mHaveMore
     * stays false until a success reports havemore 1.
     */
    private boolean isLoading,mHaveMore;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // The layout must be set before the view lookups below.
        setContentView(R.layout.managementactivity);
        back = (FrameLayout) findViewById(R.id.back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recy_activity);
        animPtrFrameLayout = (AnimPtrFrameLayout) findViewById(R.id.ptr_fl);
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Fetches only when a user id above zero is stored. Otherwise the list stays empty until
        // the user pulls to refresh.
        if (MyApplication.mUserInfo.getUserid() > 0){
            doMyManActive(true);
        }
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
        animPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull-down starts only when the RecyclerView, rather than the content view
                // passed in, is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 1, whether or not a scroll load is pending.
                doMyManActive(true);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Triggers when the last row is visible during a downward scroll, more pages
                // exist, and no request is pending. For example, with 10 rows loaded and mPage at
                // 1, reaching row index 9 requests page 2.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (dy > 0 && mHaveMore && !isLoading) {
                        mPage++;
                        doMyManActive(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The list is created before the adapter because the adapter's constructor keeps a
        // reference to it.
        activelsits = new ArrayList<>();
        layoutManager = new LinearLayoutManager(mBaseActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        activityAdapter = new MyActivityAdapter(this);
        mRecyclerView.setAdapter(activityAdapter);
        mRecyclerView.addItemDecoration(new Divider(this, 0));
    }

    /**
     * With refresh set, it requests page 1 and later replaces the list. Otherwise it sends mPage,
     * which the scroll listener has already advanced.
     */
    private void doMyManActive(final boolean refresh){
        isLoading = true;
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.newsapp.example:8080/service/api/");
        MyManActive myManActive = retrofit.create(MyManActive.class);
        MyManActiveParams params = new MyManActiveParams();
        params.setRegion(Constants.REGION);
        // A refresh while mPage is 3 still sends page 1; mPage itself goes back to 1 only on
        // success.
        params.setPage("" + (refresh ? 1 : mPage));
        params.setUserid("" + MyApplication.mUserInfo.getUserid());
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<GetManActiveResult> call = myManActive.GetMyManActive(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<GetManActiveResult>() {
            @Override
            public void onResponse(Call<GetManActiveResult> call, Response<GetManActiveResult> response) {
                // For every response, the refresh header is ended and isLoading cleared before the
                // body is examined.
                animPtrFrameLayout.refreshComplete();
                isLoading = false;
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetManActiveResult>() {
                    @Override
                    public void onSuccess(GetManActiveResult result) {
                        // Clearing on success rather than on request keeps the current rows until
                        // replacements arrive. mHaveMore is reset so that only this page's flag
                        // counts.
                        if (refresh){
                            mPage = 1;
                            activelsits.clear();
                            mHaveMore = false;
                            activityAdapter.notifyDataSetChanged();
                        }
                        activelsits.addAll(result.getActivelsit());
                        // havemore values other than 0 or 1 leave mHaveMore unchanged, which after
                        // a refresh means false.
                        if (result.getHavemore() == 0){
                            mHaveMore = false;
                        }else if (result.getHavemore() == 1){
                            mHaveMore = true;
                        }
                        activityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {
                        // A failed scroll load undoes the listener's increment, so the next scroll
                        // asks for the same page again. A refresh never changed mPage.
                        if (!refresh){
                            mPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Code 11 clears the stored user and opens LoginActivity. This screen
                        // stays open, and the page rollback below still runs.
                        if (code == 11) {
                            Intent intent = new Intent(MyManagementActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                        if (!refresh){
                            mPage--;
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetManActiveResult> call, Throwable t) {
                // On a transport failure: end the header, undo a scroll load's page increment,
                // clear isLoading and rebind the rows.
                animPtrFrameLayout.refreshComplete();
                if (!refresh){
                    mPage--;
                }
                isLoading = false;
                activityAdapter.notifyDataSetChanged();
                // getMessage can return null, so the log call is wrapped to keep a failure there
                // from skipping the toast.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getTAG() {
        // Identifies the screen as its local class name and package name joined by a comma.
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Builds the same name as getTAG under the key "NewsId" and labels the page with the tag
        // of the activity below this one. That activity must be a BaseActivity, or the cast
        // throws. The start call here pairs with the stop call in onPause.
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> id= new HashMap<>();
        id.put("NewsId",name);
        String pak=((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, id, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }



    /**
     * Binds Activelsit rows through a weak reference to the activity. Holders are created and
     * bound only while the activity is still reachable; otherwise onCreateViewHolder returns null
     * and binding is skipped.
     */
    private class MyActivityAdapter extends RecyclerView.Adapter{

        /**
         * View-type codes: 0 selects the loading footer layout and 1 an activity row.
         */
        private static final int FOOTPOSITON = 0;
        private static final int CONTENTPOSITON = 1;
        private WeakReference<MyManagementActivity> mFrence;
        private LayoutInflater inflater;
        private List<Activelsit> mList;

        private MyActivityAdapter(MyManagementActivity activity) {
            mFrence = new WeakReference<MyManagementActivity>(activity);
            // Starts with an empty list. That list is replaced by the activity's activelsits,
            // because the reference resolves here while the caller still holds the activity.
            mList = new ArrayList<>();
            if (mFrence.get() != null){
                inflater = mFrence.get().getLayoutInflater();
                mList = mFrence.get().activelsits;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer type is chosen only for position size + 1; with 5 items, that is position
            // 6.
            return position == mList.size() +1 ? FOOTPOSITON : CONTENTPOSITON;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyManagementActivity activity = mFrence.get();
            if (activity != null){
                if (viewType == CONTENTPOSITON){
                    // The row is inflated with the parent but not attached, so the row layout's
                    // parameters apply.
                    View view = inflater.inflate(R.layout.item_activity,parent,false);
                    MainViewHolder holder = new MainViewHolder(view);
                    holder.mTitle = (TextView) view.findViewById(R.id.item_activity_title);
                    holder.mTimes = (TextView) view.findViewById(R.id.item_activity_time);
                    holder.mPlace = (TextView) view.findViewById(R.id.item_activity_place);
                    holder.mIsok = (TextView) view.findViewById(R.id.item_activity_ok);
                    holder.mIv = (ImageView) view.findViewById(R.id.iv_activty);
                    return holder;
                }else if (viewType == FOOTPOSITON){
                    View view = inflater.inflate(R.layout.foot_layout,parent,false);
                    LoadViewHolder loadViewHolder = new LoadViewHolder(view);
                    loadViewHolder.loadView = (ImageView) view.findViewById(R.id.foot_laod);
                    loadViewHolder.loadText = (TextView) view.findViewById(R.id.foot_load_text);
                    return loadViewHolder;
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyManagementActivity activity = mFrence.get();
            if (activity != null){
                if (holder instanceof MainViewHolder){
                    final MainViewHolder viewHolder = (MainViewHolder) holder;
                    viewHolder.mTitle.setText(mList.get(position).getName());
                    viewHolder.mTimes.setText(mList.get(position).getTimes());
                    viewHolder.mPlace.setText(mList.get(position).getAddress());
                    // Loads the row image cropped to fill, with the default small picture shown
                    // while loading and on error.
                    Glide.with(mBaseActivity)
                            .load(mList.get(position).getImgurl())
                            .placeholder(R.mipmap.list_small_pic_default)
                            .error(R.mipmap.list_small_pic_default)
                            .centerCrop()
                            .into(viewHolder.mIv);
                    // The listener is set again on each bind and reads the item at the captured
                    // position when tapped. FriendActivity receives the activeid as a string under
                    // "id".
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyManagementActivity.this,FriendActivity.class);
                            intent.putExtra("id",String.valueOf(mList.get(position).getActiveid()));
                            startActivity(intent);
                        }
                    });

                }else if (holder instanceof LoadViewHolder){
                    LoadViewHolder loadViewHolder = (LoadViewHolder) holder;
                    // The footer spins the load animation and shows the loading text while a
                    // request is pending; otherwise it clears the animation and shows the
                    // load-more text.
                    Animation animation = AnimationUtils.loadAnimation(activity.mBaseActivity, R.anim.foot_load_anim);
                    if (activity.isLoading){
                        loadViewHolder.loadView.startAnimation(animation);
                        loadViewHolder.loadText.setText("数据正在加载");
                    }else{
                        loadViewHolder.loadView.clearAnimation();
                        loadViewHolder.loadText.setText("加载更多");
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            // The item count equals the number of loaded activities.
            return mList.size();
        }

        /**
         * Its view fields are filled once in onCreateViewHolder and reused on every bind.
         */
        private class MainViewHolder extends RecyclerView.ViewHolder{
            private TextView mTitle;
            private TextView mTimes;
            private TextView mPlace;
            private TextView mIsok;
            private ImageView mIv;
            public MainViewHolder(View itemView) {
                super(itemView);
            }
        }

        class LoadViewHolder extends RecyclerView.ViewHolder{
            ImageView loadView;
            TextView loadText;
            public LoadViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Retrofit service for the managed-activities endpoint. The map sent is built by
     * CommonUtils.getPostMap from MyManActiveParams.
     */
    private interface MyManActive{
        @POST("active/GetMyManActive")
        @FormUrlEncoded
        Call<GetManActiveResult> GetMyManActive(@FieldMap Map<String,Object> map);
    }
}
