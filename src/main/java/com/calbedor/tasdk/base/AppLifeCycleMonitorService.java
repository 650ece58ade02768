/*
 * Runs one polling thread that, on a fixed interval, checks whether this app's own package is in
 * the foreground and posts the result to a Handler. The Handler keeps the last known state in a
 * static flag and broadcasts only when that state flips. setContext must be called before the
 * service handles an intent, because both the thread and the broadcast use that static context.
 */
package com.calbedor.tasdk.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.calbedor.tasdk.main.TAController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppLifeCycleMonitorService extends IntentService {
	private static final String SERVICE_NAME = "AppLifeCycleMonitorService";
	private static Context sContext;
	/**
	 * Starts false, so no broadcast is sent until the first poll finds the app in the background.
	 */
	private static boolean isInBackground = false;
	private static Thread sMonitor; // 唯一的轮询线程

	public AppLifeCycleMonitorService() {
		super(SERVICE_NAME);
	}

	/**
	 * Built with no Looper argument, so it runs on the Looper of the thread that constructs the
	 * service; the poll thread only posts what 0 (foreground) or 1 (background).
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isInBackground) {
					sendLifeStateBroadCast(false);
					isInBackground = false;
				}
				break;
			case 1:
				if (!isInBackground) {
					sendLifeStateBroadCast(true);
					isInBackground = true;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only one polling thread runs however many intents are handled; it goes on after this
		// service stops, until it is interrupted.
		startMonitor();
	}

	public static void setContext(Context context) {
		sContext = context;
	}

	private void startMonitor() {

		if (sMonitor != null && sMonitor.isAlive()) { // 已有轮询线程
			return;
		}
		sMonitor = new Thread() {
			public void run() {
				while (true) {
					// Assume background; any sign of this package in the foreground clears it.
					boolean inBackground = true;
					ActivityManager am = (ActivityManager) sContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					if (Build.VERSION.SDK_INT > 20) {
						List<RunningAppProcessInfo> runningProcesses = am
								.getRunningAppProcesses();
						if (runningProcesses != null) {
							Iterator<RunningAppProcessInfo> procInfoIter = runningProcesses
									.iterator();
							while (procInfoIter.hasNext()) {
								RunningAppProcessInfo processInfo = procInfoIter
										.next();
								if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
									if (processInfo != null
											&& processInfo.pkgList != null) {
										if (Arrays.asList(processInfo.pkgList)
												.contains(
														sContext
																.getPackageName())) {
											inBackground = false;
										}
									} else {
										inBackground = false;
									}
								}
							}
						} else {
							inBackground = false;
						}
					} else {
						// Before API 21, foreground means the top activity of the most recent task
						// belongs to this package.
						List<RunningTaskInfo> taskList = am.getRunningTasks(1);
						ComponentName componentInfo = taskList.get(0).topActivity;
						if (componentInfo.getPackageName().equals(
								sContext.getPackageName())) {
							inBackground = false;
						}
					}
					Message message = myHandler.obtainMessage();

					message.what = inBackground ? 1 : 0;

					myHandler.sendMessage(message);

					try {
						// Polls every 20 seconds until the thread is interrupted.
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						return;
					}

				}
			};
		};
		sMonitor.start();
	}

	/**
	 * Sends the TAController.APPLIFESTATESRESULT action with the boolean extra isInBackGround
	 * through the static context.
	 */
	private void sendLifeStateBroadCast(boolean inBackGround) {

		Intent intent = new Intent();

		intent.setAction(TAController.APPLIFESTATESRESULT);

		intent.putExtra("isInBackGround", inBackGround);

		sContext.sendBroadcast(intent);

	}
}
