/*
 * Builds a row of dot images in a layout, one per ViewPager page, and marks the dot of the given
 * page. Nothing here listens to the pager, so the dots change only when onPagerSelected is called.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The dots under a ViewPager: one per page, the current page's drawn with the selected image.
 */
public class IndicateImageUtil {

	private final Context mContext;
	private final ViewPager mViewPager;
	private final LinearLayout mPointLayout;
	private int mSelectedRes;
	private int mNormalRes;

	public IndicateImageUtil(Context context, ViewPager viewPager, LinearLayout pointLayout) {
		mContext = context;
		mViewPager = viewPager;
		mPointLayout = pointLayout;
	}

	public void initPointView(int sizeDp, int count, int selectedRes, int normalRes) {
		mSelectedRes = selectedRes;
		mNormalRes = normalRes;
		mPointLayout.removeAllViews();
		int size = DensityUtils.dp2px(mContext, sizeDp);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Half the dot size on each side makes the gap between neighbouring dots equal to one
			// dot.
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			mPointLayout.addView(point, params);
		}
		onPagerSelected(mViewPager.getCurrentItem());
	}

	/**
	 * The position is taken modulo the dot count, so a looping pager's large positions map onto
	 * the dots: with 3 dots, position 7 marks the second.
	 */
	public void onPagerSelected(int position) {
		int count = mPointLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			((ImageView) mPointLayout.getChildAt(i)).setImageResource(i == position % count ? mSelectedRes : mNormalRes);
		}
	}
}
