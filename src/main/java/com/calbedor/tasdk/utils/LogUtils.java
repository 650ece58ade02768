/*
 * Turns debug logging on or off from the app's debuggable flag, which init reads once.
 */
package com.calbedor.tasdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * sdk日志，只在可调试（debuggable）的App里输出
 */
public class LogUtils {
	private static boolean isDebug = false;

	/** init 在校验参数之前调用，context 可能为空 */
	public static void init(Context context) {
		// A null context, or no call to init at all, leaves logging off.
		isDebug = context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void TALog(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
