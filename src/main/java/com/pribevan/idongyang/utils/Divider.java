/*
 * Draws a drawable as a separator after each item of a RecyclerView and makes room for it.
 * getItemOffsets adds that room below or to the right of every item, and onDraw paints the
 * drawable into it for each visible child. Both take the thickness from size().
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between a list's items: below each item for a vertical list (orientation 1),
 * right of each item for a horizontal one (0). The drawable is the theme's list divider unless
 * one is given.
 */
public class Divider extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;
	private final int mOrientation;

	public Divider(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		mDivider = a.getDrawable(0);
		// recycle hands the TypedArray back once its drawable has been read.
		a.recycle();
		mOrientation = orientation;
	}

	public Divider(Context context, int orientation, int drawableRes) {
		mDivider = ContextCompat.getDrawable(context, drawableRes);
		mOrientation = orientation;
	}

	private int size() {
		if (mDivider == null) {
			return 0;
		}
		// Any orientation other than 1 is treated as horizontal, so it uses the drawable's width.
		int size = mOrientation == 1 ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
		// A drawable with no intrinsic size still gets a 1 px line, while a null drawable takes no
		// room.
		return size > 0 ? size : 1;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == 1) {
				// The line starts below the child's bottom margin and spans the list's width
				// inside its padding.
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
			} else {
				int left = child.getRight() + params.rightMargin;
				mDivider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == 1) {
			// Every item gets this offset, the last one too, so a divider also follows the final
			// item.
			outRect.set(0, 0, 0, size());
		} else {
			outRect.set(0, 0, size(), 0);
		}
	}
}
