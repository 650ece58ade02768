/*
 * Lets a grid reorder its channels by touch. A long press fires the edit callback and records the
 * pressed position. Later move events shift that item toward the cell under the finger through
 * DragAdapter.exchange, until the finger lifts.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The grid of my channels: a long press starts edit mode (doChacek.isOk) and picks up the
 * channel, which then follows the finger to another place.
 */
public class DragGridView extends GridView {

    public interface doChacek {
        void isOk();
    }

    private doChacek mDoChacek;
    private int mDragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDoChacek != null) {
                    mDoChacek.isOk();
                }
                mDragPosition = position;
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    public void setdoChacek(doChacek check) {
        mDoChacek = check;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec packs its mode into the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry. AT_MOST with that size makes the grid measure every row,
        // which lets it sit inside a scrolling parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition != INVALID_POSITION && getAdapter() instanceof DragAdapter) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (position != INVALID_POSITION && position != mDragPosition) {
                        ((DragAdapter) getAdapter()).exchange(mDragPosition, position);
                        // The dragged item now sits at position, so later moves continue from
                        // there.
                        mDragPosition = position;
                    }
                    // Move events are consumed while dragging, so the grid does not scroll.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragPosition = INVALID_POSITION;
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
