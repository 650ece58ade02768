package com.pribevan.idongyang.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows articles and posts; the screens set it up.
 */
public class CommonWebView extends WebView {

    /**
     * Nothing is configured here. Each screen sets JavaScript, clients and content itself.
     */
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
