/*
 * Shows a home feed: a grid of service shortcuts at the top, then a paged list of info items
 * fetched by a form POST, with pull-to-refresh and load-more at the bottom. doGetHomeInfo posts
 * the page number and region. On success it either replaces (refresh) or appends to the fragment's
 * two lists. ContentAdapter and ServiceAdapter hold those same list objects, so each change needs
 * only notifyDataSetChanged. mPage, mHaveMore and isLoading are shared by the scroll listener, the
 * refresh triggers and the request callbacks; mPage is raised before a load-more and lowered when
 * a load fails. Read state lives in a local info_list table: a tap inserts a row, and every load
 * re-reads it to grey out seen titles.
 */
package com.pribevan.idongyang.view.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.db.InfoList;
import com.pribevan.idongyang.params.GetHomeInfoParam;
import com.pribevan.idongyang.result.GetHomeInfoResult;
import com.pribevan.idongyang.result.model.Info;
import com.pribevan.idongyang.result.model.ServiceInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;
import com.pribevan.idongyang.view.info.ActionActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.info.SpecialActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;
import com.pribevan.idongyang.view.shop.ShopActivityDetail;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Uses the inherited mBaseActivity throughout, including from both adapters, for context,
 * inflaters, dialogs and starting activities.
 */
