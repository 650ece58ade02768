/*
 * Shows a local image file on a full screen and offers a delete icon. requestOnCreate loads the
 * path passed in the "url" extra into the image view with Glide. Tapping the delete icon finishes
 * the screen with RESULT_OK, while leaving by back sets no result. onResume and onPause bracket
 * page recording in the same way as the other screens.
 */
package com.pribevan.idongyang.view.interest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.io.File;
import java.util.HashMap;

public class BigPicActivity extends BaseActivity{

    private ImageView mIV;
    private ImageView mDelete;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.big_pic_layout);
        mIV = findViewById(R.id.pic_iv);
        mDelete = findViewById(R.id.delete_iv);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // The "url" extra is read as a filesystem path and wrapped in a File, so it has to name a
        // local file rather than a web address.
        Glide.with(mBaseActivity).load(new File(getIntent().getStringExtra("url")))
                .into(mIV);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", name);
        // Records the page under the tag of the activity beneath this one, with this screen's name
        // as NewsId.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // 获取actvity与packname
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        // Package-relative class name and package name, joined by a comma.
        String name = localClassName + "," + packageName;
        return name;
    }
}
