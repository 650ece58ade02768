/*
 * Shows a paged list of activities in a RecyclerView, with pull-to-refresh and more pages loaded
 * as the user scrolls to the end. doActiveList posts page, region and user id through Retrofit,
 * and on success either replaces or extends activeLists, which the inner adapter holds as its own
 * list. The scroll listener, the network callbacks and the adapter share mPage, mHaveMore and
 * isLoading: mHaveMore adds a footer row, and isLoading switches that footer between an animated
 * loading state and an idle one. Tapping a row opens ShopActivityDetail with that activity's id,
 * and resume and pause mark module timing through TAController.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.params.ActivieListParams;
import com.pribevan.idongyang.result.ActiveListResult;
import com.pribevan.idongyang.result.model.Activelsit;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;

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
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MyShopFragment extends BaseFragment {
    /**
     * Kept as a field so the scroll listener can compare the last visible position with the item
     * count.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView mRecylerView;
    private ShopAdapter shopAdapter;
    private AnimPtrFrameLayout animPtrFrameLayout ;
    /**
     * The one list of loaded rows; the adapter keeps this same reference, so clear and addAll here
     * change what it shows once it is notified.
     */
    private List<Activelsit> activeLists;
    /**
     * Page of the last load-more request, starting at 1; it is raised before a load-more call and
     * lowered again when that call fails.
     */
    private int mPage = 1;
    /**
     * Set only from the server's havemore value on success; it gates load-more and makes the
     * adapter add a footer row.
     */
    private boolean mHaveMore;
    /**
     * True while a request is in flight; it blocks a second load-more and picks the footer's text
     * and animation.
     */
    private boolean isLoading;
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the returned view becomes the fragment's
        // root, and both children are looked up once here.
        View view = inflater.inflate(R.layout.myshop,container,false);
        mRecylerView = (RecyclerView) view.findViewById(R.id.rec_shop);
        animPtrFrameLayout = (AnimPtrFrameLayout) view.findViewById(R.id.ptr_fl);
        return view;

    }
    @Override
    protected void requestOnViewCreated() {
        super.requestOnViewCreated();
        // First load runs as a refresh, so it asks for page 1; doActiveList touches shopAdapter,
        // so initViews must already have run.
        doActiveList(true);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Must be created before ShopAdapter, because the adapter's constructor copies this
        // reference; built in the other order, the adapter would hold null instead of the list.
        activeLists = new ArrayList<>();
        layoutManager = new LinearLayoutManager(mBaseActivity);
        mRecylerView.setLayoutManager(layoutManager);
        shopAdapter = new ShopAdapter(this);
        mRecylerView.setAdapter(shopAdapter);
        mRecylerView.addItemDecoration(new Divider(getActivity(),1, R.drawable.divider_mileage));

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        animPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the list cannot scroll further up, so a pull inside
                // the list scrolls it rather than refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecylerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Asks for page 1; mPage keeps its value until a successful response resets it.
                doActiveList(true);

            }
        });
        mRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last item is visible while scrolling up
                if(layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1&&dy>0) {
                    // Example: 20 rows with more pages gives 21 items, position 20 being the
                    // footer; reaching it while scrolling with dy>0 moves mPage from 1 to 2 and
                    // requests page 2, and isLoading stops repeat scroll events from sending the
                    // same request.
                    if(mHaveMore && !isLoading) {
                        mPage ++;
                        doActiveList(false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing this module on every resume; onPause stops it. Tab switches hide and show
        // the tabs without pausing them, so MainActivity records those.
        TAController.moduleStartRecord("活动");
    }

    @Override
    public void onPause() {
        super.onPause();
        TAController.moduleStopRecord();
    }
    private void doActiveList(final boolean refresh) {
        // Set before the call and followed by a notify so a visible footer rebinds with the
        // loading animation and text.
        isLoading = true;
        shopAdapter.notifyDataSetChanged();
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/app/api/");
        ActiveList activeList = retrofit.create(ActiveList.class);
        ActivieListParams params = new ActivieListParams();
        // Example: a refresh sends "1" whatever mPage holds; a load-more with mPage at 3 sends
        // "3".
        params.setPage(""+(refresh ? 1 : mPage));
        params.setRegion(Constants.REGION);
        params.setUserid(""+ MyApplication.mUserInfo.getUserid());
        // The params object is turned into a map whose entries become the form fields of the POST.
        Call<ActiveListResult> call = activeList.GetActiveList(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<ActiveListResult>() {
            @Override
            public void onResponse(Call<ActiveListResult> call, Response<ActiveListResult> response) {
                // Ends the pull-to-refresh header before the body is examined, so it stops
                // whatever the result holds.
                animPtrFrameLayout.refreshComplete();
                // The body is passed to ResultHandler.Handle with a listener offering a success, a
                // network-error and a server-error callback.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ActiveListResult>() {
                    @Override
                    public void onSuccess(ActiveListResult result) {
                        // A refresh drops the old rows and resets paging before page 1 is
                        // appended, so rows are never doubled.
                        if (refresh){
                            mPage = 1;
                            activeLists.clear();
                            mHaveMore = false;
                            shopAdapter.notifyDataSetChanged();
                        }
                        activeLists.addAll(result.getActivelsit());
                        // Only 0 and 1 change the flag; any other value keeps the previous one.
                        if (result.getHavemore()==0){
                            mHaveMore = false;
                        }else if(result.getHavemore()==1){
                            mHaveMore = true;
                        }
                        shopAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onNetError() {
                        // Undoes the page increment from the scroll listener so the same page is
                        // asked for again; a failed refresh keeps the page of the rows shown.
                        if (!refresh) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A refresh always requests page 1 and leaves mPage alone, so only a
                        // load-more step is rolled back on a server error.
                        if (!refresh) {
                            mPage--;
                        }
                    }
                });
                // Runs after Handle returns, whichever callback fired, so the footer goes back to
                // its idle text.
                isLoading = false;
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ActiveListResult> call, Throwable t) {
                // Lowering mPage on failure lets the next scroll to the end ask for the same page
                // again.
                animPtrFrameLayout.refreshComplete();//停止刷新
                // A transport failure rolls back only a load-more step; a refresh never moved mPage.
                if (!refresh) {
                    mPage--;
                }
                isLoading = false;
                shopAdapter.notifyDataSetChanged();
                // Wrapped so that an exception from logging, such as for a null message, does not
                // stop the toast below.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(mBaseActivity, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * Binds the shared list one row per activity, plus one footer row at the end while more pages
     * exist.
     */
    private class ShopAdapter extends RecyclerView.Adapter{
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        private static final int FOOTPOSITON = 0;
        private static final int CONTENTPOSITON = 1;
        private LayoutInflater inflater;
        private List<Activelsit> mList;
        /**
         * The adapter reads fragment state through this reference, and each method checks it for
         * null before use.
         */
        private WeakReference<MyShopFragment> mReference;

        /**
         * Takes the inflater from the host activity and adopts the fragment's activeLists as
         * mList, so both names point at one list.
         */
        private ShopAdapter(MyShopFragment fragment) {
            mReference = new WeakReference<MyShopFragment>(fragment);
            mList = new ArrayList<>();
            if (mReference.get() !=null) {
                inflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().activeLists;
                for (Activelsit activelsit:mList) {
                    Toast.makeText(MyShopFragment.this.getActivity(), activelsit.getName(), Toast.LENGTH_SHORT).show();
                }


            }
        }

        @Override
        public int getItemViewType(int position) {
            // the extra position after the last item is the footer
            return position == mList.size() ? FOOTPOSITON : CONTENTPOSITON;
        }

        @Override
        public int getItemCount() {
            // Example: 10 rows and mHaveMore true gives 11 items, so position 10 maps to the
            // footer type; with no more pages the count is just 10.
            if (mReference.get() != null && mReference.get().mHaveMore){
                return mList.size() + 1;
            }else{
                return mList.size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder itemViewHolder;
            LoadViewHolder loadViewHolder;
            View view ;
            // When the fragment is gone, or the type is neither constant, the method ends by
            // returning null.
            MyShopFragment fragment = mReference.get();
            if (fragment != null) {
                if (viewType == CONTENTPOSITON) {
                    // Each child view is looked up once here and kept in the holder, so binding
                    // does no lookups.
                    view = inflater.inflate(R.layout.item_shop, parent, false);
                    itemViewHolder = new ItemViewHolder(view);
                    itemViewHolder.mName = (TextView) view.findViewById(R.id.tv_name_shop);
                    itemViewHolder.mTitle = (TextView) view.findViewById(R.id.tv_biao_shop);
                    itemViewHolder.mPrice = (TextView) view.findViewById(R.id.tv_price_shop);
                    itemViewHolder.mNum = (TextView) view.findViewById(R.id.tv_num_shop);
                    itemViewHolder.mPlace = (TextView) view.findViewById(R.id.tv_place_shop);
                    itemViewHolder.mTime = (TextView) view.findViewById(R.id.tv_time_shop);
                    itemViewHolder.mIV = (ImageView) view.findViewById(R.id.re_image_shop);
                    itemViewHolder.mSatae = (ImageView) view.findViewById(R.id.iv_isok_shop);
                    return itemViewHolder;


                } else if (viewType == FOOTPOSITON) {
                    view = inflater.inflate(R.layout.foot_layout, parent, false);
                    loadViewHolder = new LoadViewHolder(view);
                    loadViewHolder.loadView = (ImageView) view.findViewById(R.id.foot_laod);
                    loadViewHolder.loadText = (TextView) view.findViewById(R.id.foot_load_text);
                    return loadViewHolder;
                }
            }
            return null ;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every field is read from mList at the bound position; the footer position is never
            // passed here for a content row, since its type differs.
            final MyShopFragment fragment = mReference.get();
            if (fragment !=null) {
                if (holder instanceof ItemViewHolder) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.mName.setText(mList.get(position).getName());
                    itemViewHolder.mTitle.setText(mList.get(position).getPoster());
                    itemViewHolder.mNum.setText(mList.get(position).getLikecount() + "感兴趣");
                    // The later check runs after this one, so a charge of 0 always shows the free
                    // label whatever isfree holds, and so does an activity not charged for.
                    if (mList.get(position).getIsfree() == 1) {
                        itemViewHolder.mPrice.setText("¥" + mList.get(position).getCharge());
                        itemViewHolder.mPrice.setTextColor(Color.parseColor("#edc839"));
                    }
                    if (mList.get(position).getIsfree() != 1 || mList.get(position).getCharge() == 0) {
                        itemViewHolder.mPrice.setText("免费");
                        itemViewHolder.mPrice.setTextColor(Color.parseColor("#42f38e"));
                    }
                    itemViewHolder.mTime.setText(mList.get(position).getTimes());
                    if (mList.get(position).getAddress() != null) {
                        itemViewHolder.mPlace.setText("" + mList.get(position).getAddress());
                    } else {
                        itemViewHolder.mPlace.setText("");
                    }
                    // Glide is tied to the fragment so the load follows its lifecycle; the same
                    // default image serves as placeholder and on error, and centerCrop fills the
                    // view.
                    Glide.with(fragment)
                            .load(mList.get(position).getImgurl())
                            .placeholder(R.mipmap.home_big_default)
                            .error(R.mipmap.home_big_default)
                            .centerCrop()
                            .into(itemViewHolder.mIV);
                    // States 0 through 5 each pick one status image, and 0 and 5 share the same
                    // one.
                    if (mList.get(position).getState() == 0) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.logisok);

                    }
                    if (mList.get(position).getState() == 1) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.baomingzhong);
                    }
                    if (mList.get(position).getState() == 2) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.loged);
                    }
                    if (mList.get(position).getState() == 3) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.loging);
                    }
                    if (mList.get(position).getState() == 4) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.logover);
                    }
                    if (mList.get(position).getState() == 5) {
                        itemViewHolder.mSatae.setImageResource(R.mipmap.logisok);

                    }
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position is captured when the row is bound, and the id is read from
                            // the list only when the row is tapped, then passed as a string extra.
                            final String id = String.valueOf(mList.get(position).getActiveid());
                            Intent intent = new Intent(MyShopFragment.this.getActivity(), ShopActivityDetail.class);
                            intent.putExtra("ActiveId", id);
                            startActivity(intent);

                        }
                    });
                }else if (holder instanceof LoadViewHolder){
                    LoadViewHolder loadViewHolder = (LoadViewHolder) holder;
                    // Loaded on each footer bind; the animation runs only while isLoading is true,
                    // and clearAnimation stops it otherwise.
                    Animation animation = AnimationUtils.loadAnimation(fragment.mBaseActivity,R.anim.foot_load_anim);
                    if (fragment.isLoading) {
                        loadViewHolder.loadView.startAnimation(animation);
                        loadViewHolder.loadText.setText("数据正在加载");
                    } else {
                        loadViewHolder.loadView.clearAnimation();
                        loadViewHolder.loadText.setText("加载更多");
                    }
                }
            }
        }

        /**
         * Holds the child views of one activity row, filled in by onCreateViewHolder rather than
         * by this constructor.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mTime;
            private RelativeLayout re_af;
            private TextView mName;
            private TextView mTitle;
            private ImageView mIV;
            private ImageView mSatae;
            private TextView mPrice;
            private TextView mNum;
            private TextView mPlace;

            private ItemViewHolder(View itemView) {
                super(itemView);



            }
        }
        /**
         * Holds the footer's spinner image and its status text.
         */
        class LoadViewHolder extends RecyclerView.ViewHolder{
            ImageView loadView;
            TextView loadText;
            public LoadViewHolder(View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * Retrofit interface for a form-encoded POST to active/ActiveList, relative to the base URL
     * given to buildRetrofit; each map entry is sent as one form field.
     */
    private interface ActiveList {
        @FormUrlEncoded
        @POST("active/ActiveList")
        Call<ActiveListResult> GetActiveList(@FieldMap Map<String, Object> params);
    }
}
