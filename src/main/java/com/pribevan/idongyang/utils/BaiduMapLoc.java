/*
 * Wraps a Baidu LocationClient. The constructor only stores the Context; initLocSet builds the
 * client and applies GPS, bd09ll coordinates, address lookup and a 5000 ms scan span.
 * setmLocListener, startLoc and stopLoc then act on that client. initLocSet must run first,
 * because the other three use mLocClient, which is null until then.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pribevan.idongyang.view.base.BaseActivity;

public class BaiduMapLoc {
    private LocationClient mLocClient;
    private boolean mOpenGps = true;
    private String mCoorType = "bd09ll";
    private boolean isNeedAddress = true;
    private int mScanSpan = 5000;
    private BDLocationListener mLocListener;

    private BaseActivity mBaseActivity;

    private Context context;

    public BaiduMapLoc(Context context) {
        this.context = context;
    }

    public void initLocSet() {

        // Each call creates a new client, so a second call drops the earlier client and any
        // listener registered on it.
        mLocClient = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(mOpenGps);               //是否打开GPS
        option.setCoorType(mCoorType);             //设置返回值的坐标类型。
        option.setIsNeedAddress(isNeedAddress);
        option.setScanSpan(mScanSpan);             //设置发起定位请求的间隔时间为5000ms
        mLocClient.setLocOption(option);

    }


    public void setmLocListener(BDLocationListener mLocListener) {
        this.mLocListener = mLocListener;
        mLocClient.registerLocationListener(this.mLocListener);
    }


    public void stopLoc() {
        mLocClient.stop();
    }

    public void startLoc() {
        mLocClient.start();
    }
}
