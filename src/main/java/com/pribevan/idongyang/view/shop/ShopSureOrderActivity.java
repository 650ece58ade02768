/*
 * Runs the order confirmation screen for an activity purchase. It shows details passed in the
 * launching Intent, fetches the user's pickup addresses from the server, lets the user pick or add
 * one, and submits the order. getIntentData fills ActiveId, MyPrice, isFree and IsGoods, which
 * initViews, the click handlers and both network callbacks then read. Pid, set when an address
 * screen returns, takes priority over the fetched list both for display and for the submitted
 * pickup id. A successful submit either closes the screen at once or starts an AliPay payment and
 * closes the screen three seconds later.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.ActiveOrderSubParams;
import com.pribevan.idongyang.params.PickupListParams;
import com.pribevan.idongyang.result.ActiveOrderPayResult;
import com.pribevan.idongyang.result.PickuplistResult;
import com.pribevan.idongyang.result.model.PayInfoList;
import com.pribevan.idongyang.result.model.PickUpInfo;
import com.pribevan.idongyang.utils.AliPay;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Screen lifecycle hooks such as findViews, initViews and addListeners come from BaseActivity,
 * which decides when they run.
 */
public class ShopSureOrderActivity extends BaseActivity
{
    private FrameLayout back;
    private LinearLayout main_noplace,main;
    private RelativeLayout main_place,zhifubao,isfree,isok;
    private TextView start_time,end_time,man_place,payment,man_name,
            place_name,place_phone,place_pl,price,isoks;
     /**
      * infoList mirrors the server's address list and is replaced on each fetch; infoLists only
      * gains entries built in the default-address loop, and the display reads its first element.
      */
     private List<PickUpInfo> infoList,infoLists;
    private PayInfoList payInfoList=new PayInfoList();
    /**
     * All values are Intent string extras and stay null when the extra is absent; Pid stays null
     * until an address screen returns a result.
     */
    private String ActiveId,MyPrice,isFree,Pid,IsGoods;


