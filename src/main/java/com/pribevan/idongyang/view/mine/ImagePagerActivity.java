/*
 * Full-screen viewer that pages through the picture URLs of the "image_urls" extra, starting at
 * "image_index", with a "position/total" label. Each page is a fresh ImageView loaded by Glide
 * that closes the screen when tapped; the label follows page changes through a listener added
 * after the pager is set up.
 */
package com.pribevan.idongyang.view.mine;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the pictures of the "image_urls" extra one page each, starting at "image_index"; a tap
 * closes it.
 */
public class ImagePagerActivity extends BaseActivity {

    private ArrayList<String> urls;
    private int index;
    private ViewPager mPager;
    private TextView mIndicator;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        urls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra becomes an empty list, so the adapter's count and the label read it
        // without a null check; the index defaults to the first page.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        index = getIntent().getIntExtra("image_index", 0);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TextView) findViewById(R.id.indicator);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                // The default picture shows until Glide's load finishes and stays if the load
                // fails.
                image.setImageResource(R.mipmap.list_small_pic_default);
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).fitCenter().error(R.mipmap.list_small_pic_default).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view itself is the page's key object, which is why isViewFromObject compares
                // by identity and destroyItem removes the object as a view.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Must follow setAdapter, because ViewPager ignores a current item while it has no
        // adapter.
        mPager.setCurrentItem(index);
        // Set directly because the page listener is only added later in addListeners and would
        // miss this first page; index 2 of five pictures reads "3/5".
        showIndicator(index);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    private void showIndicator(int position) {
        mIndicator.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public String getTAG() {
        return getLocalClassName() + "," + getPackageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> pageInfo = new HashMap<String, String>();
        pageInfo.put("NewsId", getTAG());
        // The record names the screen below as the page and this screen's tag under NewsId;
        // onPause ends it.
        TAController.pageStartRecord(((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG(), null, pageInfo, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }
}
