/*
 * Sets up a pull-to-refresh frame with the library's classic header.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A pull-to-refresh frame whose header shows the pull, release and refreshing states.
 */
public class AnimPtrFrameLayout extends PtrFrameLayout {

    public AnimPtrFrameLayout(Context context) {
        this(context, null);
    }

    public AnimPtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the header is installed whether the view comes from
     * code or from XML. addPtrUIHandler is what makes the header receive pull state changes;
     * setHeaderView only places it.
     */
    public AnimPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
