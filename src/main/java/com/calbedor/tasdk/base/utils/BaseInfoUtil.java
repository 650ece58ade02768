/*
 * Collects device and app facts for the SDK from the Context passed in. It keeps a per-install id
 * in preferences and reads the time in base 36, the screen size, the language, the app label and
 * version, and the time zone. It also checks two fixed su paths. Each getter returns a String, a
 * String array or a boolean, and the stored id is the only state kept between calls.
 */
package com.calbedor.tasdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备与应用的基础信息
 */
public class BaseInfoUtil {
	private Context mContext;

	public BaseInfoUtil(Context context) {
		mContext = context;
	}

	/**
	 * 用户唯一识别码：第一次调用时生成并保存，之后一直返回同一个
	 */
	public String getOnly() {
		// Uses the prefs file "TASDK" with key "uuid". commit() writes synchronously, so the id is
		// on disk before it is returned, and later calls read the same value until the app data is
		// cleared.
		SharedPreferences sp = mContext.getSharedPreferences("TASDK", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * 当前时间（毫秒）的36进制字符串
	 */
	public String getTime() {
		// Radix 36 uses the digits 0-9 and then a-z, so 1000 ms gives "rs" (27*36+28).
		// Long.parseLong(s, 36) turns the string back into milliseconds.
		return Long.toString(System.currentTimeMillis(), 36);
	}

	/**
	 * [0]屏幕高，[1]屏幕宽（像素）
	 */
	public String[] getWidthAndHight() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return new String[] { dm.heightPixels + "", dm.widthPixels + "" };
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getApplicationName() {
		return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
	}

	public String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public boolean isRoot() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}
}
