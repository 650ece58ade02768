/*
 * Shows the signed-in user's pickup addresses in a swipe-to-delete list, lets the user add one,
 * and either opens a tapped address for editing or hands it back to the caller. The list is
 * fetched from the server into infoList, which the adapter shares by reference, so refilling
 * infoList and notifying the adapter is all a reload needs. A delete first removes the row through
 * the adapter, which records its id in placeId, and only then sends the delete request that reads
 * placeId; a successful delete reloads the list. The list is also reloaded on each resume, so
 * returning from the add or edit screens shows fresh data.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.ItemRemoveRecyclerView;
import com.pribevan.idongyang.custom_views.MyViewHolder;
import com.pribevan.idongyang.custom_views.OnItemClickListener;
import com.pribevan.idongyang.params.DelPickupParams;
import com.pribevan.idongyang.params.PickupListParams;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.PickuplistResult;
import com.pribevan.idongyang.result.model.PickUpInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PlaceActivity extends BaseActivity {

    private FrameLayout back;
    private ItemRemoveRecyclerView recy_place;

    private TextView mAdd;

    private LinearLayoutManager mContentManager;
    private ContextAdapter contextAdapter;
    /**
     * Backing data for the list; the adapter holds this same list object, so it must be created
     * before the adapter and afterwards only cleared and refilled, never replaced.
     */
    private List<PickUpInfo> infoList;
    /**
     * Chooses the tap behaviour when no mytype extra was given: 1 opens the edit screen, any other
     * value returns the tapped address to the caller with RESULT_OK.
     */
    private int Type=1;//表示我的地址管理的页面


    /**
     * Value of the "mytype" intent extra; when non-null the screen acts as a picker that returns
     * the tapped address's fields instead of opening it.
     */
    private String myType;

    /**
     * Id of the row last removed by the adapter, kept as a string for the delete request;
     * removeItem sets it just before doDelPickup reads it.
     */
    private String placeId;



    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.place);
        recy_place = (ItemRemoveRecyclerView) findViewById(R.id.recy_place);
        back = (FrameLayout) findViewById(R.id.back);
        mAdd = (TextView) findViewById(R.id.add_place);

    }



    @Override
    protected void initViews() {
        super.initViews();


        // Must exist before the adapter below, because the adapter copies this reference in its
        // constructor.
        infoList =new ArrayList<>();

        mContentManager = new LinearLayoutManager(mBaseActivity);
        recy_place.setLayoutManager(mContentManager);
        // The adapter keeps only a weak reference to the activity and takes infoList from it at
        // construction.
        contextAdapter = new ContextAdapter(this);
        recy_place.setAdapter(contextAdapter);
        recy_place.addItemDecoration(new Divider(this, 1));

    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Starts the asynchronous fetch; myType is read right after, before any row can be tapped.
        doPickupList();
        myType = getIntent().getStringExtra("mytype");
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        mAdd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The new address appears on return because onResume reloads the list.
                startActivity(new Intent(getApplication(),AddActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recy_place.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // No mytype extra: the tap either edits the address or returns it, depending on
                // Type.
                if(myType == null){

                    if (Type==1){
                        Intent intent=new Intent(mBaseActivity,ChangPlaceActivity.class);
                        // The whole PickUpInfo travels as an extra, so the type has to be
                        // Serializable or Parcelable for this call to compile.
                        intent.putExtra("list",infoList.get(position));
                        startActivity(intent);
                    }else {
                        Intent intent =new Intent();
                        intent.putExtra("pickup",infoList.get(position));
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }else {
                    // Picker mode: the address fields go back as separate string extras, with the
                    // id converted to a string, under result code 0 (the value of
                    // RESULT_CANCELED), not RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("Pname",infoList.get(position).getName());
                    intent.putExtra("Pphone",infoList.get(position).getContactphone());
                    intent.putExtra("Ppca",infoList.get(position).getPca());
                    intent.putExtra("Pdel",infoList.get(position).getDetail());
                    intent.putExtra("Pid",String.valueOf(infoList.get(position).getId()));
                    setResult(0,intent);
                    finish();
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Order matters: removeItem stores the row's id in placeId, which doDelPickup then
                // sends; reversing the calls would send the previous id or null.
                contextAdapter.removeItem(position);
                doDelPickup();
            }
        });
    }

    /**
     * Static nested adapter so it holds the activity only weakly; each method checks the weak
     * reference and binds rows from the list shared with the activity.
     */
    private static class ContextAdapter extends RecyclerView.Adapter{

        private List<PickUpInfo> mList;

        private final WeakReference<PlaceActivity> mReference;
        private LayoutInflater mInflater;
        private ContextAdapter(PlaceActivity activity){
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();

            // If the activity is already gone, the adapter keeps its own empty list and shows no
            // rows.
            if (mReference.get() != null){
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().infoList;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PlaceActivity place = mReference.get();
            if (place != null){
                return new MyViewHolder(mInflater.inflate(R.layout.item_place, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaceActivity place = mReference.get();
            if (place != null){
                MyViewHolder mHolder = ((MyViewHolder) holder);
                mHolder.mPhone.setText(mList.get(position).getContactphone());
                mHolder.myName.setText(mList.get(position).getName());
                mHolder.mPlace.setText(mList.get(position).getPca()+mList.get(position).getDetail());
                // An isdefault value of 0 shows the default label and any other value hides it,
                // which also resets a recycled row that showed it before.
                if (mList.get(position).getIsdefault() ==0){
                    mHolder.mDefault_tv.setVisibility(View.VISIBLE);
                }else {
                    mHolder.mDefault_tv.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        /**
         * Removes the row locally and remembers its id in the activity; the server delete is sent
         * separately by the caller, and the whole list is redrawn.
         */
        public void removeItem(int position) {
            PlaceActivity place = mReference.get();
            if (place !=null){
                place.placeId =String.valueOf(mList.get(position).getId()) ;
            }
            mList.remove(position);
            notifyDataSetChanged();
        }
    }


    /**
     * Posts the user id, region and access token as form fields and, on success, refills infoList
     * in place so the adapter, which shares the list, sees the new rows.
     */
    private void doPickupList() {
        PickupList pickupList = CommonUtils.buildRetrofit("https://app.shop-service.example:8080/api/").create(PickupList.class);
        PickupListParams params = new PickupListParams();
        params.setUserid("" + MyApplication.mUserInfo.getUserid());
        params.setRegion(Constants.REGION);
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<PickuplistResult> call = pickupList.GetPickupList(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<PickuplistResult>() {

            @Override
            public void onResponse(Call<PickuplistResult> call, Response<PickuplistResult> response) {
                ResultHandler.Handle(getApplicationContext(), response.body(), new ResultHandler.OnHandleListener<PickuplistResult>() {

                    @Override
                    public void onSuccess(PickuplistResult result) {
                        if (result != null) {
                            // Clear and refill instead of reassigning, because the adapter keeps
                            // the original list object.
                            infoList.clear();
                            infoList.addAll(result.getPickuplist());

                            contextAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On code 11 from the handler the stored user info is deleted and the
                        // login screen opened; this screen is not finished and stays underneath.
                        if (code == 11) {

                            Intent intent = new Intent(PlaceActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);

                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<PickuplistResult> call, Throwable t) {
                // Logging is wrapped so that an exception from it cannot stop the toast below.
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
     * Sends a delete for placeId, the id saved by the adapter's removeItem; on success it shows a
     * toast and refetches the list so the screen matches the server, while an error result leaves
     * the row hidden until the next reload.
     */
    private void doDelPickup() {
        DelPickup delPickup = CommonUtils.buildRetrofit("https://app.shop-service.example:8080/api/").create(DelPickup.class);
        DelPickupParams params = new DelPickupParams();
        params.setRegion(Constants.REGION);
        params.setUserid(""+MyApplication.mUserInfo.getUserid());
        params.setId(placeId);
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<BaseResult> call = delPickup.GetDelPickup(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(mBaseActivity,"删除成功",Toast.LENGTH_SHORT).show();
                        doPickupList();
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
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //获取提货地址列表
    private interface PickupList{
        @FormUrlEncoded
        @POST("active/GetMyPickup")
        Call<PickuplistResult> GetPickupList(@FieldMap Map<String,Object> map);
    }

    //删除地址
    private interface DelPickup{
        @FormUrlEncoded
        @POST("active/DelPickup")
        Call<BaseResult>GetDelPickup(@FieldMap Map<String,Object>map);
    }

    /**
     * Each resume reloads the list and starts a page record whose "NewsId" entry is this screen's
     * "class,package" tag; the first argument is the tag of the activity below this one, as
     * reported by the application.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doPickupList();
        String name = getLocalClassName(); //返回具体的类的名称
        String packname = getPackageName(); //获取包名
        String TAG = name+","+packname;
        HashMap<String, String> map = new HashMap<>();
        map.put("NewsId", TAG);
        String pak = ((BaseActivity) myApplication
                .getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the record started in onResume, pairing each resume with a pause.
        TAController.pageStopRecord();
    }

    /**
     * Joins the local class name and package with a comma, the same text onResume builds for the
     * "NewsId" entry.
     */
    @Override
    public String getTAG() {
        String name = getLocalClassName();//返回具体的类的名称
        String packname = getPackageName();//获取包名
        return name + "," + packname;
    }
}
