/*
 * Form for adding a pickup address with name, phone, detailed address, a province-city-district
 * string from a three-wheel picker dialog, and a default flag toggled by an icon. findViews sets
 * the layout, binds views and wires the picker dialog, and addListeners wires the back, confirm
 * and default-toggle controls. requestOnCreate fetches the user's existing pickup list into list.
 * Confirm validates the fields in order and calls doAddPickup, which posts the form and on success
 * hands the entered values back to the caller in an Intent with result code 1. onResume and
 * onPause bracket page-view recording.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.City.ScrollerNumberPicker;
import com.pribevan.idongyang.params.AddPickupParams;
import com.pribevan.idongyang.params.PickupListParams;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.PickuplistResult;
import com.pribevan.idongyang.result.model.PickUpInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 添加地址
 *
 */
public class AddActivity extends BaseActivity {

    private FrameLayout add_back;
    private FrameLayout add_ok;
    private EditText add_name;
    private EditText add_phone;
    private EditText add_place;
    private TextView add_sheng;
    private LinearLayout icon;
    private ImageView mDefault_icon;
    private RelativeLayout sheng;
    /**
     * Null until the picker dialog is confirmed; validation treats null and "" the same through
     * TextUtils.isEmpty.
     */
    private String location;
    /**
     * Flipped by each tap on icon; sent as isdefault "0" when true and "1" when false.
     */
    private boolean IsDefault = false;
    /**
     * Replaced wholesale by the server's list when the fetch succeeds with a non-null result.
     */
    private List<PickUpInfo> list = new ArrayList<PickUpInfo>();

    /**
     * Posts the address form to active/AddPickup; the reply is parsed only as BaseResult.
     */
    private interface AddPickup {
        @FormUrlEncoded
        @POST("active/AddPickup")
        Call<BaseResult> getAddPickup(@FieldMap Map<String, Object> map);
    }

    /**
     * Posts user id, region and token to active/GetMyPickup and returns the saved pickup
     * addresses.
     */
    private interface PickupList {
        @FormUrlEncoded
        @POST("active/GetMyPickup")
        Call<PickuplistResult> GetPickupList(@FieldMap Map<String, Object> map);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // setContentView must run before the findViewById calls below, or they find nothing.
        setContentView(R.layout.change_place);
        add_back = (FrameLayout) findViewById(R.id.add_back);
        add_ok = (FrameLayout) findViewById(R.id.add_ok);
        add_name = (EditText) findViewById(R.id.add_name);
        add_phone = (EditText) findViewById(R.id.add_phone);
        add_place = (EditText) findViewById(R.id.add_place);
        add_sheng = (TextView) findViewById(R.id.add_sheng);
        sheng = (RelativeLayout) findViewById(R.id.re_dia);
        icon = (LinearLayout) findViewById(R.id.icon);
        // The phone input type brings up the phone keypad; the 11-character check happens later,
        // on confirm.
        add_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        mDefault_icon = (ImageView) findViewById(R.id.default_icon);

        // Each tap builds and shows a new dialog with its own pickers, so nothing is kept between
        // opens.
        sheng.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddActivity.this);
                View view = LayoutInflater.from(AddActivity.this).inflate(
                        R.layout.addressdialog, null);
                builder.setView(view);
                final ImageView addressdialog_linearlayout = (ImageView) view
                        .findViewById(R.id.addressdialog_linearlayout);
                final ImageView btn_myinfo_cancel = (ImageView) view
                        .findViewById(R.id.btn_myinfo_cancel);

                final ScrollerNumberPicker provincePicker = (ScrollerNumberPicker) view
                        .findViewById(R.id.province);
                final ScrollerNumberPicker cityPicker = (ScrollerNumberPicker) view
                        .findViewById(R.id.city);
                final ScrollerNumberPicker counyPicker = (ScrollerNumberPicker) view
                        .findViewById(R.id.couny);

