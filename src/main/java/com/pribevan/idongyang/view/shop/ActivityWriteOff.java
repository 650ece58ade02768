/*
 * Screen with empty setup hooks whose only behaviour is page tracking. onResume starts a record
 * tagged with this page's "class,package" string and the previous activity's TAG, and onPause
 * stops it.
 */
package com.pribevan.idongyang.view.shop;

import android.os.Bundle;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;

/**
 * 卷核销
 *
 */
public class ActivityWriteOff extends BaseActivity {

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        String className = getLocalClassName();
        String packageName = getPackageName();

        className += "," + packageName;

        HashMap<String, String> option = new HashMap<String, String>();
        option.put("NewsId", className);
        // The activity below must be a BaseActivity, or this cast throws.
        String pre = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pre, null, option, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    /**
     * Returns the local class name and the package name joined by a comma, so L and P give "L,P".
     */
    @Override
    public String getTAG() {
        String className = getLocalClassName();
        String packageName = getPackageName();

        className += "," + packageName;
        return className;
    }
}
