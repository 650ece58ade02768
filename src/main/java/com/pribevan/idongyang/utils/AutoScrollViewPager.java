/*
 * Turns its pages on its own and keeps a dot indicator in step. startAutoScroll posts mTurn to the
 * main thread; each run moves one page on, wrapping at the end, and posts itself again. Every page
 * selection, by timer or by swipe, goes to the indicator once initPointView has made it. Detaching
 * from the window stops the loop.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A ViewPager that turns to the next page every few seconds, with a row of dots for its pages.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final long INTERVAL = 4000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IndicateImageUtil mIndicator;
	private boolean mScrolling;

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// With 3 pages, page 2 moves to (2+1)%3 = 0, so the pager wraps to the first page.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			// It posts itself again even when there is nothing to turn, so turning starts once an
			// adapter with two or more pages is set.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mIndicator != null) {
					mIndicator.onPagerSelected(position);
				}
			}
		});
	}

	public void initPointView(LinearLayout pointLayout, int sizeDp, int count, int selectedRes, int normalRes) {
		mIndicator = new IndicateImageUtil(getContext(), this, pointLayout);
		mIndicator.initPointView(sizeDp, count, selectedRes, normalRes);
	}

	public void startAutoScroll() {
		// The flag stops a second call from starting a second loop alongside the first.
		if (!mScrolling) {
			mScrolling = true;
			mHandler.postDelayed(mTurn, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTurn);
		// The flag is cleared so that startAutoScroll can start the loop again after the view is
		// attached once more.
		mScrolling = false;
		super.onDetachedFromWindow();
	}
}
