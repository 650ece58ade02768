/*
 * Shows a shop's coupon details passed in through the intent, then fetches the shop's name, HTML
 * introduction and picture list from the server. getIntentData stores the extras, initViews shows
 * them and starts the request, and the success callback fills the WebView and, when there are
 * pictures, installs an endlessly scrolling pager whose counter text tracks the current picture. A
 * failed request swaps the content for a failure layout whose text retries the same request.
 * PicUrl is shared by the request callback, the page listener and the pager adapter.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.params.ShopDetailParam;
import com.pribevan.idongyang.result.ShopDetailResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.CycleAdapter;
import com.pribevan.idongyang.utils.GlideRoundTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoadFailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ShopDetailActivity extends BaseActivity {
    private TextView coupon_name,coupon_intro,coupon_time,shop_name,distance,pic_num;
    private WebView shop_detail_web;
    private String Shop_Id;
    private String Coupon_name,Coupon_intro,Coupon_Time,Distance,Shop_pic;
    private ViewPager viewPager;
    private ImageView shop_detail_bk,shop_detail_img;
    private CycleAdapter mCycleAdapter;
    private MyPagerAdapter mMyPagerAdapter;
    private List<ImageView> Imageviews =new ArrayList<>();
    /**
     * Picture URLs, filled only by a successful request; the pager adapter and the page counter
     * both index into it, so the adapter is set only once it is non-empty.
     */
    private List<String> PicUrl =new ArrayList<>();
    /**
     * Visible only after a failed request; its text view acts as the retry button.
     */
    private LoadFailActivity load_fail_layout;
    private LinearLayout small_detail_data;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.small_shop_detail);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_intro = (TextView) findViewById(R.id.coupon_intro);
        coupon_time = (TextView) findViewById(R.id.coupon_time);
        shop_name = (TextView) findViewById(R.id.shop_name);
        distance = (TextView) findViewById(R.id.distance);
        pic_num = (TextView) findViewById(R.id.pic_num);
        shop_detail_web = (WebView) findViewById(R.id.shop_detail_web);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        shop_detail_bk = (ImageView) findViewById(R.id.shop_detail_bk);
        shop_detail_img = (ImageView) findViewById(R.id.shop_detail_img);
        load_fail_layout = (LoadFailActivity) findViewById(R.id.load_fail_layout);
        small_detail_data = (LinearLayout) findViewById(R.id.small_detail_data);
    }

    @Override
    public String getTAG() {
        return null;
    }

    @Override
    protected void getIntentData() {
        // Each extra is read as a string; a missing one leaves the field null and the matching
        // TextView empty.
        Intent intent=this.getIntent();
        Shop_Id = intent.getStringExtra("shop_id");
        Coupon_name = intent.getStringExtra("coupon_name");
        Coupon_intro = intent.getStringExtra("coupon_intro");
        Coupon_Time =intent.getStringExtra("coupon_time");
        Distance = intent.getStringExtra("distance");
        Shop_pic = intent.getStringExtra("shop_pic");



    }

    @Override
    protected void initViews() {
        // Uses the extras read in getIntentData, so that method must have run first.
        coupon_name.setText(Coupon_name);
        coupon_intro.setText(Coupon_intro);
        coupon_time.setText(Coupon_Time);
        distance.setText(Distance);
        Glide.with(mBaseActivity).load(Shop_pic).transform(new GlideRoundTransform(mBaseActivity,8)).into(shop_detail_img);


        // The request starts only after the intent values are already on screen.
        doGetDetailShop();
    }

    @Override
    protected void addListeners() {
        shop_detail_bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the virtual page index to a 1-based picture number: with 3 pictures,
                // position 2 gives 3 % 3 == 0 and shows "3/3", while position 4 gives 5 % 3 = 2
                // and shows "2/3". The adapter is set only with a non-empty list, so size is at
                // least 1 once pages change.
                int size = PicUrl.size();
                if ((position + 1) % size == 0) {
                    pic_num.setText(size + "/" + size);
                } else {
                    pic_num.setText((position + 1) % size + "/" + size);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Retry on the failure layout repeats the request with the same shop id.
        load_fail_layout.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetDetailShop();
            }
        });
    }

    private interface GetShopInfo {
        @FormUrlEncoded
        @POST("shop/GetShopInfo")
        Call<ShopDetailResult> getshopInfo(@FieldMap Map<String, Object> map);
    }
    /**
     * Posts the region and shop id; the success callback shows the data, and only a transport
     * failure shows the failure layout.
     */
    private void doGetDetailShop() {
        GetShopInfo getShopInfo = CommonUtils.buildRetrofit("https://app.shop-service.example:8080/api/").create(GetShopInfo.class);
        ShopDetailParam param = new ShopDetailParam();
        param.setRegion(Constants.REGION);
        param.setShopid(Shop_Id);
        Call<ShopDetailResult> call = getShopInfo.getshopInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<ShopDetailResult>() {
            @Override
            public void onResponse(Call<ShopDetailResult> call, Response<ShopDetailResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ShopDetailResult>() {
                    @Override
                    public void onSuccess(ShopDetailResult result) {
                        load_fail_layout.setVisibility(View.GONE);
                        small_detail_data.setVisibility(View.VISIBLE);
                        shop_name.setText(result.getShopInfo().getName());
                        // Clears cached content, enables JavaScript and fits wide pages to the
                        // view width with zoom off before the intro HTML is loaded.
                        shop_detail_web.clearCache(true);
                        shop_detail_web.getSettings().setJavaScriptEnabled(true);
                        shop_detail_web.getSettings().setUseWideViewPort(true);
                        shop_detail_web.getSettings().setLoadWithOverviewMode(true);
                        shop_detail_web.getSettings().setSupportZoom(false);
                        shop_detail_web.setClickable(false);
                        // The intro HTML is loaded with a null base URL, so the page's base
                        // becomes about:blank.
                        shop_detail_web.loadDataWithBaseURL(null, result.getShopInfo().getIntro(), "text/html",  "UTF-8", null);
                        // The pager is set up only when there is at least one picture, and the
                        // counter starts at "1/N".
                        if(result.getShopInfo().getPiclist().size()!=0) {
                            PicUrl.addAll(result.getShopInfo().getPiclist());
                            pic_num.setText(1 + "/" + result.getShopInfo().getPiclist().size());
                            viewPager.setAdapter(new MyPagerAdapter());
                        }
                    }

                    @Override
                    public void onNetError() {
                    }


                    @Override
                    public void onError(int code, String message) {

                    }
                });

            }

            @Override
            public void onFailure(Call<ShopDetailResult> call, Throwable t) {
                // Transport failure: hide the content and show the failure layout with its retry
                // text.
                load_fail_layout.setVisibility(View.VISIBLE);
                small_detail_data.setVisibility(View.GONE);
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
     * Fakes an endless carousel: the page count is huge, and each position is mapped back to a
     * picture by taking it modulo the list size.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // More than one picture gives Integer.MAX_VALUE pages, so swiping never reaches an
            // end; otherwise there is exactly one page.
            return !BaseActivity.listNull(PicUrl)&&PicUrl.size()!=1?Integer.MAX_VALUE:1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(mBaseActivity);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = Settings.DISPLAY_WIDTH;
            // Height keeps a 648:345 ratio to the screen width: a 1080-pixel width gives 1080 *
            // 345 / 648 = 575, and the pager itself is resized to that height.
            params.height = Settings.DISPLAY_WIDTH * 345 / 648;
            viewPager.getLayoutParams().height = params.height;
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // Maps the virtual position to a list index: with 3 pictures, position 7 gives 7 % 3 =
            // 1, the second picture.
            if (position < 0)
                position += PicUrl.size();
            int realItem = position % PicUrl.size();
            String url = PicUrl.get(realItem);
            if (PicUrl.size() == 0) {
                img.setImageResource(R.mipmap.small_detail);
            } else {

                // The bundled image is shown while loading and if the load fails.
                Glide.with(mBaseActivity)
                        .load(url)
                        .placeholder(R.mipmap.small_detail)
                        .error(R.mipmap.small_detail)
                        .into(img);
            }
            // The view itself is the page object, so isViewFromObject compares by identity and
            // destroyItem removes the object directly.
            container.addView(img);

            return img;
        }


        @Override
        public Parcelable saveState() {
            // No page state is saved across recreation, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}
