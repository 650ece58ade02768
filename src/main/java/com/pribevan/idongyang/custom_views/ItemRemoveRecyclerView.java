/*
 * Takes every touch away from its rows and turns it into vertical list scrolling, a sideways swipe
 * of one row, or a tap passed to the listener. A down picks the row under the finger and closes
 * any other row left open. Moves past the touch slop slide that row's content left by up to the
 * width of its item_place_del view. The up snaps the row fully open or shut. A tap on an open row
 * closes it and reports onDeleteClick if it lands in the delete area, while a tap on a closed row
 * reports onItemClick.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pribevan.idongyang.R;

/**
 * A list whose rows slide left under the finger to show their delete button (item_place_del):
 * a tap on a shown delete button deletes the row, a tap on a closed row opens it.
 */
public class ItemRemoveRecyclerView extends RecyclerView {

    private final int mTouchSlop;
    private OnItemClickListener mListener;
    /**
     * Row under the last down; it outlives the gesture so an open row can be closed when another
     * row is touched.
     */
    private View mItem;
    private int mPosition;
    private float mDownX;
    /**
     * Unlike mDownX, this only advances once a swipe has started, so the first swipe move jumps by
     * the whole distance from the down.
     */
    private float mLastX;
    private boolean mMoved;

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Gives 0 for a row without item_place_del, which clamps its scroll to 0 so the row cannot
     * slide.
     */
    private int deleteWidth(View item) {
        View delete = item.findViewById(R.id.item_place_del);
        return delete == null ? 0 : delete.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Sends every event, from the down onward, to onTouchEvent here, so rows never get touches
        // and all clicks come from this class.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View item = findChildViewUnder(x, e.getY());
                // Touching a different row shuts the one left open; touching the same row keeps
                // its current scroll.
                if (mItem != null && mItem != item) {
                    mItem.scrollTo(0, 0);
                }
                mItem = item;
                mPosition = item == null ? NO_POSITION : getChildAdapterPosition(item);
                mDownX = x;
                mLastX = x;
                mMoved = false;
                // Lets RecyclerView record the down so a later vertical drag can still scroll the
                // list.
                super.onTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel from the down counts, and once set the flag stays for the
                // rest of the gesture.
                if (Math.abs(x - mDownX) > mTouchSlop) {
                    mMoved = true;
                }
                if (!mMoved || mItem == null) {
                    // After a swipe starts, moves no longer reach super, so the list does not
                    // scroll vertically during a swipe.
                    return super.onTouchEvent(e);
                }
                // Dragging left raises scrollX, for example 10 + (200 - 180) = 30, which is then
                // clamped to 0..deleteWidth.
                int target = (int) (mItem.getScrollX() + mLastX - x);
                mItem.scrollTo(Math.max(0, Math.min(deleteWidth(mItem), target)), 0);
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (mItem == null || mPosition == NO_POSITION) {
                    return true;
                }
                int width = deleteWidth(mItem);
                if (mMoved) {
                    // Snaps at half the button width: with 150, a scrollX of 80 opens fully to 150
                    // and 70 closes to 0.
                    mItem.scrollTo(mItem.getScrollX() > width / 2 ? width : 0, 0);
                } else if (mItem.getScrollX() > 0) {
                    // Both x and getRight are in this list's coordinates, so the test hits the
                    // rightmost width pixels of the row.
                    if (x > mItem.getRight() - width && mListener != null) {
                        mItem.scrollTo(0, 0);
                        mListener.onDeleteClick(mPosition);
                    } else {
                        mItem.scrollTo(0, 0);
                    }
                } else if (mListener != null) {
                    mListener.onItemClick(mItem, mPosition);
                }
                return true;
            // A cancelled gesture shuts the row, even one that was already fully open.
            case MotionEvent.ACTION_CANCEL:
                if (mItem != null) {
                    mItem.scrollTo(0, 0);
                }
                return true;
        }
        return super.onTouchEvent(e);
    }
}
