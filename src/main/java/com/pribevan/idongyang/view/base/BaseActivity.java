package com.pribevan.idongyang.view.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.result.model.ShareContentVo;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Every screen's base: keeps itself on the application's activity stack and runs the screen's
 * hooks from onCreate in a fixed order: getIntentData, findViews, initViews, addListeners,
 * requestOnCreate.
 */
public abstract class BaseActivity extends FragmentActivity {

    public BaseActivity mBaseActivity;
    public MyApplication myApplication;
    /** What the screen shares, as the last setShareInfo gave it. */
    protected ShareContentVo mShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        myApplication = (MyApplication) getApplication();
        // Joins the application's activity stack before any hook runs; onDestroy removes it again.
        myApplication.addActivity(this);
        // Order matters. Intent data is read before findViews, which must call setContentView.
        // requestOnCreate runs last, after listeners exist.
        getIntentData();
        findViews(savedInstanceState);
        initViews();
        addListeners();
        requestOnCreate();
    }

    /** A push that arrives while this screen is in front, as GeTuiReceiver rebroadcasts it. */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only the resumed screen is registered, so the dialog always opens on the screen in
            // front.
            new AlertDialog.Builder(BaseActivity.this)
                    .setMessage(intent.getStringExtra("content"))
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // as the notification's tap: MainActivity opens the news or the special
                            startActivity(new Intent(BaseActivity.this, MainActivity.class).putExtras(intent));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so only the front screen receives pushes. Keep both calls on the
        // same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("com.pribevan.yueqing.push"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        myApplication.removeActivity(this);
        super.onDestroy();
    }

    /** The screen's name for the analytics page records. */
    public abstract String getTAG();

    protected void getIntentData() {
    }

    protected void findViews(Bundle savedInstanceState) {
    }

    protected void initViews() {
    }

    protected void addListeners() {
    }

    protected void requestOnCreate() {
    }

    public void setShareInfo(ShareContentVo shareInfo) {
        mShareInfo = shareInfo;
    }

    /** A user is logged in when a user id is saved. */
    public boolean checkLogin() {
        // A user id of 0 or below means logged out. MyApplication.mUserInfo must already be set.
        return MyApplication.mUserInfo.getUserid() > 0;
    }

    /** Like checkLogin, but opens the login screen when nobody is logged in. */
    public boolean checkGoLogin() {
        if (checkLogin()) {
            return true;
        }
        // Only starts the login screen and returns false; the caller should stop its action, since
        // no login result is awaited.
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    public static boolean listNull(List<?> list) {
        // null and an empty list count the same.
        return list == null || list.isEmpty();
    }

    public boolean isGpsAvailable() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as no GPS.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        // Scans the full list of installed packages on every call.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text has a lowercase letter, as forum passwords must. */
    public boolean isAcronym(String text) {
        // find, not matches: one ASCII lowercase letter anywhere is enough, and accented letters
        // do not count. A null text throws.
        return Pattern.compile("[a-z]").matcher(text).find();
    }
}
