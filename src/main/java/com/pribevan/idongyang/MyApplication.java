package com.pribevan.idongyang;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.db.SQLOpenHelper;
import com.pribevan.idongyang.utils.UserInfo;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * The application class Android starts first: the saved user, the local database, the device
 * settings and the analytics SDK.
 */
public class MyApplication extends Application {

	private static final String TA_APPKEY = "idongyang";
	private static final String TA_APPID = "idongyang";
	private static final String TA_CHANNEL = "official";
	/** The SDK uploads events here and the device id to openapi/appDeviceId beside it. */
	private static final String TA_URL = "https://app.example:8080/ta/openapi/collect";

	private static MyApplication instance;

	public static UserInfo mUserInfo;

	public static BriteDatabase mDB;

	/** The open screens, oldest first. */
	private final List<Activity> mActivities = new ArrayList<>();

	/** Whether the user logged in (true) or out (false) last in this run. */
	private boolean mLoginTag;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the steps below can already reach getInstance().
		instance = this;
		mUserInfo = new UserInfo(this);
		// Query notifications are delivered on Schedulers.io().
		mDB = SqlBrite.create().wrapDatabaseHelper(new SQLOpenHelper(this), Schedulers.io());
		Settings.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// The folders exist before the SDK starts or any screen opens; mkdirs does nothing if they
		// are already there.
		Settings.TEMP_PATH = folder(getCacheDir(), "temp");
		Settings.PIC_PATH = folder(getCacheDir(), "pic");
		Settings.APK_PATH = folder(getFilesDir(), "apk");
		// Runs last, once the user and device id are ready; + "" turns the saved user id into
		// text.
		TAController.init(TA_APPKEY, TA_APPID, deviceId(), mUserInfo.getUserid() + "", TA_CHANNEL, TA_URL, this);
	}

	/** The id of this install, made once and kept (ANDROID_ID is not set on every device). */
	private String deviceId() {
		SharedPreferences prefs = getSharedPreferences("device", MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// apply() writes in the background, but the value is in memory at once, so later calls
			// in this run get the same id.
			prefs.edit().putString("id", id).apply();
		}
		return id;
	}

	private static String folder(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Each screen must add itself here and remove itself when done, or finish() and
	 * getBelowCurrentActivity miss it or keep it.
	 */
	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** The screen under the top one, or the top one when it is the only one. */
	public Activity getBelowCurrentActivity() {
		int size = mActivities.size();
		if (size == 0) {
			return null;
		}
		// With [A, B, C] this is B; with [A] it is A.
		return mActivities.get(size > 1 ? size - 2 : 0);
	}

	/** Closes every open screen. */
	public void finish() {
		// Loops over a copy so removeActivity calls made while screens close cannot break the
		// loop.
		for (Activity activity : new ArrayList<>(mActivities)) {
			activity.finish();
		}
	}

	public void setAutoLoginTag() {
		mLoginTag = true;
	}

	public void setExitLoginTag() {
		mLoginTag = false;
	}
}