public class HomeFragment extends BaseFragment{
    private AnimPtrFrameLayout mPtr;
    private RecyclerView mContentRV;
    private ContentAdapter mContentAdapter;
    /**
     * Service shortcuts for the header grid. Each refresh replaces them and a load-more leaves
     * them alone. ServiceAdapter reads this same list object.
     */
    private List<ServiceInfo> mServiceList;
    /**
     * Feed items in display order. ContentAdapter reads this same object, and adapter position
     * equals index + 1 because the header row comes first.
     */
    private List<Info> mContentList;
    private LinearLayoutManager mContentManager;
    /**
     * Every call started by doGetHomeInfo is added here so onDestroy can cancel them.
     */
    private List<Call> mTasks;
    /**
     * Set from the last response's havemore flag. It lets the scroll listener request the next
     * page, and it makes ContentAdapter count a footer row.
     */
    private boolean mHaveMore;
    /**
     * Page to request. It starts at 1, each refresh resets it to 1, a load-more raises it
     * beforehand, and a failed load lowers it again.
     */
    private int mPage = 1;
    /**
     * True while a request is in flight. It blocks further load-more triggers and makes the footer
     * show its spinning loading state.
     */
    private boolean isLoading;
    private LinearLayout mLoadFailLL;
    private TextView mRefresh;
    private TextView mTitle;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        mPtr = view.findViewById(R.id.ptr_fl);
        mContentRV = view.findViewById(R.id.content_rv);
        mLoadFailLL = view.findViewById(R.id.load_fail_ll);
        mRefresh = view.findViewById(R.id.refresh_tv);
        mTitle = view.findViewById(R.id.title_tv);
        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both lists must exist before ContentAdapter is built below, because its constructor
        // keeps these exact list objects rather than copies.
        mServiceList = new ArrayList<>();
        mContentList = new ArrayList<>();
        mTasks = new ArrayList<>();
        // Kept as a field because the scroll listener asks it for the last visible position and
        // the item count.
        mContentManager = new LinearLayoutManager(mBaseActivity);
        mContentRV.setLayoutManager(mContentManager);
        // The adapter reads isLoading, mHaveMore and the lists from this fragment through a weak
        // reference.
        mContentAdapter = new ContentAdapter(this);
        mContentRV.setAdapter(mContentAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 进入首页模块 请将模块名称传入 moduleStartRecord方法中
        TAController.moduleStartRecord("服务");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the module record opened in onResume, so start and stop stay paired across each
        // pause.
        TAController.moduleStopRecord();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mPtr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is allowed only when the list cannot scroll further up, that is, when
                // it shows its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mContentRV, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1; doGetHomeInfo(true) then replaces both
                // lists instead of appending.
                mPage = 1;
                doGetHomeInfo(true);
            }
        });
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only when the last row is visible, the user scrolls down (dy > 0), the
                // server reported more pages and no request runs. With 10 items and mHaveMore
                // true, itemCount is 12, so the check passes once row 11, the footer, comes into
                // view.
                if (mContentManager.findLastVisibleItemPosition() == mContentManager.getItemCount() - 1 &&
                        dy > 0 && mHaveMore && !isLoading){
                    // Raised before the request so the param carries the next page; every failure
                    // path lowers it again.
                    mPage ++;
                    doGetHomeInfo(false);
                }
            }
        });
        mContentAdapter.setOnItemClickListener(new ContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                Intent intent = new Intent();
                // The item's type picks the target screen, and each target gets the item's id or
                // link as a string extra under the key it reads. A type not listed opens nothing
                // but is still marked read below.
                switch (mContentList.get(position).getType()){
                    case 1:{
                        intent.setClass(mBaseActivity, InfoDetailActivity.class);
                        intent.putExtra("newid", ""+mContentList.get(position).getInfointroid());
                        intent.putExtra("news_type",mContentList.get(position).getTag());
                        intent.putExtra("name","HomeFragment");
                        startActivity(intent);
                        break;
                    }
                    case 2:{
                        intent.setClass(mBaseActivity, SpecialActivity.class);
                        intent.putExtra("id", ""+mContentList.get(position).getInfointroid());
                        startActivity(intent);
                        break;
                    }
                    case 3:{
                        intent.setClass(mBaseActivity, ServiceActivity.class);
                        intent.putExtra("url",""+mContentList.get(position).getLinkurl());
                        startActivity(intent);
                        break;
                    }
                    case 4:{
                        intent.setClass(mBaseActivity, InterestDetailActivity.class);
                        intent.putExtra("newid",""+mContentList.get(position).getInfointroid());
                        startActivity(intent);
                        break;
                    }
                    case 8:{
                        intent.setClass(mBaseActivity, ActionActivity.class);
                        intent.putExtra("ActiveId",""+mContentList.get(position).getInfointroid());
                        startActivity(intent);
                        break;
                    }
                    case 7:{
                        intent.setClass(mBaseActivity, ShopActivityDetail.class);
                        intent.putExtra("ActiveId",""+mContentList.get(position).getInfointroid());
                        startActivity(intent);
                        break;
                    }
                }

                // The first open is recorded in info_list under the same infoid and type that
                // doGetHomeInfo queries, so the item stays read after later reloads. The in-memory
                // flag and rebind recolour the title at once.
                if (!mContentList.get(position).isRead()){
                    MyApplication.mDB.insert("info_list",
                            new InfoList.Builder()
                                    .infoid(mContentList.get(position).getInfointroid())
                                    .type(mContentList.get(position).getType())
                                    .build());
                    mContentList.get(position).setRead(true);
                    mContentAdapter.notifyDataSetChanged();
                }

            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button stays disabled until onFailure of a refresh enables it again,
                // so repeated taps cannot stack requests.
                mRefresh.setEnabled(false);
                mPage = 1;
                doGetHomeInfo(true);
            }
        });
        // The empty listener makes the failure overlay clickable, so taps on it are consumed and
        // do not reach the list underneath.
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void requestOnViewCreated() {
        super.requestOnViewCreated();
        // The first load is done as a refresh, so both the service grid and page 1 of the feed get
        // filled.
        doGetHomeInfo(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request this fragment started, whether it has finished or not.
        for (Call temp : mTasks){
            temp.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 is the request code getPermission uses. Only CALL_PHONE is requested, so index 0
        // holds its result.
        if (requestCode == 1002){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                // The explanation dialog appears only when the system reports that a rationale
                // should be shown. A grant needs no handling here; the next tap on the shortcut
                // finds the permission present.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mBaseActivity,permissions[0])){
                    AlertDialog dialog = new AlertDialog.Builder(mBaseActivity)
                            .setMessage("该功能需要赋予拨打电话的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true only if CALL_PHONE is already granted. Otherwise it starts the system request
     * and returns false, so the tap that caused it places no call.
     */
    private boolean getPermission(){
        boolean isGrant;
        //check permission
        int permission = ContextCompat.checkSelfPermission(mBaseActivity, Manifest.permission.CALL_PHONE);
        if (permission != PackageManager.PERMISSION_GRANTED){
            isGrant = false;
            ActivityCompat.requestPermissions(mBaseActivity,new String[]{Manifest.permission.CALL_PHONE},1002);
        }else {
            isGrant =true;
        }
        return isGrant;
    }

    /**
     * num is a link containing "tel:"; the dialog shows the part after that prefix, e.g.
     * "tel:12345" splits into "" and "12345" and the message asks about 12345. The call intent
     * dials the full link.
     */
    private void callPhone(final String num){
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        String[] str = num.split("tel:");
        builder.setMessage("您确定要拨打电话"+str[1]+"？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from starting the call is caught, so a failed start leaves the
                // user on this screen rather than ending the app.
                try{
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(num));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Retrofit service for the home feed: a form-encoded POST whose fields come from the map built
     * from GetHomeInfoParam.
     */
    private interface GetHomeInfo {
        @FormUrlEncoded
        @POST("news/GetHomeInfo3_0")
        Call<GetHomeInfoResult> getHomeInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * refresh=true replaces the service list and feed and shows the failure overlay if the network
     * fails; refresh=false appends the page in mPage. Callers set mPage before calling.
     */
    private void doGetHomeInfo(final boolean refresh){
        // Setting isLoading and rebinding before the request switches the footer, when one is
        // shown, to its loading animation immediately.
        isLoading = true;
        mContentAdapter.notifyDataSetChanged();
        // A Retrofit instance is built for each request against a fixed base URL; the endpoint
        // path comes from the interface annotation.
        GetHomeInfo getHomeInfo = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(GetHomeInfo.class);
        GetHomeInfoParam param = new GetHomeInfoParam();
        param.setPage(""+mPage);
        param.setRegion(Constants.REGION);
        Call<GetHomeInfoResult> call = getHomeInfo.getHomeInfo(CommonUtils.getPostMap(param));
        // Tracked so onDestroy can cancel it.
        mTasks.add(call);
        call.enqueue(new Callback<GetHomeInfoResult>() {
            @Override
            public void onResponse(Call<GetHomeInfoResult> call, Response<GetHomeInfoResult> response) {
                // Ends the pull-to-refresh animation for both refresh and load-more responses. The
                // overlay is hidden because the server did answer.
                mPtr.refreshComplete();
                mLoadFailLL.setVisibility(View.GONE);
                // Handled results arrive in onSuccess, or in onNetError or onError, which only
                // undo the page increment and keep the current lists.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetHomeInfoResult>() {

                    @Override
                    public void onSuccess(GetHomeInfoResult result) {
                        // A refresh clears both lists and resets mHaveMore before the new items
                        // land, and the adapter is told at once, so its row count matches the
                        // emptied list.
                        if (refresh){
                            mServiceList.clear();
                            mServiceList.addAll(result.getServicelist());
                            mContentList.clear();
                            mHaveMore = false;
                            mContentAdapter.notifyDataSetChanged();
                        }
                        // Page items go after the items already held; after a refresh that leaves
                        // only page 1.
                        mContentList.addAll(result.getInfolist());
                        // Only the values 0 and 1 change mHaveMore; any other value keeps the
                        // previous state, which is false right after a refresh.
                        if (result.getHavemore() == 0){
                            mHaveMore = false;
                        }else if (result.getHavemore() == 1){
                            mHaveMore = true;
                        }
                        // Every item in the feed, not just this page's, is looked up in info_list
                        // by infoid and type. A matching row marks the item read, and each cursor
                        // is closed right after its check.
                        for (Info temp : mContentList){
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM info_list WHERE infoid=? and type=?", ""+temp.getInfointroid(),""+temp.getType());
                            if (cursor.moveToNext()){
                               temp.setRead(true);
                            }else {
                                temp.setRead(false);
                            }
                            cursor.close();
                        }
                    }

                    @Override
                    public void onNetError() {
                        mPage -- ;
                    }

                    @Override
                    public void onError(int code, String message) {
                        mPage -- ;
                    }
                });
                // Runs after whichever handler branch ran, so the footer stops spinning and
                // appended rows appear whatever the outcome.
                isLoading = false;
                mContentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GetHomeInfoResult> call, Throwable t) {
                // On a transport failure the page increment is undone and loading ends. Only a
                // refresh shows the full failure overlay and re-enables its retry button; a failed
                // load-more just shows the toast.
                mPtr.refreshComplete();
                mPage -- ;
                isLoading = false;
                mContentAdapter.notifyDataSetChanged();
                if (refresh){
                    mLoadFailLL.setVisibility(View.VISIBLE);
                    mRefresh.setEnabled(true);
                }
                // Logging is wrapped so that an exception raised while logging the message cannot
                // skip the toast below.
                try {
                    Log.e("net",t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Feed adapter with four row kinds: the service header, list rows laid out by picture count,
     * and a load-more footer. It holds the fragment weakly and reads the fragment's own lists and
     * flags, so the fragment's notify calls are enough to refresh it.
     */
    private static class ContentAdapter extends RecyclerView.Adapter{
        private final WeakReference<HomeFragment> mReference;
        private LayoutInflater mInflater;
        private List<Info> mList;
        private List<ServiceInfo> mServiceList;
        /**
         * Row kind ids. POSITION_TOP also serves, in getItemViewType, as the adapter position of
         * the first list item.
         */
        private final int POSITION_TOP = 1;
        private final int POSITION_SINGLE = 2;
        private final int POSITION_MULTI = 3;
        private final int POSITION_FOOT = -1;
        private final int POSITION_HEAD = 0;
        private OnItemClickListener mListener;

        /**
         * With the fragment present, the adapter adopts the fragment's list objects and inflater;
         * the fresh empty lists remain only if the reference is already cleared.
         */
        private ContentAdapter(HomeFragment fragment){
            mReference = new WeakReference<>(fragment);
            mList = new ArrayList<>();
            mServiceList = new ArrayList<>();
            if (mReference.get() != null){
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().mContentList;
                mServiceList = mReference.get().mServiceList;
            }
        }

        private interface OnItemClickListener{
            void onItemClick(View view, int position);
        }

        // The service header sits at 0 and the footer after the last list item
        @Override
        public int getItemViewType(int position) {
            // Position 1 is always the large top row. Other rows read mList[position - 1]: no
            // pictures, or three or more, give the multi row, and one or two give the single row.
            // E.g. picture counts [0, 2, null, 4] give head, top, single, multi, multi, then the
            // footer at 5 when it is counted.
            int type = POSITION_TOP;
            if (position == 0){
                type = POSITION_HEAD;
            }else if (position == mList.size() + 1){
                type = POSITION_FOOT;
            }else if (position == POSITION_TOP){
                type = POSITION_TOP;
            }else if (mList.get(position - 1).getPiclist() == null){
                type = POSITION_MULTI;
            }else if (mList.get(position - 1).getPiclist().size() <= 0){
                type = POSITION_MULTI;
            }else if (mList.get(position - 1).getPiclist().size() < 3){
                type = POSITION_SINGLE;
            }else {
                type = POSITION_MULTI;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            HomeFragment fragment = mReference.get();
            if (fragment != null){
                if (viewType == POSITION_HEAD){
                    RecyclerView rv = new RecyclerView(fragment.mBaseActivity);
                    // The header is a RecyclerView built in code, full width and 106dp tall. Its
                    // grid and adapter are attached on first bind.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(fragment.mBaseActivity,106));
                    rv.setLayoutParams(params);
                    rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    rv.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder = new HeadViewHolder(rv);
                }else if (viewType == POSITION_TOP){
                    View view = mInflater.inflate(R.layout.home_content_top_item,parent,false);
                    holder = new TopViewHolder(view);
                    ((TopViewHolder) holder).mIcon = view.findViewById(R.id.image_icon);
                    ((TopViewHolder) holder).mPic = view.findViewById(R.id.pic_iv);
                    ((TopViewHolder) holder).mTitle = view.findViewById(R.id.title_tv);
                    ((TopViewHolder) holder).mTag = view.findViewById(R.id.tag_tv);
                    ((TopViewHolder) holder).mTime = view.findViewById(R.id.time_tv);
                    ((TopViewHolder) holder).mComment = view.findViewById(R.id.comment_tv);
                    ((TopViewHolder) holder).mWatch = view.findViewById(R.id.watch_tv);
                    ((TopViewHolder) holder).mCountLL = view.findViewById(R.id.count_ll);
                }else if (viewType == POSITION_SINGLE){
                    View view = mInflater.inflate(R.layout.home_content_single_pic_item,parent,false);
                    holder = new SingleViewHolder(view);
                    ((SingleViewHolder) holder).mIcon = view.findViewById(R.id.image_icon1);
                    ((SingleViewHolder) holder).mPic = view.findViewById(R.id.pic_iv);
                    ((SingleViewHolder) holder).mTitle = view.findViewById(R.id.title_tv);
                    ((SingleViewHolder) holder).mTag = view.findViewById(R.id.tag_tv);
                    ((SingleViewHolder) holder).mTime = view.findViewById(R.id.time_tv);
                    ((SingleViewHolder) holder).mComment = view.findViewById(R.id.comment_tv);
                    ((SingleViewHolder) holder).mWatch = view.findViewById(R.id.watch_tv);
                    ((SingleViewHolder) holder).mCountLL = view.findViewById(R.id.count_ll);
                }else if (viewType == POSITION_MULTI){
                    View view = mInflater.inflate(R.layout.home_content_multi_pic_item,parent,false);
                    holder = new MultiViewHolder(view);
                    ((MultiViewHolder) holder).mIcon = view.findViewById(R.id.image_icon2);
                    ((MultiViewHolder) holder).mOne = view.findViewById(R.id.pic_one_iv);
                    ((MultiViewHolder) holder).mTwo = view.findViewById(R.id.pic_two_iv);
                    ((MultiViewHolder) holder).mThree = view.findViewById(R.id.pic_three_iv);
                    ((MultiViewHolder) holder).mTitle = view.findViewById(R.id.title_tv);
                    ((MultiViewHolder) holder).mTag = view.findViewById(R.id.tag_tv);
                    ((MultiViewHolder) holder).mLL = view.findViewById(R.id.pic_ll);
                    ((MultiViewHolder) holder).mTime = view.findViewById(R.id.time_tv);
                    ((MultiViewHolder) holder).mComment = view.findViewById(R.id.comment_tv);
                    ((MultiViewHolder) holder).mWatch = view.findViewById(R.id.watch_tv);
                    ((MultiViewHolder) holder).mCountLL = view.findViewById(R.id.count_ll);
                    // Three equal picture slots share the screen width minus 23.5dp, each 3:4 tall
                    // to wide. On a 1080px screen where the inset converts to 70px, width is 1009
                    // / 3 = 336.33, cast to 336, and height is 252.25, cast to 252.
                    double width = (double) (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(fragment.mBaseActivity, 23.5f)) / 3;
                    double height = width / 4.0 * 3;
                    ((MultiViewHolder) holder).mOne.getLayoutParams().width = (int) width;
                    ((MultiViewHolder) holder).mOne.getLayoutParams().height = (int) height;
                    ((MultiViewHolder) holder).mTwo.getLayoutParams().width = (int) width;
                    ((MultiViewHolder) holder).mTwo.getLayoutParams().height = (int) height;
                    ((MultiViewHolder) holder).mThree.getLayoutParams().width = (int) width;
                    ((MultiViewHolder) holder).mThree.getLayoutParams().height = (int) height;
                }else if (viewType == POSITION_FOOT){
                    View view = mInflater.inflate(R.layout.load_view, parent, false);
                    holder = new FootViewHolder(view);
                    ((FootViewHolder) holder).mIcon = view.findViewById(R.id.icon_iv);
                    ((FootViewHolder) holder).mTv = view.findViewById(R.id.tv);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int adapterPosition) {
            HomeFragment fragment = mReference.get();
            // Converts the adapter position to an mList index; the header gets -1 but never reads
            // mList.
            final int position = adapterPosition - 1;
            if (fragment != null){
                if (holder instanceof HeadViewHolder){
                    RecyclerView rv = (RecyclerView)((HeadViewHolder) holder).itemView;
                    // The grid is set up only on the first bind. Later binds, such as after a
                    // refresh replaced mServiceList's contents, just notify the existing
                    // ServiceAdapter, which reads the same list.
                    if (rv.getAdapter() == null){
                        // Five columns; with the trailing "more" cell, 9 services fill two rows of
                        // 5.
                        GridLayoutManager manager = new GridLayoutManager(fragment.mBaseActivity,5);
                        rv.setLayoutManager(manager);
                        ServiceAdapter adapter = new ServiceAdapter(fragment);
                        rv.setAdapter(adapter);
                        adapter.setOnItemClickListener(new ServiceAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The link "zjnews" switches to another installed app by package
                                // name, or opens a web page in ServiceActivity when that app is
                                // absent.
                                if (mServiceList.get(position).getLinkurl().equals("zjnews")){
                                    if (CommonUtils.appIsInstall(fragment.mBaseActivity,"com.zhejiangdaily")){
                                        CommonUtils.toOtherApplication(fragment.mBaseActivity,"com.zhejiangdaily");
                                    }else {
                                        Intent intent = new Intent(fragment.mBaseActivity,ServiceActivity.class);
                                        intent.putExtra("url","http://news.example/d/?from=timeline&isappinstalled=0");
                                        fragment.mBaseActivity.startActivity(intent);
                                    }
                                }else if (mServiceList.get(position).getLinkurl().contains("tel:")){
                                    // From API 23 the runtime permission is checked first, and a
                                    // missing grant starts the request instead of the call; older
                                    // versions call directly.
                                    if (Build.VERSION.SDK_INT >= 23){//动态权限

                                        if (fragment.getPermission()){
                                            fragment.callPhone(mServiceList.get(position).getLinkurl());
                                        }
                                    }else {//6.0以下
                                        fragment.callPhone(mServiceList.get(position).getLinkurl());
                                    }
                                }else {
                                    // Any other link opens as a URL inside ServiceActivity.
                                    Intent intent = new Intent(fragment.mBaseActivity,ServiceActivity.class);
                                    intent.putExtra("url",mServiceList.get(position).getLinkurl());
                                    fragment.mBaseActivity.startActivity(intent);
                                }
                            }
                        });
                    }else {
                        rv.getAdapter().notifyDataSetChanged();
                    }
                }else if (holder instanceof TopViewHolder){
                    // The top row hides its picture when there is none; otherwise it loads the
                    // first one with the big placeholder.
                    if (mList.get(position).getPiclist()==null||mList.get(position).getPiclist().size()==0) {
                        ((TopViewHolder) holder).mPic.setVisibility(View.GONE);
                    }else {
                        ((TopViewHolder) holder).mPic.setVisibility(View.VISIBLE);
                        Glide.with(fragment)
                                .load(mList.get(position).getPiclist().get(0))
                                .placeholder(R.mipmap.home_big_default)
                                .error(R.mipmap.home_big_default)
                                .centerCrop()
                                .into(((TopViewHolder) holder).mPic);
                    }
                    ((TopViewHolder) holder).mTitle.setText(mList.get(position).getTitle());
                    // "专题" tags get the darker text colour and other tags the light grey; a null
                    // tag leaves the view as it was.
                    if (mList.get(position).getTag()!=null){
                        if(mList.get(position).getTag().equals("专题")){
                            ((TopViewHolder) holder).mTag.setTextColor(Color.parseColor("#454545"));
                        }else {
                            ((TopViewHolder) holder).mTag.setTextColor(Color.parseColor("#c3c7ce"));
                        }
                        ((TopViewHolder) holder).mTag.setText(mList.get(position).getTag());
                    }
                    if(mList.get(position).getTag()!=null){
                        // "推广" items hide the icon, comment and watch count.
                        if(mList.get(position).getTag().equals("推广")){
                            ((TopViewHolder) holder).mIcon.setVisibility(View.GONE);
                            ((TopViewHolder) holder).mComment.setVisibility(View.GONE);
                            ((TopViewHolder) holder).mWatch.setVisibility(View.GONE);
                        }else{
                            ((TopViewHolder) holder).mIcon.setVisibility(View.VISIBLE);
                            ((TopViewHolder) holder).mTime.setVisibility(View.VISIBLE);
                            ((TopViewHolder) holder).mComment.setVisibility(View.VISIBLE);
                            ((TopViewHolder) holder).mWatch.setVisibility(View.VISIBLE);
                        }
                    }
                    ((TopViewHolder) holder).mIcon.setVisibility(View.GONE);
                    ((TopViewHolder) holder).mComment.setVisibility(View.GONE);
                    // Type 7 items hide the whole count row.
                    if (mList.get(position).getType() == 7){
                        ((TopViewHolder) holder).mCountLL.setVisibility(View.GONE);
                    }else {
                        ((TopViewHolder) holder).mCountLL.setVisibility(View.VISIBLE);
                    }
                    ((TopViewHolder) holder).mTime.setText(mList.get(position).getAddtime());
                    ((TopViewHolder) holder).mComment.setText(""+mList.get(position).getCommentcount());
                    ((TopViewHolder) holder).mWatch.setText(mList.get(position).getWatchcount()+"阅读");
                    ((TopViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null){
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                    // Read items get a grey title and unread ones a dark title, following the flag
                    // doGetHomeInfo set from info_list.
                    if (mList.get(position).isRead()){
                        ((TopViewHolder) holder).mTitle.setTextColor(Color.parseColor("#85868a"));
                    }else {
                        ((TopViewHolder) holder).mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                }else if (holder instanceof SingleViewHolder){

                    // getItemViewType picks this holder only for one or two pictures, so index 0
                    // is present.
                    Glide.with(fragment)
                            .load(mList.get(position).getPiclist().get(0))
                            .centerCrop()
                            .placeholder(R.mipmap.home_small_default)
                            .error(R.mipmap.home_small_default)
                            .into(((SingleViewHolder) holder).mPic);
                    ((SingleViewHolder) holder).mTitle.setText(mList.get(position).getTitle());

                    if (mList.get(position).getTag()!=null){
                        if(mList.get(position).getTag().equals("专题")){
                            ((SingleViewHolder) holder).mTag.setTextColor(Color.parseColor("#454545"));
                        }else {
                            ((SingleViewHolder) holder).mTag.setTextColor(Color.parseColor("#c3c7ce"));
                        }
                        ((SingleViewHolder) holder).mTag.setText(mList.get(position).getTag());
                    }
                    if(mList.get(position).getTag()!=null){
                        // Single rows also hide the counts for "活动" tags, besides "推广".
                        if(mList.get(position).getTag().equals("推广")||mList.get(position).getTag().equals("活动")){
                            ((SingleViewHolder) holder).mIcon.setVisibility(View.GONE);
                            ((SingleViewHolder) holder).mComment.setVisibility(View.GONE);
                            ((SingleViewHolder) holder).mWatch.setVisibility(View.GONE);
                        }else{
                            ((SingleViewHolder) holder).mIcon.setVisibility(View.VISIBLE);
                            ((SingleViewHolder) holder).mTime.setVisibility(View.VISIBLE);
                            ((SingleViewHolder) holder).mComment.setVisibility(View.VISIBLE);
                            ((SingleViewHolder) holder).mWatch.setVisibility(View.VISIBLE);
                        }
                        ((SingleViewHolder) holder).mIcon.setVisibility(View.GONE);
                        ((SingleViewHolder) holder).mComment.setVisibility(View.GONE);
                    }

                    if (mList.get(position).getType() == 7){
                        ((SingleViewHolder) holder).mCountLL.setVisibility(View.GONE);
                    }else {
                        ((SingleViewHolder) holder).mCountLL.setVisibility(View.VISIBLE);
                    }
                    if (mList.get(position).getType() == 8){
                        ((SingleViewHolder) holder).mCountLL.setVisibility(View.GONE);
                    }else {
                        ((SingleViewHolder) holder).mCountLL.setVisibility(View.VISIBLE);
                    }
                    ((SingleViewHolder) holder).mTime.setText(mList.get(position).getAddtime());
                    ((SingleViewHolder) holder).mComment.setText(""+mList.get(position).getCommentcount());
                    ((SingleViewHolder) holder).mWatch.setText(mList.get(position).getWatchcount()+"阅读");
                    ((SingleViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null){
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                    if (mList.get(position).isRead()){
                        ((SingleViewHolder) holder).mTitle.setTextColor(Color.parseColor("#85868a"));
                    }else {
                        ((SingleViewHolder) holder).mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                }else if (holder instanceof MultiViewHolder){
                    ((MultiViewHolder) holder).mOne.setImageBitmap(null);
                    ((MultiViewHolder) holder).mTwo.setImageBitmap(null);
                    ((MultiViewHolder) holder).mThree.setImageBitmap(null);
                    // The three slots were just cleared so a recycled holder shows no earlier
                    // item's pictures. With no pictures the whole picture row is hidden.
                    if (mList.get(position).getPiclist()!=null&&mList.get(position).getPiclist().size()>0) {
                        ((MultiViewHolder) holder).mLL.setVisibility(View.VISIBLE);
                        // Only indices 0 to 2 have a slot; pictures beyond the third are skipped.
                        for (int i = 0;i < mList.get(position).getPiclist().size();i++){
                            if (i==0) {
                                Glide.with(fragment)
                                        .load(mList.get(position).getPiclist().get(i))
                                        .centerCrop()
                                        .placeholder(R.mipmap.home_small_default)
                                        .error(R.mipmap.home_small_default)
                                        .into(((MultiViewHolder) holder).mOne);
                            }else if (i==1){
                                Glide.with(fragment)
                                        .load(mList.get(position).getPiclist().get(i))
                                        .centerCrop()
                                        .placeholder(R.mipmap.home_small_default)
                                        .error(R.mipmap.home_small_default)
                                        .into(((MultiViewHolder) holder).mTwo);
                            }else if (i==2){
                                Glide.with(fragment)
                                        .load(mList.get(position).getPiclist().get(i))
                                        .centerCrop()
                                        .placeholder(R.mipmap.home_small_default)
                                        .error(R.mipmap.home_small_default)
                                        .into(((MultiViewHolder) holder).mThree);
                            }
                        }
                    }else {
                        ((MultiViewHolder) holder).mLL.setVisibility(View.GONE);
                    }

                    ((MultiViewHolder) holder).mTitle.setText(mList.get(position).getTitle());
                    if (mList.get(position).getTag()!=null){
                        if(mList.get(position).getTag().equals("专题")){
                            ((MultiViewHolder) holder).mTag.setTextColor(Color.parseColor("#454545"));
                        }else {
                            ((MultiViewHolder) holder).mTag.setTextColor(Color.parseColor("#c3c7ce"));
                        }
                        ((MultiViewHolder) holder).mTag.setText(mList.get(position).getTag());
                    }
                    if(mList.get(position).getTag()!=null){
                        if(mList.get(position).getTag().equals("推广")){
                            ((MultiViewHolder) holder).mIcon.setVisibility(View.GONE);
                            ((MultiViewHolder) holder).mComment.setVisibility(View.GONE);
                            ((MultiViewHolder) holder).mWatch.setVisibility(View.GONE);
                        }else{
                            ((MultiViewHolder) holder).mIcon.setVisibility(View.VISIBLE);
                            ((MultiViewHolder) holder).mTime.setVisibility(View.VISIBLE);
                            ((MultiViewHolder) holder).mComment.setVisibility(View.VISIBLE);
                            ((MultiViewHolder) holder).mWatch.setVisibility(View.VISIBLE);
                        }
                        ((MultiViewHolder) holder).mIcon.setVisibility(View.GONE);
                        ((MultiViewHolder) holder).mComment.setVisibility(View.GONE);
                    }
                    ((MultiViewHolder) holder).mTime.setText(mList.get(position).getAddtime());
                    ((MultiViewHolder) holder).mComment.setText(""+mList.get(position).getCommentcount());
                    ((MultiViewHolder) holder).mWatch.setText(mList.get(position).getWatchcount()+"阅读");
                    ((MultiViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null){
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                    if (mList.get(position).isRead()){
                        ((MultiViewHolder) holder).mTitle.setTextColor(Color.parseColor("#85868a"));
                    }else {
                        ((MultiViewHolder) holder).mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                }else if (holder instanceof FootViewHolder){
                    // The footer spins its icon while isLoading is set and shows the load-more
                    // text otherwise; doGetHomeInfo rebinds it on both transitions.
                    Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_anim);
                    if (fragment.isLoading){
                        ((FootViewHolder) holder).mIcon.startAnimation(animation);
                        ((FootViewHolder) holder).mTv.setText(R.string.is_loading);
                    }else {
                        ((FootViewHolder) holder).mIcon.clearAnimation();
                        ((FootViewHolder) holder).mTv.setText(R.string.load_more);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The header row is always counted, even for an empty list; the footer only while
            // mHaveMore is true. 10 items give 12 rows with it and 11 without.
            return mReference.get() != null && mReference.get().mHaveMore? mList.size() + 2 : mList.size() + 1;
        }

        private static class FootViewHolder extends RecyclerView.ViewHolder{

            ImageView mIcon;
            TextView mTv;

            private FootViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The header's itemView is the nested service RecyclerView itself.
         */
        private static class HeadViewHolder extends RecyclerView.ViewHolder{

            private HeadViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * onCreateViewHolder fills these view fields right after construction.
         */
        private static class TopViewHolder extends RecyclerView.ViewHolder {

            ImageView mIcon;
            ImageView mPic;
            TextView mTitle;
            TextView mTag;
            TextView mTime;
            TextView mComment;
            TextView mWatch;
            LinearLayout mCountLL;

            private TopViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class SingleViewHolder extends RecyclerView.ViewHolder {

            ImageView mIcon;
            ImageView mPic;
            TextView mTitle;
            TextView mTag;
            TextView mTime;
            TextView mComment;
            TextView mWatch;
            LinearLayout mCountLL;

            private SingleViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class MultiViewHolder extends RecyclerView.ViewHolder{

            ImageView mIcon;
            ImageView mOne;
            ImageView mTwo;
            ImageView mThree;
            TextView mTitle;
            TextView mTag;
            TextView mTime;
            TextView mComment;
            TextView mWatch;
            LinearLayout mLL;
            LinearLayout mCountLL;

            private MultiViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Only one listener is kept; the fragment sets it in addListeners.
         */
        private void setOnItemClickListener(OnItemClickListener listener){
            mListener = listener;
        }

    }

    /**
     * Adapter for the header grid: one cell per service plus a trailing "more" cell, reading the
     * fragment's mServiceList directly.
     */
    private static class ServiceAdapter extends RecyclerView.Adapter{
        private final WeakReference<HomeFragment> mReference;
        private LayoutInflater mInflater;
        private List<ServiceInfo> mList;
        private OnItemClickListener mListener;

        private ServiceAdapter(HomeFragment fragment){
            mReference = new WeakReference<>(fragment);
            mList = new ArrayList<>();
            if (mReference.get() != null){
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().mServiceList;
            }
        }

        private interface OnItemClickListener{
            void onItemClick(View view, int position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            HomeFragment fragment = mReference.get();
            if (fragment != null){
                View view = mInflater.inflate(R.layout.home_service_item, parent, false);
                holder = new ItemViewHolder(view);
                ((ItemViewHolder) holder).mIcon = view.findViewById(R.id.icon_iv);
                ((ItemViewHolder) holder).mName = view.findViewById(R.id.name_tv);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HomeFragment fragment = mReference.get();
            if (fragment != null){
                // Positions below the list size bind a service. The one extra position is the
                // "more" cell, which opens MoreServiceActivity.
                if (position < mList.size()){
                    Glide.with(fragment).load(mList.get(position).getLogourl()).transform(new GlideCircleTransform(fragment.mBaseActivity)).into(((ItemViewHolder) holder).mIcon);
                    ((ItemViewHolder) holder).mName.setText(mList.get(position).getTitle());
                    ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the index into mServiceList; the header's listener in
                            // ContentAdapter reads the same list with it.
                            if (mListener != null){
                                mListener.onItemClick(v, position);
                            }
                        }
                    });
                }else {
                    ((ItemViewHolder) holder).mIcon.setImageResource(R.mipmap.service_more_icon);
                    ((ItemViewHolder) holder).mName.setText(R.string.more);
                    ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(fragment.mBaseActivity, MoreServiceActivity.class);
                            fragment.mBaseActivity.startActivity(intent);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows no cells at all, not even "more"; otherwise "more" adds one, so
            // 9 services give 10 cells.
            return mList.size() == 0 ? 0 : mList.size() + 1;
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder{

            ImageView mIcon;
            TextView mName;

            private ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Set by ContentAdapter when it first binds the header.
         */
        private void setOnItemClickListener(OnItemClickListener listener){
            mListener = listener;
        }

    }
}
