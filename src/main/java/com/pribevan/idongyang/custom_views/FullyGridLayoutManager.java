package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures all of its rows, so it can sit inside a scrolling parent.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Measures every row, so the grid reports its full height to a scrolling parent.
        setAutoMeasureEnabled(true);
    }
}
