/*
 * Shows the installed app's version name, offers an update button only when the launching intent
 * says a new version exists, and links to a bundled help page. Confirming the update dialog hands
 * the intent's download URL to doUpdate. doUpdate streams the package over Retrofit on a
 * background thread and writes it to a uniquely named file while posting a progress notification.
 * It then opens the system installer on the finished file. Every failure on that path ends in
 * onFailure, which logs and shows a toast on the UI thread. onResume and onPause bracket the page
 * with TAController start and stop records, keyed by the previous page's tag.
 */
package com.pribevan.idongyang.view.mine;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.home.ServiceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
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
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * description： 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Views looked up in findView; they must be bound before addListener, initviews or getVersion
     * touch them.
     */
    private TextView version_code, version_btn, command;
    FrameLayout mBack;
    TextView aboutSendTv;
    /**
     * Version holds the installed versionName set by getVersion; Downloadurl comes from the
     * DOWNURL extra and is null when that extra is absent.
     */
    private String Version,Downloadurl;
    private boolean new_version;
    /**
     * Kept as a field so the negative button's listener can dismiss the same dialog it belongs to.
     */
    AlertDialog mFlagDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        // Intent extras are read first because initviews depends on new_version, and views are
        // found before listeners are attached to them.
        getIntentData();
        findView();
        addListener();
        initviews();
        //获取软件版本号，
        getVersion();
    }
    @Override
    public void getIntentData() {
        // Defaults to false, so without the extra the update button stays hidden.
        new_version = getIntent().getBooleanExtra("NEW_VERSION", false);
        Downloadurl = getIntent().getStringExtra("DOWNURL");
    }
    private void addListener() {
        //设置返回事件
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        version_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlagDialog = new AlertDialog.Builder(AboutUsActivity.this)
                        .setTitle("更新版本")
                        .setMessage("确定更新版本?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1
                            ) {
                                // Uses the URL captured from the intent in getIntentData; the
                                // dialog itself is only a confirmation step.
                                doUpdate(Downloadurl);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mFlagDialog.dismiss();
                            }
                        })
                        .create();
                mFlagDialog.show();
            }
        });
        command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                // ServiceActivity receives a local asset page path through the url extra instead
                // of a network address.
                intent.putExtra("url", "file:///android_asset/WWW/APP.html");
                startActivity(intent);
            }
        });
    }

    private void findView() {
        mBack = (FrameLayout) findViewById(R.id.title_back);

        version_code = (TextView) findViewById(R.id.version_code);
        version_btn = (TextView) findViewById(R.id.version_btn);
        command = (TextView)findViewById(R.id.command);
    }

    private void initviews() {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        if(new_version) {
            version_btn.setVisibility(View.VISIBLE);
        } else {
            version_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads versionName from the package manager, writes it into version_code and returns it after
     * the version_name string. Any exception, such as the package not being found, returns the
     * can_not_find_version_name string instead and leaves the label unchanged.
     */
    public String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            Version = info.versionName;
            version_code.setText("版本号："+Version);
            return getString(R.string.version_name) + Version;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }

    /**
     * Compares a dotted version string with the installed one, part by part as integers, and
     * returns true only when ver is newer. For installed 1.2 and ver 1.10, part two gives 10 > 2,
     * so true. For installed 1.2 and ver 1.2.1, the first two parts tie and ver has an extra part,
     * so true. For installed 1.2.3 and ver 1.2, or for equal strings, the loop ends without a
     * decision and the result is false.
     */
    private boolean checkVersion(String ver) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);

            String[] cs = packageInfo.versionName.split("\\.");
            String[] vs = ver.split("\\.");

            for (int i = 0; i < vs.length; i++) {
                if (cs.length > i) {
                    if (Integer.parseInt(vs[i]) > Integer.parseInt(cs[i]))
                        return true;
                    else if (Integer.parseInt(vs[i]) < Integer.parseInt(cs[i]))
                        return false;
                } else {
                    return true;
                }

            }
            if (vs.length > cs.length)
                return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // A missing package also lands here and is treated as not newer.
        return false;
    }

    /**
     * Starts an asynchronous download of Downloadurl and returns at once; the work after enqueue
     * runs in the callbacks on the cached thread pool.
     */
    private void doUpdate(String Downloadurl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

            // Because the interface method takes an @Url argument, an absolute download URL
            // replaces this base URL, while a relative one is resolved against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .callbackExecutor(Executors.newCachedThreadPool()) // 回调在后台线程: 安装包不在主线程上下载
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("https://app.service-host.example:8080/zhebao/api/")
                    .build();

        // @Streaming keeps Retrofit from reading the whole package into memory, so the body can be
        // copied in chunks below.
        Update update = retrofit.create(Update.class);
        Call<ResponseBody> call = update.update(Downloadurl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) { // 服务器返回错误状态, 没有安装包
                    // Reusing onFailure gives the same log and toast as a network error, with the
                    // HTTP status code in the message.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // A random UUID name means each attempt writes a new file instead of
                    // overwriting an earlier download.
                    File file = new File(Settings.APK_PATH, UUID.randomUUID().toString() + ".apk");

                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    try {
                        byte[] fileReader = new byte[4096];

                        // Total size taken from the response, used only for the progress figures.
                        long fileSize = response.body().contentLength();
                        long fileSizeDownloaded = 0;

                        inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(file);


                        while (true) {
                            // read returns the number of bytes placed in the 4096-byte buffer, or
                            // -1 at the end of the stream, which ends the copy.
                            int read = inputStream.read(fileReader);

                            if (read == -1) {
                                break;
                            }

                            outputStream.write(fileReader, 0, read);

                            // After each chunk, notification 2002 is rebuilt and reposted, so the
                            // same entry is updated in place. For example, fileSize 2,000,000 and
                            // fileSizeDownloaded 500,000 give 500000 / 2000000.0 * 100 = 25, shown
                            // as 25%.
                            fileSizeDownloaded += read;
                            Intent i = new Intent(mBaseActivity, MyApplication.class);
                            // FLAG_UPDATE_CURRENT with the fixed request code 1004 reuses one
                            // PendingIntent across all the chunk updates.
                            PendingIntent pi = PendingIntent.getActivity(mBaseActivity, 1004, i,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new NotificationCompat.Builder(mBaseActivity)
                                    .setContentIntent(pi)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setTicker("东阳侨")
                                    .setContentTitle("东阳侨")
                                    .setContentText((int) ((fileSizeDownloaded / (float) fileSize) * 100) + "%")
                                    .setProgress((int) fileSize, (int) fileSizeDownloaded, false)
                                    .build();
                            NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            mNotifyManager.notify(2002, notification);
                        }

                        outputStream.flush();
                    } catch (IOException e) {
                        file.delete(); // 下载中断或写入失败: 不完整的安装包不安装
                        // Called directly on this background thread; onFailure moves its toast to
                        // the UI thread itself.
                        onFailure(call, e);
                    } finally {
                        // Runs on success and on failure alike: the streams are closed and the
                        // progress notification is removed. The installer starts only if the file
                        // still exists, which is no longer true after the delete in the catch.
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }

                        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotifyManager.cancel(2002);

                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A file URI with the package-archive MIME type lets the system
                            // package installer pick up the downloaded file.
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                            startActivity(intent);
                        }
                    }
                } catch (IOException e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The try guards only the logging step, so a problem there still lets the toast
                // below appear.
                try{
                    Log.e("net", t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Callbacks run on the pool thread set by callbackExecutor, and a Toast must be
                // shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * A single streaming GET whose full target comes from the url argument.
     */
    private interface Update {
        @Streaming
        @GET
        Call<ResponseBody> update(@Url String url);
    }
    /**
     * TrackAgent record
     */
    @Override
    protected void onResume() {
        // The activity returned by getBelowCurrentActivity is cast to BaseActivity for its getTAG
        // string, which is recorded as the previous page.
        super.onResume();
        String pak = ((BaseActivity) (myApplication.getBelowCurrentActivity())).getTAG();//上一页
        TAController.pageStartRecord(pak, null, new HashMap<String, String>() {//本页
            {
                // NewsId for this page uses the same local-class-name,package-name format that
                // getTAG returns.
                String localClassName = getLocalClassName();
                String packageName = getPackageName();
                String name = localClassName + "," + packageName;
                put("NewsId", name);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with pageStartRecord in onResume, so each visible period is closed when the page
        // leaves the foreground.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }
}
