/*
 * Puts the theme's divider to the right of and below every grid cell: getItemOffsets makes the
 * room and onDraw paints into it for each visible child.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider right of and below every cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		mDivider = a.getDrawable(0);
		a.recycle();
	}

	private int size() {
		// Unlike Divider, a null or sizeless drawable still takes 1 px, although onDraw then draws
		// nothing.
		return mDivider == null || mDivider.getIntrinsicHeight() <= 0 ? 1 : mDivider.getIntrinsicHeight();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The bottom line is stretched by size() to the right, so it also fills the corner
			// where the two lines meet.
			mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size(), child.getBottom() + size());
			mDivider.draw(c);
			mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + size(), child.getBottom());
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, size(), size());
	}
}
