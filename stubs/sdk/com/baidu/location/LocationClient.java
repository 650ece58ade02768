/*
 * Stand-in for the Baidu location SDK (com.baidu.location): reports the location set on it. Not the
 * real SDK.
 *
 * location is set by tests (null: no location, and none is reported). After start(), the
 * registered listeners get that location once, on the main thread, unless stop() came first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The location the device is at; tests set it. */
    public static BDLocation location;

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    /**
     * The option is ignored, whereas Baidu's client takes GPS, coordinate type and scan span from
     * it.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation fix = location;
                if (!mStarted || fix == null) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
