/*
 * Loads the page of the "url" extra in a WebView with JavaScript on, showing the page's title and
 * a progress bar while it loads. BaseActivity's hook order carries it: the url is read first,
 * views are found, clients are set, and only then the page is loaded. Back steps through the web
 * history before leaving, the close button leaves at once, and resume and pause open and close an
 * analytics page record.
 */
package com.pribevan.idongyang.view.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;

/**
 * A web service page: shows the page of the "url" extra, with its title and loading progress.
 */
public class ServiceActivity extends BaseActivity {

    private String url;

    ImageView mBackIV;
    TextView mTitle;
    ImageView mClose;
    ProgressBar mProgress;
    WebView webView;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.service_layout);
        this.mBackIV = (ImageView) findViewById(R.id.back_iv);
        this.mTitle = (TextView) findViewById(R.id.title_tv);
        this.mClose = (ImageView) findViewById(R.id.close_iv);
        this.mProgress = (ProgressBar) findViewById(R.id.progress);
        this.webView = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        // The bar shows when a page starts and hides when it finishes, including each page reached
        // by links inside the web view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        // Progress, from 0 to 100, and the document title come from the chrome client.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Loading waits until requestOnCreate so both clients are already in place for the first
        // page's events.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public String getTAG() {
        // The local class name and package joined by a comma, e.g.
        // "view.home.ServiceActivity,com.pribevan.idongyang".
        return getLocalClassName() + "," + getPackageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("NewsId", getTAG());
        // The record names the screen below this one as the page and this screen's tag under
        // NewsId; pageStopRecord in onPause ends it, so each visible stretch gives one record.
        TAController.pageStartRecord(((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG(), null, obj, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }
}
