package com.pribevan.idongyang.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.pribevan.idongyang.custom_views.MyGridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside a scrolling parent: MyGridView
 * under the name the post screens use.
 */
public class NoScrollGridView extends MyGridView {

    /**
     * Only the layout-inflation constructor exists, so this view comes from XML only.
     */
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
