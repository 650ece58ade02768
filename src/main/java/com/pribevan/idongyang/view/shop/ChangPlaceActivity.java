/*
 * Edits or deletes one saved pickup address. The address arrives as a serialized PickUpInfo in the
 * launching intent, and its fields prefill the form. The confirm button checks the inputs in a
 * fixed order and posts them with the record's id, while the delete label posts only the id. Both
 * requests run asynchronously through Retrofit against form-encoded endpoints, carry the signed-in
 * user's id, access token and region, and close the screen on success. onResume and onPause
 * bracket page tracking with start and stop calls.
 */
package com.pribevan.idongyang.view.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.DelPickupParams;
import com.pribevan.idongyang.params.EditPickupParams;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.model.PickUpInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ChangPlaceActivity extends BaseActivity {
    private String location;
    /**
     * Address being edited, taken from the intent extra "list". initViews and both requests
     * dereference it, so the screen cannot work without that extra.
     */
    private PickUpInfo info;
    private FrameLayout back;
    private FrameLayout ok;
    private EditText name;
    private EditText phone;
    private EditText place;
    private ImageView mDefault_icon;
    /**
     * Default flag as the form shows it. initViews sets it from the record, the icon click flips
     * it, and doEditPickup turns it into the isdefault field.
     */
    private boolean IsDefault = false;
    private EditText sheng;
    private TextView dele;
    private RelativeLayout pec;
    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.add_place);
        back=(FrameLayout)findViewById(R.id.add_back);
        ok=(FrameLayout)findViewById(R.id.add_ok);
        dele=(TextView)findViewById(R.id.del);
        pec=(RelativeLayout)findViewById(R.id.re_isok) ;
        // The extra is cast straight to PickUpInfo, so the sender must put a PickUpInfo under the
        // key "list".
        info= (PickUpInfo) getIntent().getSerializableExtra("list");
        name=(EditText)findViewById(R.id.add_name);
        phone=(EditText)findViewById(R.id.add_phone);
        place=(EditText)findViewById(R.id.add_place);
        sheng=(EditText)findViewById(R.id.add_sheng);
        mDefault_icon=(ImageView)findViewById(R.id.default_icon);
    }
    @Override
    protected void initViews() {
        super.initViews();
        // A record value of 0 shows default_icon, and any other value shows isok.
        if(info.getIsdefault()==0){
            mDefault_icon.setImageResource(R.mipmap.default_icon);
        }else{
            mDefault_icon.setImageResource(R.mipmap.isok);
        }
        // IsDefault == true corresponds to isdefault "0" and the default_icon image
        IsDefault = info.getIsdefault() == 0;
        name.setText(info.getName());
        place.setText(info.getDetail());
        phone.setText(info.getContactphone());
        sheng.setText(info.getPca());
    }
    @Override
    protected void addListeners() {
        super.addListeners();
        pec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phones=phone.getText().toString().trim();
                // Checks run in order, and the first failure shows its prompt and stops. Only a
                // form that passes all five reaches doEditPickup.
                if(TextUtils.isEmpty(name.getText().toString().trim())){
                    Toast.makeText(ChangPlaceActivity.this,"请输入用户名",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                    Toast.makeText(ChangPlaceActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                } else if (phones.length() != 11) {
                    Toast.makeText(ChangPlaceActivity.this,"您输入的手机号不正确",Toast.LENGTH_SHORT).show();
                }  else if(TextUtils.isEmpty(sheng.getText().toString().trim())) {
                    Toast.makeText(ChangPlaceActivity.this,"请输入省市区",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(place.getText().toString().trim())) {
                    Toast.makeText(ChangPlaceActivity.this,"请输入详细地址",Toast.LENGTH_SHORT).show();
                } else {

                    doEditPickup();
                }
            }
        });
        dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent on the first tap, with no confirmation step.
                doDelPickup();
            }
        });
        mDefault_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon and flag change together, so the image matches what doEditPickup will send:
                // a true flag pairs with default_icon, and false pairs with isok.
                if(IsDefault){
                    mDefault_icon.setImageResource(R.mipmap.isok);
                    IsDefault=false;
                }else{
                    mDefault_icon.setImageResource(R.mipmap.default_icon);
                    IsDefault=true;
                }
            }
        });
    }

    private void doDelPickup(){
        // Each call builds its own Retrofit instance for this base URL, and the interface paths
        // below resolve relative to it.
        Retrofit retrofit= CommonUtils.buildRetrofit("https://app.example:8080/api/");
        DelPickup delPickup=retrofit.create(DelPickup.class);
        DelPickupParams params = new DelPickupParams();
        params.setRegion(Constants.REGION);
        // Appending an empty string turns the user id into text for the form field.
        params.setUserid(MyApplication.mUserInfo.getUserid()+"");
        params.setId(String.valueOf(info.getId()));
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // getPostMap turns the params object into the field map that the @FieldMap parameter
        // expects. enqueue runs the request in the background, and on Android Retrofit delivers
        // the callbacks on the main thread.
        Call<BaseResult> call=delPickup.GetDelPickup(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // The body is handed to ResultHandler, which picks between the success and error
                // callbacks. Only success shows a toast and finishes the activity.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(mBaseActivity,"删除成功",Toast.LENGTH_SHORT).show();
                        finish();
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
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // The try block keeps any exception thrown while logging the failure message from
                // skipping the toast below.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void doEditPickup(){
        Retrofit retrofit= CommonUtils.buildRetrofit("https://app.example:8080/api/");
        EditPickup editPickup=retrofit.create(EditPickup.class);
        EditPickupParams params = new EditPickupParams();
        // Every text field is trimmed before sending, matching the trimmed values the validation
        // checked.
        params.setRname(name.getText().toString().trim());
        params.setContactphone(phone.getText().toString().trim());
        params.setDetail(place.getText().toString().trim());
        params.setPca(sheng.getText().toString().trim());
        // The record id ties this edit to the address being changed.
        params.setId(String.valueOf(info.getId()));
        // This is the inverse of the mapping in initViews: a set flag sends "0" and a cleared flag
        // sends "1".
        if(IsDefault){
            params.setIsdefault("0");
        }else
            params.setIsdefault("1");

        params.setUserid(MyApplication.mUserInfo.getUserid()+"");
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        params.setRegion(Constants.REGION);
        Call<BaseResult> call=editPickup.GetEditPickup(CommonUtils.getPostMap(params));
        // The callback mirrors the delete request, but shows an edit-success toast before
        // finishing.
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(mBaseActivity,"编辑成功",Toast.LENGTH_SHORT).show();
                        finish();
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
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // The try block guards the log call for the same reason as in doDelPickup, so the
                // network toast still shows.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private interface EditPickup {
        /**
         * Form-encoded POST in which each map entry becomes one form field in the request body.
         */
        @POST("active/EditPickup")
        @FormUrlEncoded
        Call<BaseResult> GetEditPickup(@FieldMap Map<String, Object> map);
    }
    private interface DelPickup {
        /**
         * Same shape as EditPickup. It receives the id and credential fields built in doDelPickup.
         */
        @POST("active/DelPickup")
        @FormUrlEncoded
        Call<BaseResult> GetDelPickup(@FieldMap Map<String, Object> map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String TAG_CLASS_NAME = getLocalClassName();
        String TAG_PACKAGE_NAME = getPackageName();
        // The tag has the form "localClassName,packageName", the same format getTAG returns.
        String TAG = TAG_CLASS_NAME+","+TAG_PACKAGE_NAME;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("NewsId",TAG);
        // The page key comes from the activity the application reports just below the current one.
        // It is cast to BaseActivity to read its tag, while this screen's own tag goes into the
        // extras as NewsId.
        String pak=((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak,null,hashMap,null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the record opened in onResume, so each resume and pause pair opens and closes one
        // page record.
        TAController.pageStopRecord();
    }
    @Override
    public String getTAG() {
        // Gives other screens a key for this one. onResume builds the same string for its extras.
        String TAG_CLASS_NAME = getLocalClassName();
        String TAG_PACKAGE_NAME = getPackageName();
        return TAG_CLASS_NAME+","+TAG_PACKAGE_NAME;
    }
}
