/*
 * Supplies a ViewPager with an endless banner of images loaded by Glide. With more than one URL,
 * the page list is the last image, then all images in order, then the first image. onPageSelected
 * jumps without animation from either copy to the matching real page, so swiping past an end wraps
 * around. All ImageViews are built once in the constructor and are added back on demand.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;

import java.util.ArrayList;
import java.util.List;

public class CycleAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Cached pages: URLs + 2 when there are two or more URLs, one page for a single URL, and none
     * for a null list.
     */
    private List<ImageView> mViews = new ArrayList<>();
    private Context mContext;
    private ViewPager mViewPager;
    private List<String> PicurlList;

    public CycleAdapter(Context mContext, ViewPager mViewPager,List<String> picurlList) {
        this.mContext = mContext;
        this.mViewPager = mViewPager;
        PicurlList = picurlList;

        if (PicurlList != null) {
            // 生成前后两张图片放在队首队尾
            ImageView temp = new ImageView(mContext);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = Settings.DISPLAY_WIDTH;
            // The height keeps a 648:345 ratio to the screen width in integer math: a width of
            // 1080 gives 1080*345/648 = 575, and the pager itself is resized to match.
            params.height = Settings.DISPLAY_WIDTH * 345/648;
            mViewPager.getLayoutParams().height = params.height;
            temp.setLayoutParams(params);
            temp.setScaleType(ImageView.ScaleType.FIT_XY);
            // The head copy shows the last URL; with one URL it is the only page.
            String url = PicurlList.get(PicurlList.size()-1);
            Glide.with(mContext).load(url)
                    .placeholder(R.mipmap.small_detail)
                    .error(R.mipmap.small_detail)
                    .into(temp);
            mViews.add(temp);

            if (PicurlList.size() > 1) {
                for (String url2 : PicurlList) {
                    ImageView view = new ImageView(mContext);
                    view.setLayoutParams(params);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(mContext).load(url2)
                            .placeholder(R.mipmap.small_detail)
                            .error(R.mipmap.small_detail)
                            .into(view);
                    mViews.add(view);
                }
                url = PicurlList.get(0);
                ImageView tail = new ImageView(mContext);
                tail.setLayoutParams(params);
                tail.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(mContext).load(url)
                        .placeholder(R.mipmap.small_detail)
                        .error(R.mipmap.small_detail)
                        .into(tail);
                mViews.add(tail);
            }
        }
    }


    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view without discarding it; instantiateItem later adds the same
        // instance back.
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mViews.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * For URLs a, b, c the pages are [c,a,b,c,a]: landing on 0 jumps to 3, the real c, and landing
     * on 4, beyond size 3, jumps to 1, the real a; passing false hides the jump. This runs only
     * when the adapter is registered as the pager's page change listener.
     */
    @Override
    public void onPageSelected(int position) {
        // 当前选择的图片位置
        if (mViews.size() > 1) {  //如果图片大于一张定位首尾对应 如果一张不处理

            if (position < 1) {

                int last = PicurlList.size();
                mViewPager.setCurrentItem(last, false);//  跳至尾图

            } else if (position > PicurlList.size()) {

                mViewPager.setCurrentItem(1, false); //跳至首图

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