                // add listeners
                final android.support.v7.app.AlertDialog dialog = builder.show();
                // The dialog is already shown by builder.show, so both buttons can dismiss it
                // through the captured reference.
                addressdialog_linearlayout
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The three selections are concatenated with no separator, so "A",
                                // "B" and "C" give "ABC". The text then turns dark to mark that a
                                // value has been chosen.
                                location = provincePicker.getSelectedText()
                                        + cityPicker.getSelectedText()
                                        + counyPicker.getSelectedText();
                                add_sheng.setText(location);
                                add_sheng.setTextColor(Color
                                        .parseColor("#1f1f1f"));
                                dialog.dismiss();
                            }
                        });
                // Cancel closes the dialog without touching location, so an earlier choice
                // survives.
                btn_myinfo_cancel
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();

                            }
                        });
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Runs the pickup-list fetch when the base class asks for its creation-time load.
        doPickupList();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        add_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddActivity.this.finish();
            }
        });
        add_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported: name, then phone
                // present, then phone exactly 11 characters after trim, then detailed address,
                // then location. For example, "1381234567" has 10 characters and shows the
                // wrong-number message; only the length is tested.
                String phone = add_phone.getText().toString().trim();
                if (TextUtils.isEmpty(add_name.getText().toString().trim())) {
                    Toast.makeText(AddActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(add_phone.getText().toString().trim())) {
                    Toast.makeText(AddActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!(phone.length() == 11)) {
                    Toast.makeText(AddActivity.this, "您输入的手机号不正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(add_place.getText().toString().trim())) {
                    Toast.makeText(AddActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(location)) {
                    Toast.makeText(AddActivity.this, "请输入省市区", Toast.LENGTH_SHORT).show();
                } else {
                    doAddPickup();

                }
            }
        });
        icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap swaps the icon image and flips IsDefault. Starting from false, the
                // first tap shows default_icon and sets the flag to true.
                if (IsDefault) {
                    mDefault_icon.setImageResource(R.mipmap.isok);
                    IsDefault = false;
                } else {
                    mDefault_icon.setImageResource(R.mipmap.default_icon);
                    IsDefault = true;
                }
            }
        });
    }

    /**
     * Assumes validation has passed. All text is trimmed, and the user id is turned into a string
     * by concatenation.
     */
    private void doAddPickup() {
        final Retrofit retrofit = CommonUtils.buildRetrofit("https://app.backend.example:8080/app/api/");
        final AddPickup addPickup = retrofit.create(AddPickup.class);

        final AddPickupParams param = new AddPickupParams();
        param.setUserid(myApplication.mUserInfo.getUserid() + "");
        param.setRname(add_name.getText().toString().trim());
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        param.setContactphone(add_phone.getText().toString().trim());
        param.setDetail(add_place.getText().toString().trim());
        param.setPca(location);
        // Maps true to "0" and false to "1".
        if (IsDefault) {
            param.setIsdefault("0");

        } else {
            param.setIsdefault("1");

        }
        param.setRegion(Constants.REGION);
        Call<BaseResult> call = addPickup.getAddPickup(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        // The extras are read from the fields again at reply time, so they carry
                        // what the fields hold then. They go under the keys Pname, Pphone, Ppca
                        // and Pdel, with result code 1.
                        Intent intent = new Intent();
                        intent.putExtra("Pname", add_name.getText().toString().trim());
                        intent.putExtra("Pphone", add_phone.getText().toString().trim());
                        intent.putExtra("Ppca", location);
                        intent.putExtra("Pdel", add_place.getText().toString().trim());
                        setResult(1, intent);
                        finish();
                    }

                    @Override
                    public void onNetError() {

                    }

                    // Server errors and transport failures leave the screen as it is, with no
                    // message.
                    @Override
                    public void onError(int tag, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
            }
        });

    }

    // 获取地址
    private void doPickupList() {
        // Fetches the saved addresses for the signed-in user. On success list is replaced, on
        // transport failure a toast is shown, and server errors are ignored.
        final Retrofit retrofit = CommonUtils.buildRetrofit("https://app.backend.example:8080/app/api/");
        final PickupList pickupList = retrofit.create(PickupList.class);

        final PickupListParams param = new PickupListParams();
        param.setUserid(myApplication.mUserInfo.getUserid() + "");
        param.setRegion(Constants.REGION);
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        Call<PickuplistResult> call = pickupList.GetPickupList(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<PickuplistResult>() {

            @Override
            public void onResponse(Call<PickuplistResult> call, Response<PickuplistResult> response) {

                // Uses the application context, so ResultHandler gets a context that outlives this
                // activity.
                ResultHandler.Handle(getApplicationContext(), response.body(), new ResultHandler.OnHandleListener<PickuplistResult>() {
                    @Override
                    public void onSuccess(PickuplistResult pickuplistResult) {
                        if (pickuplistResult != null) {
                            list = pickuplistResult.getPickuplist();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int tag, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<PickuplistResult> call, Throwable t) {
                // Logging is guarded so that a throwing Log.e, such as one given a null message,
                // cannot stop the toast.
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
     * Records the page start with this page's "class,package" string as NewsId and the TAG of the
     * activity below as the previous page. That activity must be a BaseActivity, or the cast
     * throws. onPause stops the recording.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String className = getLocalClassName();
        String packageName = getPackageName();

        className = className + "," + packageName;

        HashMap<String, String> option = new HashMap<String, String>();
        option.put("NewsId", className);
        String pre = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pre, null, option, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    /**
     * Returns the local class name and the package name joined with a comma, so L and P give
     * "L,P".
     */
    @Override
    public String getTAG() {
        String className = getLocalClassName();
        String packageName = getPackageName();

        className = className + "," + packageName;
        return className;
    }

}