    /**
     * The address list is fetched here and again in onResume, so the first showing can make two
     * requests; each success clears infoList before refilling it.
     */
    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        doPickupList();
    }

    @Override
    protected void getIntentData() {
        ActiveId=getIntent().getStringExtra("ActiveId");
        MyPrice=getIntent().getStringExtra("Mprice");
        isFree=getIntent().getStringExtra("IsFree");
        IsGoods=getIntent().getStringExtra("IsGoods");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.item_price_shop);
        back= (FrameLayout) findViewById(R.id.back_main);
        main_noplace= (LinearLayout) findViewById(R.id.lin_place);
        main= (LinearLayout) findViewById(R.id.main);
        main_place= (RelativeLayout) findViewById(R.id.re_place);
        start_time= (TextView) findViewById(R.id.detail_start_time);
        end_time= (TextView) findViewById(R.id.detail_end_time);
        man_place= (TextView) findViewById(R.id.detail_address);
        man_name= (TextView) findViewById(R.id.price_state);
        place_name= (TextView) findViewById(R.id.item_names);
        place_phone= (TextView) findViewById(R.id.item_phone);
        place_pl= (TextView) findViewById(R.id.item_place);
        payment= (TextView) findViewById(R.id.zhi_payment);
        price=(TextView) findViewById(R.id.zhi_price);
        isoks= (TextView) findViewById(R.id.isoks);
        zhifubao= (RelativeLayout) findViewById(R.id.zhifubao);
        isfree= (RelativeLayout) findViewById(R.id.free);
        isok= (RelativeLayout) findViewById(R.id.isok);
    }

    @Override
    protected void initViews() {
        infoList=new ArrayList<>();
        infoLists=new ArrayList<>();
        //获取地址信息
        if(TextUtils.isEmpty(getIntent().getStringExtra("Place"))){
            man_place.setText("");
        }else{
            man_place.setText(getIntent().getStringExtra("Place"));
        }

        //获取活动开始时间
        if(TextUtils.isEmpty(getIntent().getStringExtra("StartTime"))){
            start_time.setText("");
        }else{
            start_time.setText(getIntent().getStringExtra("StartTime"));

        }

        //获取活动结束时间
        if(TextUtils.isEmpty(getIntent().getStringExtra("EndTime"))){
            end_time.setText("");
        }else{
            end_time.setText(getIntent().getStringExtra("EndTime"));
        }

        //获取联系人
        if(TextUtils.isEmpty(getIntent().getStringExtra("name"))){
            man_name.setText("");
        }else{
            man_name.setText(getIntent().getStringExtra("name"));
        }

        // The price string is shown as passed, with a yen sign in front, e.g. Mprice "9.90" shows
        // "¥9.90".
        price.setText("¥"+MyPrice);
        // "0" shows only the isok row, whose button submits without an address check; any other
        // value hides it and shows the isfree and zhifubao rows.
        if(isFree.equals("0")){
            isok.setVisibility(View.VISIBLE);
            isfree.setVisibility(View.GONE);
            zhifubao.setVisibility(View.GONE);
        }else{
            isok.setVisibility(View.GONE);
            isfree.setVisibility(View.VISIBLE);
            zhifubao.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addListeners() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shown when no address exists; request code 1 routes the AddActivity result to the second
        // branch of onActivityResult.
        main_noplace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mBaseActivity,AddActivity.class),1);
            }
        });

        //选择地址
        main_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 routes the PlaceActivity result to the first branch of
                // onActivityResult.
                Intent intent=new Intent(mBaseActivity,PlaceActivity.class);
                intent.putExtra("mytype","1");
                startActivityForResult(intent,0);
            }
        });

        //点击提交付款
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // When IsGoods is anything but "0", the shown address must be non-empty before
               // submitting; with "0" the address block is hidden by doPickupList, so no check is
               // made.
               if(!IsGoods.equals("0")&&TextUtils.isEmpty(place_pl.getText().toString())){
                  Toast.makeText(getApplicationContext(),"请选择收货地址",Toast.LENGTH_SHORT).show();
               }else{
                 doActiveOrderSub();
               }
            }
        });

        //免费的时候点击确定
        isoks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Same submission as the pay button but with no address check.
                doActiveOrderSub();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 0 equals Activity.RESULT_CANCELED, so this branch depends on PlaceActivity
        // returning its data with that code.
        if (requestCode == 0 && resultCode == 0&&data != null) {
            place_name.setText(data.getStringExtra("Pname"));
            place_phone.setText(data.getStringExtra("Pphone"));
            // Address text is Ppca directly followed by Pdel with no separator.
            place_pl.setText(data.getStringExtra("Ppca")+data.getStringExtra("Pdel"));
            // onActivityResult runs before onResume, whose refresh would otherwise rewrite the
            // address; a non-null Pid stops the default-address loop in doPickupList from
            // overwriting this choice.
            Pid=data.getStringExtra("Pid");
        }

        if(1==requestCode && 1==resultCode&&data != null){
            // The address block replaces the empty-address prompt, since at least one address now
            // exists.
            main_place.setVisibility(View.VISIBLE);
            main_noplace.setVisibility(View.GONE);
            place_name.setText(data.getStringExtra("Pname"));
            place_phone.setText(data.getStringExtra("Pphone"));
            Pid=getIntent().getStringExtra("Pid");
            place_pl.setText(data.getStringExtra("Ppca")+data.getStringExtra("Pdel"));
        }
    }


    /**
     * Form-encoded POST whose path is resolved against the base URL given to
     * CommonUtils.buildRetrofit.
     */
    private interface PickupList {
        @FormUrlEncoded
        @POST("active/GetMyPickup")
        Call<PickuplistResult> GetPickupList(@FieldMap Map<String, Object> params);
    }

    /**
     * Form-encoded POST for placing the order; the reply may carry payment info.
     */
    private interface ActiveOrderSub {
        @FormUrlEncoded
        @POST("active/ActiveOrderSub")
        Call<ActiveOrderPayResult> GetActiveOrderSub(@FieldMap Map<String, Object> params);
    }

    //获取收货方式
    private void doPickupList() {
        // A new Retrofit instance and service proxy are built on every call.
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.shopping-portal.example:8080/service/api/");
        PickupList pickupList = retrofit.create(PickupList.class);
        PickupListParams params = new PickupListParams();
        params.setUserid(myApplication.mUserInfo.getUserid() + "");
        params.setRegion(Constants.REGION);
        params.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        // CommonUtils.getPostMap turns the params object into the field map sent as the form body.
        Call<PickuplistResult> call = pickupList.GetPickupList(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<PickuplistResult>() {
            @Override
            public void onResponse(Call<PickuplistResult> call, Response<PickuplistResult> response) {
                // ResultHandler decides whether the body reaches onSuccess or onError.
                ResultHandler.Handle(getApplicationContext(), response.body(), new ResultHandler.OnHandleListener<PickuplistResult>() {
                    @Override
                    public void onSuccess(PickuplistResult result) {
                        if (result != null) {
                            infoList.clear();
                            // Clearing first means repeated fetches replace the list rather than
                            // append to it.
                            infoList.addAll(result.getPickuplist());
                            PickUpInfo pickUpInfo = new PickUpInfo();
                            // An empty list swaps in the add-address prompt; a non-empty one shows
                            // the address block.
                            if(result.getPickuplist().size()>0) {
                                main_place.setVisibility(View.VISIBLE);
                                main_noplace.setVisibility(View.GONE);
                                // Runs only while Pid is null and visits every entry: an entry
                                // with isdefault 0 has its fields copied into the shared
                                // pickUpInfo, which is appended to infoLists, and infoLists' first
                                // element is shown; any other entry shows infoList's first
                                // element. On a first load of [A isdefault 1, B isdefault 0], step
                                // 0 shows A, then step 1 shows B.
                                for(int i=0;Pid==null&&i<infoList.size();i++){
                                    if(infoList.get(i).getIsdefault()==0){
                                         pickUpInfo.setName(infoList.get(i).getName());
                                         pickUpInfo.setContactphone(infoList.get(i).getContactphone());
                                         pickUpInfo.setPca(infoList.get(i).getPca());
                                         pickUpInfo.setDetail(infoList.get(i).getDetail());
                                         infoLists.add(pickUpInfo);
                                         place_name.setText(infoLists.get(0).getName());
                                         place_phone.setText(infoLists.get(0).getContactphone());
                                         place_pl.setText(infoLists.get(0).getPca()+infoLists.get(0).getDetail());
                                    }else{
                                        place_name.setText(infoList.get(0).getName());
                                        place_phone.setText(infoList.get(0).getContactphone());
                                        place_pl.setText(infoList.get(0).getPca()+infoList.get(0).getDetail());
                                    }
                                }
                            }else{
                                main_place.setVisibility(View.GONE);
                                main_noplace.setVisibility(View.VISIBLE);
                            }

                           // For IsGoods "0" the main section is hidden, matching the skipped
                           // address check on submit.
                           if(IsGoods.equals("0")){
                               main.setVisibility(View.GONE);
                           }
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String content) {

                        // Code 11 clears the stored user info and opens LoginActivity on top of
                        // this screen.
                        if (code == 11) {
                            Intent intent = new Intent(ShopSureOrderActivity.this, LoginActivity.class);
                            myApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<PickuplistResult> call, Throwable t) {
                // getMessage can return null and Log.e does not accept a null message, so the log
                // call is guarded; the toast shows either way.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Shown when the request itself fails, not when the server returns an error code.
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }



    //活动购买商品
    private void doActiveOrderSub() {
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.shopping-portal.example:8080/service/api/");
        ActiveOrderSub orderSub = retrofit.create(ActiveOrderSub.class);
        ActiveOrderSubParams payParams = new ActiveOrderSubParams();
        payParams.setUserid(myApplication.mUserInfo.getUserid() + "");
        payParams.setRegion(Constants.REGION);
        payParams.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        payParams.setActiveid(ActiveId);
        // Pay type is fixed at "1" for every submission.
        payParams.setPaytype("1");
        // Pickup id priority: Pid from an address screen, else the id of the first fetched entry,
        // else none is set. Example: Pid null and ids [7, 9] sends "7".
        if(Pid!=null){
            payParams.setPickupid(Pid);
        }else if(!infoList.isEmpty()){
            payParams.setPickupid(infoList.get(0).getId()+"");
        }

        Call<ActiveOrderPayResult> call = orderSub.GetActiveOrderSub(CommonUtils.getPostMap(payParams));
        call.enqueue(new Callback<ActiveOrderPayResult>() {
            @Override
            public void onResponse(Call<ActiveOrderPayResult> call, Response<ActiveOrderPayResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ActiveOrderPayResult>() {
                    @Override
                    public void onSuccess(ActiveOrderPayResult result) {
                        // A null payInfo means nothing to pay, so the screen closes straight away.
                        if(result.getPayInfo()==null){
                            //直接完成
                            finish();
                        }else{
                            // The server's orderinfo string is handed to AliPay, and Timeer then
                            // schedules the close.
                            AliPay.Builder builder = new AliPay.Builder(mBaseActivity);
                            builder.Pay(result.getPayInfo().getOrderinfo());
                            Timeer();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String content) {

                        if (code == 11) {
                            Intent intent = new Intent(ShopSureOrderActivity.this, LoginActivity.class);
                            myApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ActiveOrderPayResult> call, Throwable t) {
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //定时器
    private void Timeer(){
        //获取定时器
        Timer time=new Timer();
        // The task calls finish on the Timer's own thread 3000 ms after scheduling, whatever the
        // payment outcome.
        TimerTask  task=new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        // Delay is in milliseconds; the task runs once.
        time.schedule(task,3000);
    }


    /**
     * Refetches addresses so ones added elsewhere appear, then starts page recording with an event
     * whose "NewsId" value is this screen's class and package names.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doPickupList();

        String className = getLocalClassName();
        String packageName = getPackageName();
        String tag = className + "," + packageName;
        HashMap<String, String> event = new HashMap<String, String>();
        event.put("NewsId", tag);

        // The tag passed in belongs to the activity below this one, as reported by myApplication,
        // cast to BaseActivity.
        String TAG = ((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();

        TAController.pageStartRecord(TAG, null,event,null);
    }

    /**
     * Stops the page recording started in onResume, so each start has a matching stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    /**
     * Joins the class name relative to the package with the package name, e.g.
     * "view.shop.ShopSureOrderActivity,com.pribevan.idongyang".
     */
    @Override
    public String getTAG() {

        String className = getLocalClassName();
        String packageName = getPackageName();
        return className + "," + packageName;
    }



}
