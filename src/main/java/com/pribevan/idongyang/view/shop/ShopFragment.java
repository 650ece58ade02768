/*
 * Shows shop coupons as a two-column, paged list that refreshes on pull, loads further pages on
 * scroll, and reloads page one on resume or from the error view. Each trigger sets mPage and the
 * mode flags, then calls doGetShop, which posts the page number and region to the GetShopCoupon
 * endpoint. A successful answer replaces the data on page one or appends to it otherwise, advances
 * mPage, and switches load-more on or off from havemore. A failed call swaps the list for the
 * error layout. ContentAdapter reads the shared mdatalist two items per row and opens
 * ShopDetailActivity with the tapped coupon's fields.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.params.ShopInfoParam;
import com.pribevan.idongyang.result.CouponsInfoResult;
import com.pribevan.idongyang.result.model.CouponsInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Distance;
import com.pribevan.idongyang.utils.GlideRoundTransform;
import com.pribevan.idongyang.utils.NumberToast;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;
import com.pribevan.idongyang.view.mine.LoadFailActivity;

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
 * 功能描述:优惠好店
 */

public class ShopFragment extends BaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener{
    private RefreshListView mShop_list;
    /**
     * Backing list for the adapter; rows read it in pairs, so there are half as many rows as
     * entries, rounded up.
     */
    private List<CouponsInfo> mdatalist=new ArrayList<CouponsInfo>();
    private ContentAdapter mContentAdapter;
    /**
     * Set to REFRESH or LOAD_MORE by the list callbacks and read in onResponse to end the matching
     * indicator; onResume and the error retry leave it at its last value.
     */
    private  String mFrom;
    /**
     * Next page to request; 1 means the next successful answer replaces mdatalist instead of
     * appending, and each success adds one.
     */
    private int mPage=1;
    //获取错误页指针
    private LoadFailActivity load_fail_layout;
    /**
     * Coupon id of the first item of the last non-empty page received, compared on refresh to
     * count new entries.
     */
    private int LastCouponId;
    /**
     * Set only by onRefresh and cleared as soon as doGetShop reads it.
     */
    private boolean ShowToast=false;
    @Override
    protected void initViews(View view) {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment, container, false);
        mShop_list = (RefreshListView)view.findViewById(R.id.shop_list);
        load_fail_layout = (LoadFailActivity)view.findViewById(R.id.load_fail_layout);
        mContentAdapter = new ContentAdapter();
        mShop_list.setAdapter(mContentAdapter);
        return view;
    }

    @Override
    public void onLoadMore() {
        mFrom = "LOAD_MORE";
        doGetShop();
    }

    @Override
    public void onRefresh() {
        mFrom = "REFRESH";
        // Resetting to page 1 makes onSuccess clear the list rather than append to it.
        mPage=1;
        ShowToast=true;
        doGetShop();
    }

    @Override
    protected void addListeners() {
        mShop_list.setOnRefreshListener(this);
        mShop_list.setOnLoadMoreListener(this);
        //错误页监听
        load_fail_layout.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the first page so the result replaces whatever was shown before the
                // failure.
                mPage=1;
                doGetShop();
            }
        });
    }
    private void doGetShop() {
        mContentAdapter.notifyDataSetChanged();
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/");
        GetShopInfo getShopInfo = retrofit.create(GetShopInfo.class);

        ShopInfoParam param = new ShopInfoParam();
        // The page number is sent as a string; mPage only advances in onSuccess, so a failed
        // load-more asks for the same page again.
        param.setPage("" + mPage);
        param.setRegion(Constants.REGION);
        // Only the refresh's own answer may toast, whether this request succeeds or fails.
        final boolean showToast = ShowToast;
        ShowToast = false;
        Call<CouponsInfoResult>  call = getShopInfo.getshopInfo(CommonUtils.getPostMap(param));

        call.enqueue(new Callback<CouponsInfoResult>() {

            @Override
            public void onResponse(Call<CouponsInfoResult> call, Response<CouponsInfoResult> response) {
                // Ends the pull or load-more indicator before the body is checked, so it stops
                // even when the handler rejects the result.
                if("REFRESH".equals(mFrom)){
                    mShop_list.setOnRefreshComplete();
                }else if("LOAD_MORE".equals(mFrom)){
                    mShop_list.setOnLoadMoreComplete();
                }

                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<CouponsInfoResult>() {
                    @Override
                    public void onSuccess(CouponsInfoResult result) {
                        load_fail_layout.setVisibility(View.GONE);
                        mShop_list.setVisibility(View.VISIBLE);
                        // On page 1 the current top id is saved before clearing, so a refresh can
                        // compare the new first id against what was on screen.
                        if(mPage==1){
                            if(mdatalist.size()!=0){
                                LastCouponId=mdatalist.get(0).getCouponid();
                            }
                            mdatalist.clear();
                        }
                        mPage++;
                        // When listNull flags the coupon list, nothing is appended and
                        // LastCouponId keeps its value, though mPage has already advanced.
                        if(!listNull(result.getCouponlist())){
                            mdatalist.addAll(result.getCouponlist());
                            if (showToast){
                                // The count is the difference between ids, not the number of
                                // entries returned: a previous top of 120 and a new first id of
                                // 125 toasts 5, while zero or less shows the no-update message.
                                int num=(result.getCouponlist().get(0).getCouponid())-LastCouponId;
                                if (num>0){
                                    NumberToast.makeText(mBaseActivity,"已为您更新"+num+"条数据",Toast.LENGTH_SHORT).show();
                                }else {
                                    NumberToast.makeText(mBaseActivity,"请休息会，暂无更新",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Updated for every non-empty page, load-more pages included; the
                            // page-1 branch re-reads the list's first id before clearing, so a
                            // refresh still compares against the top item.
                            LastCouponId=result.getCouponlist().get(0).getCouponid();
                        }
                        // A havemore of 0 disables further load-more; any other value enables it
                        // again, for example after a refresh.
                        if (result.getHavemore()==0) {
                            mShop_list.setIsLoadable(false);
                        }else {
                            mShop_list.setIsLoadable(true);
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onNetError() {
                    }
                    @Override
                    public void onError(int code, String message) {

                    }

                });
                // Redraws after the handler whatever its outcome, since onNetError and onError do
                // nothing here.
                mContentAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<CouponsInfoResult> call, Throwable t) {
                // A network failure hides the list and shows the error layout, whose text view
                // retries from page 1.
                load_fail_layout.setVisibility(View.VISIBLE);
                mShop_list.setVisibility(View.GONE);
                // Logging sits in a try so an exception from it cannot skip the toast below.
                try{
                    Log.e("net",t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Two coupons per row, so the row count is the list size halved and rounded up: 5
            // coupons give 3 rows, the last with only a left cell.
            return  listNull(mdatalist)? 0: (int) Math.ceil(mdatalist.size()/2.0);
        }

        @Override
        public CouponsInfo getItem(int position) {
            // Takes a coupon index, not a row index; getView asks for position*2 and position*2+1.
            return mdatalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on each call but replaced by the tagged one when a view is
            // recycled, so the view lookups run only on inflation.
            ViewHolder vh = new ViewHolder();
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.shop_index_shop_item, null);
                vh.img1 = (ImageView)convertView.findViewById(R.id.shop_item_pic1);
                vh.img2=(ImageView)convertView.findViewById(R.id.shop_item_pic2);
                vh.name1 =(TextView) convertView.findViewById(R.id.shop_item_name1);
                vh.name2=(TextView)convertView.findViewById(R.id.shop_item_name2);
                vh.distance1=(TextView)convertView.findViewById(R.id.shop_item_distance1);
                vh.distance2=(TextView)convertView.findViewById(R.id.shop_item_distance2);
                vh.time1=(TextView)convertView.findViewById(R.id.shop_item_time1);
                vh.time2=(TextView)convertView.findViewById(R.id.shop_item_time2);
                vh.shop_item_layout1=(LinearLayout)convertView.findViewById(R.id.shop_item_layout1);
                vh.shop_item_layout2=(LinearLayout)convertView.findViewById(R.id.shop_item_layout2);
                vh.shop_item_num1 = (TextView) convertView.findViewById(R.id.shop_item_num1);
                vh.shop_item_num2 = (TextView) convertView.findViewById(R.id.shop_item_num2);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            Glide.with(getActivity()).load(getItem(position * 2).getPicurl()).transform(new GlideRoundTransform(getActivity(),8)).error(R.mipmap.small_shop_default).into(vh.img1);
            vh.name1.setText(getItem(position*2).getShopname());
            // The date text takes characters 0 to 10 of the start time and 5 to 10 of the end
            // time, so both strings must be at least 11 characters long or substring throws.
            vh.time1.setText("期限  "+getItem(position*2).getFrom_time().substring(0,11)+"~ "+getItem(position*2).getEnd_time().substring(5,11));
            vh.shop_item_num1.setText(getItem((position*2)).getName());
            // Coordinates are turned into text and parsed back, so whatever type the getters
            // return, their string form must parse as a double.
            final double tLat1 = Double.parseDouble(String.valueOf(getItem(position*2).getLatiude()));
            final double tLng1 = Double.parseDouble(String.valueOf(getItem(position*2).getLongitude()));
            // The distance from the position in Constants.sLng and sLat is divided by 1000 and
            // labelled km; the same value is computed again for the detail screen on click.
            vh.distance1.setText((Distance.GetDistance(Constants.sLng, Constants.sLat, tLng1, tLat1) )/1000.0+"km");
            // Each click looks up the coupon again by index in mdatalist at click time, while the
            // distance uses the coordinates captured at bind time.
            vh.shop_item_layout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the coupon's fields as string extras; shop_id is made a string by
                    // concatenation.
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("shop_id", "" + getItem(position*2).getShopid());
                    intent.putExtra("coupon_name",getItem(position*2).getName());
                    intent.putExtra("coupon_intro",getItem(position*2).getContent());
                    intent.putExtra("coupon_time","期限  "+getItem(position*2).getFrom_time().substring(0,11)+"~ "+getItem(position*2).getEnd_time().substring(5,11));
                    intent.putExtra("shop_pic",getItem(position*2).getPicurl());
                    intent.putExtra("distance",(Distance.GetDistance(Constants.sLng, Constants.sLat, tLng1, tLat1) )/1000.0+"km");
                    startActivity(intent);
                }
            });
            // With an odd count the last row has no right coupon; INVISIBLE keeps its space so the
            // left cell keeps its width.
            if(position*2+1>=mdatalist.size()){
                vh.shop_item_layout2.setVisibility(View.INVISIBLE);
            }else {
                // Set back to VISIBLE because a recycled row may have been hidden while it served
                // as an earlier last row.
                vh.shop_item_layout2.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(getItem(position*2+1).getPicurl()).transform(new GlideRoundTransform(getActivity(),8)).error(R.mipmap.small_shop_default).into(vh.img2);
                vh.name2.setText(getItem(position*2+1).getShopname());
                vh.shop_item_num2.setText(getItem((position*2)+1).getName());
                vh.time2.setText("期限  "+getItem(position*2+1).getFrom_time().substring(0,11)+"~ "+getItem(position*2+1).getEnd_time().substring(5,11));
                final double tLat2 = Double.parseDouble(String.valueOf(getItem(position*2+1).getLatiude()));
                final double tLng2 = Double.parseDouble(String.valueOf(getItem(position*2+1).getLongitude()));
                vh.distance2.setText((Distance.GetDistance(Constants.sLng, Constants.sLat, tLng2, tLat2))/1000.0 + "km");
                vh.shop_item_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                        intent.putExtra("shop_id", "" + getItem(position*2+1).getShopid());
                        intent.putExtra("coupon_name",getItem(position*2+1).getName());
                        intent.putExtra("coupon_intro",getItem(position*2+1).getContent());
                        intent.putExtra("coupon_time","期限  "+getItem(position*2+1).getFrom_time().substring(0,11)+"~ "+getItem(position*2+1).getEnd_time().substring(5,11));
                        intent.putExtra("shop_pic",getItem(position*2+1).getPicurl());
                        intent.putExtra("distance",(Distance.GetDistance(Constants.sLng, Constants.sLat, tLng2, tLat2) )/1000.0+"km");
                        startActivity(intent);
                    }
                });
            }


            return convertView;
        }
        /**
         * Caches the views of one row's two cells; fields ending in 1 belong to the left coupon
         * and those ending in 2 to the right.
         */
        private class ViewHolder {
            private ImageView img1;
            private ImageView img2;
            private TextView name1;
            private TextView name2;
            private TextView shop_item_num1;
            private TextView shop_item_num2;
            private TextView time1;
            private TextView time2;
            private TextView distance1;
            private TextView distance2;
            private LinearLayout shop_item_layout1;
            private LinearLayout shop_item_layout2;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 and replaces the list; mFrom keeps its last value, so
        // the matching indicator completion is called again.
        mPage=1;
        doGetShop();
    }

    /**
     * Retrofit service for the coupon list: a form-encoded POST to shop/GetShopCoupon relative to
     * the base URL, with fields taken from the map that CommonUtils.getPostMap builds from
     * ShopInfoParam.
     */
    private interface GetShopInfo {
        @FormUrlEncoded
        @POST("shop/GetShopCoupon")
        Call<CouponsInfoResult>getshopInfo(@FieldMap Map<String, Object> map);
    }
}
