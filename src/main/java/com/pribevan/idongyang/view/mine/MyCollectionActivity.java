/*
 * Shows the signed-in user's collected items in a list with pull-to-refresh and load-more, and
 * opens the matching detail screen when an item is tapped. Every fetch goes through
 * doGetCollection. It posts the current page number with the stored user id and access token, and
 * merges the response into mdatalist, the list that ContentAdapter renders. onResume,
 * pull-to-refresh and the retry text on the failure view all reset mPage to 1 before fetching.
 * Load-more reuses whatever page the last success moved it to. mFrom records which gesture started
 * the request, so the response can end the right list indicator.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.params.GetCollectionInfoParam;
import com.pribevan.idongyang.result.CollectionResult;
import com.pribevan.idongyang.result.model.CollectionInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;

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

/**
 * Registers itself as both the refresh and the load-more listener of the list in addListeners, so
 * the list calls onRefresh and onLoadMore directly.
 */
public class MyCollectionActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
    private LoadFailActivity mine_collection_fail;
    private NoDataView mMine_collection_nodata;
    private RefreshListView mMine_collection_list;
    private ImageView mMine_col_back;
    /**
     * Next page to request, counted from 1. It is reset to 1 to reload from the start and goes up
     * by one after each successful response, so after page 1 loads, a load-more asks for page 2.
     */
    private int mPage=1;
    private ContentAdapter mContentAdapter;
    /**
     * Backing data for ContentAdapter. It is cleared only when a successful response arrives for
     * page 1; otherwise new items are appended.
     */
    private List<CollectionInfo> mdatalist=new ArrayList<>();
    /**
     * Holds "REFRESH" or "LOAD_MORE", set by the list callbacks. It is null until one of them
     * runs, and afterwards keeps the last gesture's value, so fetches started later from onResume
     * or the retry text end that same indicator.
     */
    private String mFrom;

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.mine_collection_layout);
        mMine_col_back = (ImageView) findViewById(R.id.mine_col_back);
        mMine_collection_nodata = (NoDataView) findViewById(R.id.mine_collection_nodata);
        mine_collection_fail = (LoadFailActivity) findViewById(R.id.mine_collection_fail);
        // The empty-state image is sized from dp to pixels, 76 by 86 dp, for the current screen
        // density.
        mMine_collection_nodata.setImg(R.mipmap.collection_no_pic, DensityUtils.dp2px(mBaseActivity,76), DensityUtils.dp2px(mBaseActivity,86));
        mMine_collection_nodata.setText("暂无收藏内容");
        mMine_collection_nodata.IsSend(false);
        mMine_collection_list = (RefreshListView) findViewById(R.id.mine_collection_list);
        mContentAdapter = new ContentAdapter();
        // The adapter reads mdatalist directly, so changes to that list only appear after
        // notifyDataSetChanged.
        mMine_collection_list.setAdapter(mContentAdapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {
        mMine_collection_list.setOnRefreshListener(this);
        mMine_collection_list.setOnLoadMoreListener(this);
        mMine_col_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the failure view's text retries from page 1. The failure view is hidden again
        // only when a fetch succeeds.
        mine_collection_fail.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage=1;
                doGetCollection();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // mPage is left alone here because it already points at the next unloaded page after the
        // previous success.
        mFrom="LOAD_MORE";
        doGetCollection();
    }

    @Override
    public void onRefresh() {
        mFrom="REFRESH";
        // Resetting to 1 makes the success handler clear mdatalist before adding the first page.
        mPage=1;
        doGetCollection();
    }

    /**
     * Builds a new Retrofit client and service on every call and enqueues the request. The
     * callbacks therefore read mPage and mFrom as they are when the response arrives, not when the
     * request was sent.
     */
    private void doGetCollection() {
        mContentAdapter.notifyDataSetChanged();
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.newsapp.example:8080/service/api/");
        GetCollectionInfo getCollectionInfo = retrofit.create(GetCollectionInfo.class);
        GetCollectionInfoParam param=new GetCollectionInfoParam();
        // Page and user id are sent as strings, read from the user info held by MyApplication at
        // send time.
        param.setPage(""+mPage);
        param.setUserid(""+ MyApplication.mUserInfo.getUserid());
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // The map from CommonUtils.getPostMap becomes the form fields of the @FieldMap POST
        // declared in GetCollectionInfo.
        Call<CollectionResult> call = getCollectionInfo.getCollectionInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<CollectionResult>() {
            @Override
            public void onResponse(Call<CollectionResult> call, Response<CollectionResult> response) {
                // Ends only the indicator for the gesture recorded in mFrom, before the body is
                // handled.
                if ("REFRESH".equals(mFrom)){
                    mMine_collection_list.setOnRefreshComplete();
                }else if("LOAD_MORE".equals(mFrom)){
                    mMine_collection_list.setOnLoadMoreComplete();
                }
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<CollectionResult>() {
                    @Override
                    public void onSuccess(CollectionResult result) {
                        //成功获取数据后的逻辑
                        mine_collection_fail.setVisibility(View.GONE);
                        mMine_collection_list.setIsRefreshable(true);
                        // Clearing here, rather than when the request starts, keeps the old items
                        // visible until new page-1 data has arrived.
                        if (mPage == 1){
                            mdatalist.clear();
                        }
                        // The page advances even when the response was empty; a success for page 1
                        // leaves mPage at 2 either way.
                        mPage++;
                        // An empty page shows the empty-state view and turns off load-more. The
                        // havemore check below then sets load-more again from the server flag, so
                        // an empty page with havemore 1 ends up loadable.
                        if (!listNull(result.getCollectionlist())) {
                            mMine_collection_nodata.setVisibility(View.GONE);
                            mdatalist.addAll(result.getCollectionlist());
                        } else {
                            mMine_collection_nodata.setVisibility(View.VISIBLE);
                            mMine_collection_list.setIsLoadable(false);
                        }
                        // A havemore of 0 means there are no further pages; any other value turns
                        // load-more on.
                        if (result.getHavemore() == 0) {
                            mMine_collection_list.setIsLoadable(false);
                        } else {
                            mMine_collection_list.setIsLoadable(true);
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {
                        // 请求数据时网络错误
                    }



                    @Override
                    public void onError(int code, String message) {
                        // Code 11 clears the stored user info, opens LoginActivity and closes this
                        // screen.
                        if (code == 11) {
                            Intent intent = new Intent(MyCollectionActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                            finish();

                        }
                    }
                });
                // 请求网络数据结束时统一逻辑
                mContentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CollectionResult> call, Throwable t) {
                // mFrom is not checked here, so both indicators are ended. The list is then locked
                // against refresh and load-more until a retry succeeds.
                mMine_collection_list.setOnRefreshComplete();
                mMine_collection_list.setOnLoadMoreComplete();
                mine_collection_fail.setVisibility(View.VISIBLE);
                mMine_collection_list.setIsRefreshable(false);
                mMine_collection_list.setIsLoadable(false);
                // getMessage can return null, so the log call is wrapped to keep a failure there
                // from skipping the toast.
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
    public String getTAG() {
        return null;
    }

    /**
     * Renders each CollectionInfo title and routes taps by type: 1 opens InfoDetailActivity, 2
     * opens InterestDetailActivity, and any other type does nothing. Both targets receive the
     * collection id as "newid" and the tag as "news_type".
     */
    private class ContentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mdatalist==null?0:mdatalist.size();
        }

        @Override
        public CollectionInfo getItem(int position) {
            return mdatalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh= new ViewHolder();
            // A new row inflates the item layout and stores its holder as the tag; a recycled row
            // takes its holder back from the tag.
            if (convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.mine_collection_item,null);
                vh.mine_collection_item_tv= (TextView) convertView.findViewById(R.id.mine_collection_item_tv);
                convertView.setTag(vh);
            }else{
                vh= (ViewHolder) convertView.getTag();
            }
            vh.mine_collection_item_tv.setText(getItem(position).getTitle());
            // The listener is replaced on every bind, so a recycled row always opens the item at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).getType() == 1){
                        Intent intent = new Intent(MyCollectionActivity.this, InfoDetailActivity.class);
                        intent.putExtra("newid", "" + getItem(position).getCollection_id());
                        intent.putExtra("news_type",getItem(position).getTag());
                        startActivity(intent);
                    }else if (getItem(position).getType() == 2){
                        Intent intent = new Intent(MyCollectionActivity.this, InterestDetailActivity.class);
                        intent.putExtra("newid", "" + getItem(position).getCollection_id());
                        intent.putExtra("news_type",getItem(position).getTag());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
        private class ViewHolder {
          private TextView  mine_collection_item_tv;
        }
    }
    /**
     * Retrofit service for the collection endpoint. The relative path is resolved against the base
     * URL passed to buildRetrofit.
     */
    private interface GetCollectionInfo {
        @POST("user/GetCollection")
        @FormUrlEncoded
        Call<CollectionResult> getCollectionInfo(
                @FieldMap Map<String, Object> func
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen returns to the foreground. Within this class
        // this is also the first load, since no other lifecycle method here starts a fetch.
        mPage=1;
        doGetCollection();
    }
}
