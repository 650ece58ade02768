/*
 * Hosts the app's five bottom tabs as fragments in one container. It switches tabs by hiding the
 * current fragment and showing or adding the chosen one, keeping the selected index, the icons'
 * selected state and TAController's module record in step. At start it opens a news or special
 * screen when the launching intent carries an id, initializes PushManager, asks the server for a
 * newer version and fetches a list that it stores as JSON in shared preferences. An accepted
 * update streams the package to a file under a progress notification, and the installer opens only
 * if the file's package name and signatures match the installed app. Retrofit calls kept in mTasks
 * are cancelled on destroy.
 */
package com.pribevan.idongyang.view.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.params.GetPCAParams;
import com.pribevan.idongyang.params.VersionParam;
import com.pribevan.idongyang.result.GetPCAResult;
import com.pribevan.idongyang.result.VersionResult;
import com.pribevan.idongyang.result.model.PList;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.home.HomeFragment;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.info.InfoFragment;
import com.pribevan.idongyang.view.info.SpecialActivity;
import com.pribevan.idongyang.view.interest.InterestFragment;
import com.pribevan.idongyang.view.mine.MineFragment;
import com.pribevan.idongyang.view.shop.MyShopFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class MainActivity extends BaseActivity {


    /**
     * Each tab's clickable area; a click switches the fragment in container_fl to that tab's
     * index.
     */
    private LinearLayout mInfoLayout;
    private LinearLayout mInterestLayout;
    private LinearLayout mHomeLayout;
    private LinearLayout mShopLayout;
    private LinearLayout mMineLayout;

    /**
     * Tab icons; setSelect marks exactly one of them selected for positions 0 to 4.
     */
    private ImageView mInfo;
    private ImageView mInterest;
    private ImageView mHome;
    private ImageView mShop;
    private ImageView mMine;

    private FragmentManager mFragmentManager;

    /**
     * Always holds five fragments in tab order (info, interest, home, shop, mine), so index i
     * matches both MODULES[i] and the tag used when the fragment is added.
     */
    private List<Fragment> mFragmentList;

    /**
     * Non-null only when the activity is recreated from saved state; requestOnCreate uses it to
     * choose between adding the first tab and re-hiding restored fragments.
     */
    private Bundle mSavedInstance;

    /**
     * Index of the visible tab, 0 to 4; it also indexes MODULES in getTAG, onPostResume and
     * setSelect, so any other value would throw there.
     */
    private int mSelected = 0;

    /**
     * Calls that onDestroy cancels: the version check and any update download.
     */
    private List<retrofit2.Call> mTasks;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    /**
     * Latest list from GetPCA, cleared and refilled on each successful response before it is
     * written to preferences.
     */
    private List<PList> pListList;

    /** The tabs' module names, as each tab records itself; screens opened from a tab name it too. */
    private static final String[] MODULES = {"新闻", "兴趣", "服务", "活动", "我的"};


    @Override
    protected void findViews(Bundle savedInstanceState) {
        // Inflates the layout, looks up the tab views and builds mFragmentList in tab order.
        super.findViews(savedInstanceState);
        setContentView(R.layout.main_layout);
        mInfo = (ImageView) findViewById(R.id.info_iv);
        mInterest = (ImageView) findViewById(R.id.interest_iv);
        mHome = (ImageView) findViewById(R.id.home_iv);
        mShop = (ImageView) findViewById(R.id.shop_iv);
        mMine = (ImageView) findViewById(R.id.mine_iv);
        mInfoLayout = (LinearLayout) findViewById(R.id.info_layout);
        mInterestLayout = (LinearLayout) findViewById(R.id.interest_layout);
        mHomeLayout = (LinearLayout) findViewById(R.id.home_layout);
        mShopLayout = (LinearLayout) findViewById(R.id.shop_layout);
        mMineLayout = (LinearLayout) findViewById(R.id.mine_layout);

        mFragmentManager = getSupportFragmentManager();
        mFragmentList = new ArrayList<>();
        pListList = new ArrayList<>();

        // After recreation the fragment manager has already restored any fragments that were
        // added, so they are looked up by tag and reused, and only tabs never opened get new
        // instances; without this lookup a second copy would be added under the same tag.
        if (savedInstanceState != null) {
            mSavedInstance = savedInstanceState;
            if (mFragmentManager.findFragmentByTag("info") != null) {
                mFragmentList.add(mFragmentManager.findFragmentByTag("info"));
            } else {
                mFragmentList.add(new InfoFragment());
            }
            if (mFragmentManager.findFragmentByTag("interest") != null) {
                mFragmentList.add(mFragmentManager.findFragmentByTag("interest"));
            } else {
                mFragmentList.add(new InterestFragment());
            }
            if (mFragmentManager.findFragmentByTag("home") != null) {
                mFragmentList.add(mFragmentManager.findFragmentByTag("home"));
            } else {
                mFragmentList.add(new HomeFragment());
            }
            if (mFragmentManager.findFragmentByTag("shop") != null) {
                mFragmentList.add(mFragmentManager.findFragmentByTag("shop"));
            } else {
                mFragmentList.add(new MyShopFragment());
            }
            if (mFragmentManager.findFragmentByTag("mine") != null) {
                mFragmentList.add(mFragmentManager.findFragmentByTag("mine"));
            } else {
                mFragmentList.add(new MineFragment());
            }
            // Reads the key written in onSaveInstanceState; if it is absent, getInt returns 0 and
            // the first tab is selected.
            mSelected = savedInstanceState.getInt("selected");
        } else {
            mFragmentList.add(new InfoFragment());
            mFragmentList.add(new InterestFragment());
            mFragmentList.add(new HomeFragment());
            mFragmentList.add(new MyShopFragment());
            mFragmentList.add(new MineFragment());
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // All five listeners follow one pattern: hide the fragment at mSelected, then show the
        // target if it is already added or add it with its tag, and only then update mSelected,
        // since the hide needs the old index.
        mInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fragment is added lazily on its first visit; later visits only show it, so its
                // view and state stay alive while hidden.
                if (mFragmentList.get(0).isAdded()) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .show(mFragmentList.get(0))
                            .commit();
                } else {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .add(R.id.container_fl, mFragmentList.get(0), "info")
                            .commit();
                }
                mSelected = 0;
                setSelect(mSelected);

            }
        });
        mInterestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentList.get(1).isAdded()) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .show(mFragmentList.get(1))
                            .commit();
                } else {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .add(R.id.container_fl, mFragmentList.get(1), "interest")
                            .commit();
                }
                mSelected = 1;
                setSelect(mSelected);

            }
        });
        mHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentList.get(2).isAdded()) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .show(mFragmentList.get(2))
                            .commit();
                } else {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .add(R.id.container_fl, mFragmentList.get(2), "home")
                            .commit();
                }
                mSelected = 2;
                setSelect(mSelected);

            }
        });
        mShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentList.get(3).isAdded()) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .show(mFragmentList.get(3))
                            .commit();
                } else {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .add(R.id.container_fl, mFragmentList.get(3), "shop")
                            .commit();
                }
                mSelected = 3;
                setSelect(mSelected);

            }
        });
        mMineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentList.get(4).isAdded()) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .show(mFragmentList.get(4))
                            .commit();
                } else {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(mSelected))
                            .add(R.id.container_fl, mFragmentList.get(4), "mine")
                            .commit();
                }
                mSelected = 4;
                setSelect(mSelected);

            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must exist before requestOnCreate, because doVersion adds its call to this list.
        mTasks = new ArrayList<>();
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // On a fresh start only the first tab is added. On a restore every added fragment other
        // than the selected one is hidden again, so the restored tab is the only one visible.
        if (mSavedInstance == null) {
            mFragmentManager.beginTransaction()
                    .add(R.id.container_fl, mFragmentList.get(0), "info")
                    .commit();
        } else {
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (mFragmentList.get(i).isAdded() && i != mSelected) {
                    mFragmentManager.beginTransaction()
                            .hide(mFragmentList.get(i))
                            .commit();
                }
            }
        }
        // Syncs the icons and the module record with mSelected, which is 0 on a fresh start and
        // the saved index on a restore.
        setSelect(mSelected);



        // Routes a launch that carries newid: type 1 opens InfoDetailActivity with the id and
        // news_type, type 2 opens SpecialActivity with the id under the key "id", and a missing
        // type reads as 0, so nothing opens.
        if (getIntent().getStringExtra("newid")!=null&&getIntent().getIntExtra("type",0)==1){
            Intent intent = new Intent(mBaseActivity, InfoDetailActivity.class);
            intent.putExtra("newid",getIntent().getStringExtra("newid"));
            intent.putExtra("news_type",getIntent().getStringExtra("news_type"));
            startActivity(intent);
        }else if (getIntent().getStringExtra("newid")!=null&&getIntent().getIntExtra("type",0)==2){
            Intent intent = new Intent(mBaseActivity, SpecialActivity.class);
            intent.putExtra("id",getIntent().getStringExtra("newid"));
            startActivity(intent);
        }

        // Version check and list fetch start after the tabs are set up and run asynchronously;
        // their callbacks update the UI and preferences later.
        PushManager.getInstance().initialize(mBaseActivity);
        doVersion();
        GetPCA();


    }


    @Override
    public String getTAG() {
        // Appends the current tab's module name to the class name, so the tag changes as the user
        // switches tabs.
        String tag = getLocalClassName() + "," + MODULES[mSelected];
        return tag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops callbacks from reaching this activity after it is gone; the GetPCA call
        // is not in the list and is not cancelled here.
        for (retrofit2.Call temp : mTasks) {
            temp.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the routing below reads the fresh
        // extras instead of those from the original launch.
        setIntent(intent);
        if (getIntent().getStringExtra("newid")!=null&&getIntent().getIntExtra("type",0)==1){
            Intent i = new Intent(mBaseActivity, InfoDetailActivity.class);
            i.putExtra("newid",getIntent().getStringExtra("newid"));
            i.putExtra("news_type",getIntent().getStringExtra("news_type"));
            startActivity(i);
        }else if (getIntent().getStringExtra("newid")!=null&&getIntent().getIntExtra("type",0)==2){
            Intent i = new Intent(mBaseActivity, SpecialActivity.class);
            i.putExtra("id",getIntent().getStringExtra("newid"));
            startActivity(i);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in findViews under the same key to restore the visible tab.
        outState.putInt("selected", mSelected);
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. For example, a press at t=10000 with mExitTime 0
        // gives 10000 > 2000, so the toast shows and mExitTime becomes 10000; a press at t=11500
        // gives 1500, so the app finishes. A press at t=13000 instead would show the toast again.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - mExitTime > 2 * 1000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = currentTime;
        } else {
            MyApplication.getInstance().finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // every added tab starts its module on resume, hidden ones too: the shown tab is the module
        TAController.moduleStartRecord(MODULES[mSelected]);
    }

    /**
     * Called on every tab switch and once from requestOnCreate; position is expected in 0 to 4,
     * since MODULES[position] is read before the switch.
     */
    private void setSelect(int position) {
        // tabs are hidden and shown, not paused: the tab left stops its module, the tab shown starts
        TAController.moduleStopRecord();
        TAController.moduleStartRecord(MODULES[position]);
        switch (position) {
            case 0:
                mInfo.setSelected(true);
                mInterest.setSelected(false);
                mShop.setSelected(false);
                mMine.setSelected(false);
                mHome.setSelected(false);
                break;
            case 1:
                mInfo.setSelected(false);
                mInterest.setSelected(true);
                mShop.setSelected(false);
                mMine.setSelected(false);
                mHome.setSelected(false);
                break;
            case 2:
                mInfo.setSelected(false);
                mInterest.setSelected(false);
                mHome.setSelected(true);
                mShop.setSelected(false);
                mMine.setSelected(false);
                break;
            case 3:
                mInfo.setSelected(false);
                mInterest.setSelected(false);
                mShop.setSelected(true);
                mMine.setSelected(false);
                mHome.setSelected(false);
                break;
            case 4:
                mInfo.setSelected(false);
                mInterest.setSelected(false);
                mShop.setSelected(false);
                mMine.setSelected(true);
                mHome.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Compares dot-separated parts as integers from left to right, and the first differing part
     * decides. For example, installed 1.2.9 against server 1.3 returns true at the second part (3
     * > 2), and installed 1.4 against 1.3.5 returns false there.
     */
    private boolean checkVersion(String version) {
        boolean newVersion = false;
        try {
            // Flag 0 requests only the basic package info, which is enough to read versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String[] oldVersions = info.versionName.split("\\.");
            String[] newVersions = version.split("\\.");
            // Only parts present in both strings are compared; extra parts on the installed side
            // never make the result false by themselves.
            for (int i = 0; i < newVersions.length; i++) {
                if (oldVersions.length > i) {
                    if (Integer.parseInt(newVersions[i]) > Integer.parseInt(oldVersions[i])) {
                        return true;
                    } else if (Integer.parseInt(newVersions[i]) < Integer.parseInt(oldVersions[i])) {
                        return false;
                    }
                }
            }
            // equal common parts: newer only if it has more components
            if (newVersions.length > oldVersions.length) {
                // For example, installed 1.2 against server 1.2.1 has equal common parts, and the
                // server string has more, so it counts as newer.
                newVersion = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reading this app's own package info fails only with this exception, and then no
            // update is offered.
            newVersion = false;
        }
        return newVersion;
    }


    private void doVersion() {
        // Sends the form fields built from the parameter object, with device type "1" and the
        // app's region, and the server replies with the latest version's details.
        GetVersion version = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetVersion.class);
        final VersionParam param = new VersionParam();
        param.setDevicetype("1");
        param.setRegion(Constants.REGION);
        Call<VersionResult> call = version.getVersion(CommonUtils.getPostMap(param));
        // Tracked so onDestroy can cancel it.
        mTasks.add(call);
        call.enqueue(new Callback<VersionResult>() {
            @Override
            public void onResponse(Call<VersionResult> call, Response<VersionResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), false, new ResultHandler.OnHandleListener<VersionResult>() {
                    @Override
                    public void onSuccess(final VersionResult result) {
                        // The dialog appears only when the response carries a version and
                        // checkVersion finds it newer than the installed one.
                        if (result.getVersion() != null) {
                            if (checkVersion(result.getVersion().getVersion_code())) {
                                final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity)
                                        .setView(R.layout.version_dialog)
                                        .setTitle("新版本" + result.getVersion().getVersion_code())
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A blank download URL closes the dialog without
                                                // starting any download.
                                                if (!TextUtils.isEmpty(result.getVersion().getDownloadurl())) {
                                                    doUpdate(result.getVersion().getDownloadurl());
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            // The negative button's empty handler still closes the
                                            // dialog, because AlertDialog dismisses on any button
                                            // click.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create();

                                // show once so the dialog's view is inflated before looking up the WebView
                                dialog.show();
                                dialog.dismiss();
                                // The release notes arrive as HTML, and JavaScript and
                                // wide-viewport scaling are enabled so the page fits the dialog
                                // width without zoom controls.
                                WebView wv = (WebView) dialog.findViewById(R.id.wv);
                                wv.clearCache(true);
                                wv.getSettings().setJavaScriptEnabled(true);
                                wv.getSettings().setUseWideViewPort(true);
                                wv.getSettings().setLoadWithOverviewMode(true);
                                wv.getSettings().setSupportZoom(false);
                                // A null base URL loads the HTML string directly with UTF-8
                                // decoding.
                                wv.loadDataWithBaseURL(null, result.getVersion().getContent(), "text/html", "UTF-8", null);
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            @Override
            public void onFailure(Call<VersionResult> call, Throwable t) {
                // The try keeps a logging failure from skipping the toast below.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds its own client instead of the shared builder, so it can log at BASIC level and
     * deliver callbacks on a background pool.
     */
    private void doUpdate(String url) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .addInterceptor(logging)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .callbackExecutor(Executors.newCachedThreadPool()) // 回调在后台线程: 安装包不在主线程上下载
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://app.example:8080/zhebao/api/")
                .build();

        Update update = retrofit.create(Update.class);
        // With @Url, the full download address replaces the base URL, and @Streaming leaves the
        // body unbuffered so it can be copied to disk chunk by chunk.
        Call<ResponseBody> call = update.update(url);
        // Tracked so onDestroy can cancel a download in progress.
        mTasks.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { // 服务器返回错误状态, 没有安装包
                    // Calls this callback's own onFailure, which logs the status and posts the
                    // toast to the UI thread.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // A random UUID name means each download gets a new file rather than
                    // overwriting an earlier one.
                    File file = new File(Settings.APK_PATH, UUID.randomUUID().toString() + ".apk");
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        byte[] fileReader = new byte[4096];
                        // Total length from the response, used as the 100% mark for the
                        // notification progress.
                        long fileSize = response.body().contentLength();
                        long fileSizeDownloaded = 0;
                        inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(file);
                        // Copies in 4096-byte chunks until read returns -1, and reposts
                        // notification 2002 after each chunk. For example, with fileSize 8000000
                        // and 2000000 bytes written, the text shows 25%.
                        while (true) {
                            int read = inputStream.read(fileReader);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(fileReader, 0, read);
                            fileSizeDownloaded += read;
                            Intent i = new Intent();
                            // The empty intent gives the notification a content intent that opens
                            // nothing specific; FLAG_UPDATE_CURRENT reuses request code 1004 on
                            // each repost.
                            PendingIntent pi = PendingIntent.getActivity(mBaseActivity, 1004, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new NotificationCompat.Builder(mBaseActivity)
                                    .setContentIntent(pi)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setTicker("东阳侬")
                                    .setContentTitle("东阳侬")
                                    .setContentText((int) (fileSizeDownloaded * 100 / fileSize) + "%")
                                    .setProgress((int) fileSize, (int) fileSizeDownloaded, false)
                                    .build();
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(2002, notification);
                        }
                        // Flushes the remaining buffered bytes before the stream is closed and the
                        // file is checked.
                        outputStream.flush();
                    } catch (IOException e) {
                        file.delete(); // 下载中断或写入失败: 不完整的安装包不安装
                        onFailure(call, e);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        // The progress notification is removed once the copy ends, whether it
                        // succeeded or not.
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(2002);
                        // The installer opens only when the downloaded archive has this app's
                        // package name and the same signing certificates; otherwise the file is
                        // deleted.
                        if (isSignedAsInstalledApp(file)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is added because this runs on a background callback thread
                            // rather than from a UI event.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            startActivity(intent);
                        } else {
                            file.delete();
                        }

                    }
                } catch (IOException e) {

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs on the pool thread set as callbackExecutor, so the toast is posted to the
                // UI thread.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    private boolean isSignedAsInstalledApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // GET_SIGNATURES is needed on both lookups, or the signatures arrays would come back
            // empty and the check would return false.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an unparsable archive, a different package name, or an archive with no
            // signatures, before any comparison.
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so certificate order is ignored but every certificate must match.
            // A match on just one certificate of several returns false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Form-encoded POST to common/Version, relative to the base URL passed to buildRetrofit.
     */
    private interface GetVersion {
        @FormUrlEncoded
        @POST("common/Version")
        Call<VersionResult> getVersion(@FieldMap Map<String, Object> params);
    }

    /**
     * GET on an absolute URL from the server, with the body streamed rather than buffered.
     */
    private interface Update {
        @GET
        @Streaming
        Call<ResponseBody> update(@Url String s);
    }

    /**
     * Switches tabs by simulating a click so the normal hide, show and setSelect path runs: 2
     * opens shop, 3 interest, 4 home, and any other value does nothing.
     */
    public void isCheck(int type) {
        switch (type) {
            case 2:
                mShopLayout.performClick();
                break;
            case 3:
                mInterestLayout.performClick();
                break;
            case 4:
                mHomeLayout.performClick();
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the list for the app's region and saves it as JSON under the key "plist" in the
     * private "num" preferences, for readers that parse it back with Gson.
     */
    private void GetPCA() {
        GetPCA getPCA = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetPCA.class);
        GetPCAParams params = new GetPCAParams();
        params.setRegion(Constants.REGION);
        Call<GetPCAResult> call = getPCA.GetgetPCA(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<GetPCAResult>() {
            @Override
            public void onResponse(Call<GetPCAResult> call, Response<GetPCAResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetPCAResult>() {
                    @Override
                    public void onSuccess(GetPCAResult result) {
                        if (result != null) {
                            // The list is replaced, not appended to, so a repeated fetch does not
                            // duplicate entries.
                            pListList.clear();
                            pListList.addAll(result.getPlist());
                            Gson gson = new Gson();
                            String s = gson.toJson(pListList);
                            SharedPreferences share = getSharedPreferences("num", MODE_PRIVATE);
                            SharedPreferences.Editor editor = share.edit();
                            editor.putString("plist", s);
                            // commit writes synchronously on this callback's thread and returns
                            // whether the write succeeded, which is ignored here.
                            editor.commit();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            @Override
            public void onFailure(Call<GetPCAResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Form-encoded POST to active/GetPCA with the region field.
     */
    private interface GetPCA {
        @FormUrlEncoded
        @POST("active/GetPCA")
        Call<GetPCAResult> GetgetPCA(@FieldMap Map<String, Object> params);
    }
}
