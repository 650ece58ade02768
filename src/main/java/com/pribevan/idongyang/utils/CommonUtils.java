package com.pribevan.idongyang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.params.BaseParam;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared helpers: the Retrofit client, the request form of a param, its access key, and small
 * device and file helpers the screens call.
 */
public class CommonUtils {

	public static Retrofit buildRetrofit(String baseUrl) {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// BODY logs every request and response body in full, including form fields.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
		return new Retrofit.Builder()
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(baseUrl)
				.build();
	}

	/**
	 * The form fields of a param: its own fields and those of its superclasses (BaseParam's),
	 * keyed by field name. Null values are left out, since Retrofit rejects them.
	 */
	public static Map<String, Object> getPostMap(Object param) {
		Map<String, Object> map = new HashMap<>();
		// Subclasses are walked first, so a field the param redeclares wins over BaseParam's field
		// of the same name.
		for (Class<?> c = param.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static constants and synthetic fields, such as an inner class's outer reference,
				// are not form fields.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				// This is needed to read private fields of the param.
				field.setAccessible(true);
				try {
					Object value = field.get(param);
					if (value != null && !map.containsKey(field.getName())) {
						map.put(field.getName(), value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return map;
	}

	/**
	 * The parameter names a param class declares itself (not BaseParam's).
	 */
	public static List<String> getParams(Class<?> clazz) {
		List<String> names = new ArrayList<>();
		// Only the class's own fields are taken, so BaseParam's fields stay out of the access key.
		// Their order does not matter because getAccessKey sorts.
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				names.add(field.getName());
			}
		}
		return names;
	}

	/**
	 * MD5 (lower-case hex) of the sorted parameter names joined by "&", followed by the access
	 * time: the same names and time always give the same key.
	 */
	public static String getAccessKey(String accesstime, List<String> names) {
		List<String> sorted = new ArrayList<>(names);
		// Sorting makes the key independent of field order. Names b, a with time 123 hash
		// "a&b&123".
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String name : sorted) {
			sb.append(name).append('&');
		}
		sb.append(accesstime);
		try {
			// UTF-8 is explicit so the key does not depend on the device's default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps negative bytes to two digits, giving 32 hex characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The text of an HTML fragment: script and style blocks and all tags removed.
	 */
	public static String delHTMLTag(String htmlStr) {
		// (?is) makes matching case-insensitive and lets dots span newlines. The lazy .*? stops at
		// the first closing tag.
		htmlStr = htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		htmlStr = htmlStr.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		// Entities such as &nbsp; are left as they are.
		htmlStr = htmlStr.replaceAll("<[^>]+>", "");
		return htmlStr.trim();
	}

	/**
	 * True unless a foreground process of the system lists this app's package.
	 */
	public static boolean isAppIsInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// When the list is null the app is reported as in the background.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& info.pkgList != null) {
					for (String pkg : info.pkgList) {
						if (pkg.equals(context.getPackageName())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public static boolean appIsInstall(Context context, String packageName) {
		try {
			// Flags 0 only checks that the package exists.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens another installed app at its launcher screen.
	 */
	public static void toOtherApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// This is null when the package is missing or has no launcher screen, and then nothing
		// happens.
		if (intent != null) {
			// NEW_TASK is needed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The device's Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when it has none.
	 */
	public static String getMac() {
		try {
			// Only wlan0 is read, and other interfaces are ignored.
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure while reading also gives "".
			return "";
		}
	}

	/**
	 * The app id every request carries (BaseParam's appid).
	 */
	public static String getappid() {
		// A fresh BaseParam is built just to read the appid it carries.
		return new BaseParam().getAppid();
	}

	/**
	 * Size in bytes of a file, or of everything under a folder; 0 when it does not exist.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles is null on an I/O error or denied access, and that folder then counts as 0.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Empties the app's picture and temporary folders (the folders themselves stay); Glide's own
	 * cache is cleared by the caller.
	 */
	public static void cleanCache(Context context) {
		// A null path skips that folder instead of failing.
		deleteContents(Settings.PIC_PATH == null ? null : new File(Settings.PIC_PATH));
		deleteContents(Settings.TEMP_PATH == null ? null : new File(Settings.TEMP_PATH));
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete fails on a folder that is not empty.
				deleteContents(child);
				// Failed deletes are ignored, so a leftover file does not stop the rest.
				child.delete();
			}
		}
	}
}
