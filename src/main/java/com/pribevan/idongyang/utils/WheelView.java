/*
 * A vertical scroll view holding a column of fixed-height text rows, padded above and below with
 * blank rows so the first and last items can sit in the middle. A scroll of i row heights puts
 * item i in the middle; setSeletion jumps there, settle snaps there after a touch ends and reports
 * it, and refreshColors highlights that row. setOffset must come before setItems, since padding is
 * added with the offset of that moment while reads use the current one.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of texts: offset blank rows above and below, the middle row is the selected
 * one; after a scroll it settles on the nearest row and tells its listener.
 */
public class WheelView extends ScrollView {

	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private final LinearLayout mViews;
	private final List<String> mItems = new ArrayList<>();
	private int mOffset = 1;
	private int mSelected;
	private int mItemHeight;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews);
		// Every row is 40 dp tall; all scroll and index arithmetic divides by this height.
		mItemHeight = DensityUtils.dp2px(context, 40);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setSeletion(int position) {
		mSelected = position;
		// Posted so it runs after layout: before that the rows have no height and ScrollView
		// clamps the scroll to 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, mSelected * mItemHeight);
			}
		});
		refreshColors();
	}

	public void setItems(List<String> items) {
		mItems.clear();
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mItems.addAll(items);
		for (int i = 0; i < mOffset; i++) {
			mItems.add("");
		}
		mViews.removeAllViews();
		for (String item : mItems) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText(item);
			mViews.addView(tv);
		}
		setMinimumHeight(mItemHeight * (mOffset * 2 + 1));
		refreshColors();
	}

	/** The selected text, or null before any items are set. */
	public String getSeletedItem() {
		int index = mSelected + mOffset;
		return index < mItems.size() ? mItems.get(index) : null;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to exactly 2·offset+1 rows whatever the parent offers: offset 1 gives 3
		// rows, 120 dp.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			settle();
		}
		return handled;
	}

	private void settle() {
		// Number of real items, without the blank padding; nothing to settle when none are set.
		int count = mItems.size() - mOffset * 2;
		if (count <= 0) {
			return;
		}
		// Rounds to the nearest row: with rows 120 px tall, a scroll of 190 px gives 1.58, so
		// index 2, then clamped into 0..count-1.
		int index = Math.round(getScrollY() / (float) mItemHeight);
		mSelected = Math.max(0, Math.min(count - 1, index));
		smoothScrollTo(0, mSelected * mItemHeight);
		refreshColors();
		if (mListener != null) {
			mListener.onSelected(mSelected, getSeletedItem());
		}
	}

	private void refreshColors() {
		for (int i = 0; i < mViews.getChildCount(); i++) {
			((TextView) mViews.getChildAt(i)).setTextColor(i == mSelected + mOffset ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}
}
