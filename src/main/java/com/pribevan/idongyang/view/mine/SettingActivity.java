/*
 * Settings screen: shows the cache size, clears caches, toggles the user's type flag between 0 and
 * 1, and opens the password-change, feedback and about screens. The new-version flag and download
 * URL from the launch intent are read in onCreate and passed on to the about screen. initView runs
 * on every onResume, so login state, the type flag and the cache size are refreshed after
 * returning from another screen. Specific results from the feedback and password screens clear the
 * stored user info when logged in, then close this screen.
 */
package com.pribevan.idongyang.view.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 类描述： 设置
 */

public class SettingActivity extends BaseActivity {
    LinearLayout cleanlayout;
    LinearLayout changepasswordlayout;
    LinearLayout opptionlayout;
    LinearLayout aboutlayout;
    FrameLayout mBack;
    /**
     * Holds the running disk-clear task; it is set to null when the task finishes.
     */
    MyAsyncTask myAsyncTask;
    private ImageView keyBtn, keyClosenBtn, keyOnBtn;
    FrameLayout buttonFramelayout;

    /**
     * Local copy of the user's type: 0 shows the closed image and 1 shows the open one; initView
     * reloads it from mUserInfo.
     */
    int type = 0;
    private TextView clearSize;
    private boolean new_version = false;
    private String Downurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        getIntentData();
        findView();
        addListener();

    }

    /**
     * A missing NEW_VERSION extra gives false and a missing DOWNURL extra gives null; both are
     * forwarded unchanged to AboutUsActivity.
     */
    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        new_version = intent.getBooleanExtra("NEW_VERSION", false);
        Downurl = intent.getStringExtra("DOWNURL");
    }


    private void addListener() {
        buttonFramelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1, updating both the image shown and the shared user info;
                // any other value leaves everything unchanged.
                if (type == 0) {
                    keyOnBtn.setVisibility(View.VISIBLE);
                    keyClosenBtn.setVisibility(View.GONE);
                    type = 1;
                    MyApplication.mUserInfo.setType(1);

                } else if (type == 1) {
                    keyOnBtn.setVisibility(View.GONE);
                    keyClosenBtn.setVisibility(View.VISIBLE);
                    type = 0;
                    MyApplication.mUserInfo.setType(0);
                }
            }
        });
        cleanlayout.setOnClickListener(new View.OnClickListener() {
            // Kept in a field so the cancel handler can dismiss the same dialog.
            AlertDialog mFlagDialog;

            @Override
            public void onClick(View v) {
                mFlagDialog = new AlertDialog.Builder(SettingActivity.this).setTitle("清除缓存").setMessage("确定清除吗?")
                        .setPositiveButton("确认", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Glide requires clearMemory on the main thread and
                                        // clearDiskCache off it, so memory is cleared here and the
                                        // disk cache in MyAsyncTask.
                                        Glide.get(MyApplication.getInstance()).clearMemory();
                                        CommonUtils.cleanCache(SettingActivity.this);
                                        // Both preference files are wiped completely; commit
                                        // writes synchronously, so they are empty before the
                                        // background task starts.
                                        SharedPreferences preferences = getSharedPreferences("name", Context.MODE_PRIVATE);
                                        preferences.edit().clear().commit();
                                        SharedPreferences preferences1 = getSharedPreferences("name1", Context.MODE_PRIVATE);
                                        preferences1.edit().clear().commit();
                                        //异步任务
                                        myAsyncTask = new MyAsyncTask();
                                        myAsyncTask.execute();
                                    }
                                }).setNegativeButton("取消", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mFlagDialog.dismiss();
                                    }
                                }).create();
                mFlagDialog.show();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changepasswordlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both protected rows go through checkGoLogin; request codes 99 and 88 are matched
                // in onActivityResult.
                if (checkGoLogin()) {
                    Intent intent = new Intent(SettingActivity.this, FreeLoginActivity.class);
                    intent.putExtra("goToPassword", true);
                    startActivityForResult(intent, 99);
                }

            }
        });
        opptionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkGoLogin()) {
                    Intent intent = new Intent(SettingActivity.this, SuggestionActivity.class);
                    startActivityForResult(intent, 88);
                }
            }
        });
        aboutlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                intent.putExtra("NEW_VERSION", new_version);
                intent.putExtra("DOWNURL", Downurl);
                startActivity(intent);
            }
        });

    }

    private void findView() {
        clearSize = (TextView) findViewById(R.id.clear_arrow);
        mBack = (FrameLayout) findViewById(R.id.title_back);
        // keyBtn and keyOnBtn look up the same id, so both refer to the same image view.
        keyBtn = (ImageView) findViewById(R.id.key_button);
        opptionlayout = (LinearLayout) findViewById(R.id.opption);
        cleanlayout = (LinearLayout) findViewById(R.id.clean_layout);
        changepasswordlayout = (LinearLayout) findViewById(R.id.change_password);
        aboutlayout = (LinearLayout) findViewById(R.id.about_us);
        buttonFramelayout = (FrameLayout) findViewById(R.id.btn_framelayout);
        keyOnBtn = (ImageView) findViewById(R.id.key_button);
        keyClosenBtn = (ImageView) findViewById(R.id.key_button_closen);
    }

    private void initView() {
        // The password row appears only when logged in with a non-empty phone on the user info.
        if (checkLogin()) {
            if (TextUtils.isEmpty(MyApplication.mUserInfo.getPhone())) {
                changepasswordlayout.setVisibility(View.GONE);
            } else
                changepasswordlayout.setVisibility(View.VISIBLE);
        } else
            changepasswordlayout.setVisibility(View.GONE);

        type = MyApplication.mUserInfo.getType();
        if (type == 0) {
            keyOnBtn.setVisibility(View.GONE);
            keyClosenBtn.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            keyOnBtn.setVisibility(View.VISIBLE);
            keyClosenBtn.setVisibility(View.GONE);
        }
        // Refreshed on every resume, so a freshly opened screen shows text such as "8.00KB".
        clearSize.setText(getSize() + "KB");
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, as Glide requires for disk-cache clearing.
            Glide.get(MyApplication.getInstance()).clearDiskCache();
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myAsyncTask = null;
            stop();
            // Size is measured again after the disk cache is cleared, so the label reflects what
            // is left.
            clearSize.setText("" + getSize() + "KB");
            Toast.makeText(SettingActivity.this, "清理缓存成功", Toast.LENGTH_SHORT).show();
        }

        private void stop() {
            if (myAsyncTask != null) {
                myAsyncTask.cancel(true);
                myAsyncTask = null;
            }
        }

    }

    /**
     * Adds the byte sizes of the picture and temp folders, and separately Glide's photo cache,
     * then divides each total by 1024 as a long before adding. The formatted result therefore
     * always ends in ".00". For example, 5,000 bytes in the folders and 5,000 in Glide's cache
     * give 4 + 4, which becomes "8.00".
     */
    private String getSize() {
        long pathsize = CommonUtils.getFileSize(new File(Settings.PIC_PATH)) + CommonUtils.getFileSize(new File(Settings.TEMP_PATH));
        long size = CommonUtils.getFileSize(Glide.getPhotoCacheDir(getApplicationContext()));
        Log.d("size",""+size);
        pathsize = pathsize / 1024;
        size = size / 1024;
        String newSzie = new DecimalFormat("0.00").format(size + pathsize);
        return newSzie;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 66 from feedback (request 88) and 101 from password change (request 99) are
        // handled the same way: user info is cleared only when logged in, and the screen closes in
        // both cases.
        if (requestCode == 88 && resultCode == 66) {
            if (checkLogin()) {
                MyApplication.mUserInfo.delUserInfo();
                myApplication.setExitLoginTag();
                finish();
            } else
                finish();

        }
        if (requestCode == 99 && resultCode == 101) {
            if (checkLogin()) {
                MyApplication.mUserInfo.delUserInfo();
                myApplication.setExitLoginTag();
                finish();
            } else
                finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // initView runs before tracking so the screen is refreshed on every return.
        initView();
        String localClassName = this.getLocalClassName();
        String packageName = this.getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> id = new HashMap<String, String>();
        id.put("NewsId", name);
        // As in the other screens, the record is keyed by the tag of the activity below this one,
        // and the cast requires it to be a BaseActivity.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, id, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page record opened in onResume.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        String localClassName = this.getLocalClassName();
        String packageName = this.getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }
}
