/*
 * Holds one shared receiver. On each connectivity broadcast, it works out whether an active,
 * connected network exists and passes the result to the callback.
 */
package com.calbedor.tasdk.httpservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听：收到 CONNECTIVITY_ACTION 广播时把当前是否有网络告诉 NetChangeEvent
 */
public class NetStateReceiver {
	private static NetStateReceiver mInstance;

	private NetChangeEvent mEvent;

	public BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// No active network counts as false.
				mEvent.onNetStateChange(info != null && info.isConnected());
			}
		}
	};

	/**
	 * Synchronized so that two callers never create two instances. Each call replaces the
	 * callback, so only the latest caller is notified.
	 */
	public static synchronized NetStateReceiver getInstance(Context context, NetChangeEvent event) {
		if (mInstance == null) {
			mInstance = new NetStateReceiver();
		}
		mInstance.mEvent = event;
		return mInstance;
	}

	public interface NetChangeEvent {
		void onNetStateChange(boolean hasNet);
	}
}
