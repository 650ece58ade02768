/*
 * Lets a user edit which forum sections they subscribe to, using three lists on one screen. The
 * section catalogue is fetched from the server. Top-level sections fill the left list, and tapping
 * one fills the middle list with its subsections; the third list shows the current subscriptions,
 * which the launching intent passes in as JSON. Adding a subsection or deleting a subscription
 * edits one shared list, and the confirm button posts that list as comma-separated ids, then the
 * activity finishes when the request returns. Each adapter reads an activity list directly, so
 * these lists must be refilled in place and never reassigned.
 */
package com.pribevan.idongyang.view.interest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.GetSectionListParam;
import com.pribevan.idongyang.params.SaveUserSectiosParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.GetSectionListResult;
import com.pribevan.idongyang.result.model.BBSInfo;
import com.pribevan.idongyang.result.model.BBSListInfo;
import com.pribevan.idongyang.result.model.UserSectiosInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.GlideCircleTransform;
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

/**
 * Every request is recorded in mTasks for cancellation in onDestroy. The adapters reach back into
 * this activity's fields and views through weak references.
 */
public class ManagementActivity extends BaseActivity {
    private RecyclerView sectionRecyclerView;
    private RecyclerView subsectionRecyclerView;
    private RecyclerView mineRecyclerView;
    private LinearLayoutManager sectionLayoutManager;
    private LinearLayoutManager subsectionLayoutManager;
    private LinearLayoutManager mineLayoutManager;
    private BBSAdapter mBBSAdapter;
    private MainAdapter mSubsectionAdapter;
    private AllAdapter allAdapter;
    /**
     * Every enqueued Retrofit call is appended here so onDestroy can cancel it. The list is
     * created in initViews, which therefore has to run before any request is started.
     */
    private List<Call> mTasks;
    /**
     * While true, each adapter reports one extra position past its list, and getItemViewType marks
     * that position as the footer type.
     */
    private boolean mBBSHaveMore;

    /**
     * The same list object as BBSAdapter.mList. It is only cleared and refilled, so the adapter
     * keeps seeing the current catalogue.
     */
    private List<BBSListInfo> mBBSList;
    /**
     * Shared with MainAdapter. It holds the subsections of the section tapped last and is replaced
     * in place on each tap.
     */
    private List<BBSInfo> mBBSinfo;
    /**
     * The user's current subscriptions. AllAdapter shows this list, MainAdapter checks it for each
     * row's subscribed state, and doSaveUserSectios joins its fids into the request.
     */
    private List<UserSectiosInfo> userSectiosInfos;
    private ImageView back_iv;
    private LinearLayout ll_mine;
    private TextView tv_mine;
    private TextView tv_ok;
    private ImageView iv_mine;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        Gson gson = new Gson();
        Intent intent = getIntent();
        // A literal "null" text means no list was passed, and parsing is skipped.
        String json  = intent.getExtras().getString("list");
        if (!json.equals("null")){
            userSectiosInfos = gson.fromJson(json,new TypeToken<List<UserSectiosInfo>>() {
            }.getType());
        }
        // Guarantees a non-null list even when parsing yields null, because the adapters and the
        // save loop call size() on it.
        if (userSectiosInfos == null) {
                userSectiosInfos = new ArrayList<>();
        }
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // The layout must be set before the findViewById calls below can find anything.
        setContentView(R.layout.management);
        sectionRecyclerView = ((RecyclerView) findViewById(R.id.rec_animation1));
        subsectionRecyclerView = ((RecyclerView) findViewById(R.id.rec_animation2));
        mineRecyclerView = ((RecyclerView) findViewById(R.id.rec_animation3));
        ll_mine = ((LinearLayout) findViewById(R.id.ll_mine));
        back_iv = ((ImageView) findViewById(R.id.back_iv));
        iv_mine = ((ImageView) findViewById(R.id.iv_mine));
        tv_mine = ((TextView) findViewById(R.id.tv_mine));
        tv_ok = ((TextView) findViewById(R.id.tv_ok));
        tv_ok.setEnabled(true);

        // Guests with user id 0 are sent to login instead of saving. Otherwise the save request
        // starts, and result code 0 with an empty "ChangeUserName" extra is set; the caller
        // receives it once the save callback finishes the activity.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.mUserInfo.getUserid()==0)
                    startActivity(new Intent(getApplication(),LoginActivity.class));
                else {
                    doSaveUserSectios(true);
                    Intent intent = new Intent();
                    intent.putExtra("ChangeUserName","");
                    setResult(0, intent);
                }
            }
        });

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Switches the right pane from subsections to the subscription list and marks this tab
        // with red text and its indicator. Binding a selected section in BBSAdapter, or tapping
        // one, removes that marking again.
        ll_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mineRecyclerView.setVisibility(View.VISIBLE);
                subsectionRecyclerView.setVisibility(View.GONE);
                tv_mine.setTextColor(Color.parseColor("#d1432b"));
                iv_mine.setVisibility(View.VISIBLE);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each request recorded in mTasks, whether it is still queued or already in
        // flight.
        for (Call temp : mTasks) {
            temp.cancel();
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        // These lists must exist before the adapters below are built, because each adapter stores
        // a reference to its activity list when it is constructed.
        mBBSList = new ArrayList<>();
        mBBSinfo = new ArrayList<>();
        mTasks = new ArrayList<>();

        sectionLayoutManager = new LinearLayoutManager(mBaseActivity);
        sectionRecyclerView.setLayoutManager(sectionLayoutManager);
        mBBSAdapter = new BBSAdapter(this);
        sectionRecyclerView.setAdapter(mBBSAdapter);

        sectionRecyclerView.addItemDecoration(new Divider(this, LinearLayoutManager.VERTICAL));
        subsectionRecyclerView.addItemDecoration(new Divider(this, LinearLayoutManager.VERTICAL));
        mineRecyclerView.addItemDecoration(new Divider(this, LinearLayoutManager.VERTICAL));
        subsectionLayoutManager = new LinearLayoutManager(mBaseActivity);
        mineLayoutManager = new LinearLayoutManager(mBaseActivity);
        subsectionRecyclerView.setLayoutManager(subsectionLayoutManager);
        mineRecyclerView.setLayoutManager(mineLayoutManager);
        mSubsectionAdapter = new MainAdapter(this);
        subsectionRecyclerView.setAdapter(mSubsectionAdapter);
        // AllAdapter captures userSectiosInfos here, so getIntentData must already have assigned
        // it.
        allAdapter = new AllAdapter(this);
        mineRecyclerView.setAdapter(allAdapter);

    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // This is the only call of doGetSectionList, and it always passes refresh as true.
        doGetSectionList(true);
        int id = myApplication.mUserInfo.getUserid();
        if (id > 0) {
            // Enables the confirm button for signed-in users. findViews already enables it for
            // everyone, so guests can reach the login redirect.
            tv_ok.setEnabled(true);

        }
    }

    /**
     * Posts the region and the uid to interest/GetSectionList. For example, uid 42 is sent as
     * "42", and uid 0 is sent as an empty string. A successful reply replaces the catalogue in
     * mBBSList.
     */
    private void doGetSectionList(final boolean refresh) {
        // Redraws both lists from their current contents before the request is sent.
        mBBSAdapter.notifyDataSetChanged();
        mSubsectionAdapter.notifyDataSetChanged();
        GetSectionList getSectionList = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(GetSectionList.class);
        GetSectionListParam param = new GetSectionListParam();
        param.setRegion(Constants.REGION);
        if (myApplication.mUserInfo.getUid()!=0){
            param.setUid(myApplication.mUserInfo.getUid()+"");
        }else {
            param.setUid("");
        }
        Call<GetSectionListResult> call = getSectionList.getSectionList(CommonUtils.getPostMap(param));
        // Registered before enqueue so that onDestroy can cancel it at any point afterwards.
        mTasks.add(call);
        call.enqueue(new Callback<GetSectionListResult>() {

            @Override
            public void onResponse(Call<GetSectionListResult> call, Response<GetSectionListResult> response) {
                // ResultHandler inspects the body and chooses whether onSuccess, onError or
                // onNetError runs. The last two do nothing here, so server-side errors stay
                // silent.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetSectionListResult>() {
                    @Override
                    public void onSuccess(GetSectionListResult result) {
                        if (refresh) {
                            // Using clear plus addAll keeps the list object that BBSAdapter holds.
                            // Assigning a new list would leave the adapter showing the old one.
                            mBBSList.clear();

                            mBBSList.addAll(result.getSectionlist());
                            // A fresh catalogue starts with no section highlighted. mBBSinfo is
                            // not touched, so the subsection pane keeps what it showed before.
                            for (BBSListInfo info : mBBSList) {

                                info.setSelect(false);
                            }
                            mBBSAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errCode, String message) {

                    }

                    @Override
                    public void onNetError() {
                    }


                });
                mBBSAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GetSectionListResult> call, Throwable t) {
                // Only transport failures reach this toast, which tells the user the network
                // connection failed.
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Retrofit endpoint whose fields come from CommonUtils.getPostMap and are sent as a
     * form-encoded POST body.
     */
    private interface GetSectionList {
        @FormUrlEncoded
        @POST("interest/GetSectionList")
        Call<GetSectionListResult> getSectionList(@FieldMap Map<String, Object> params);
    }

    /**
     * Sends the complete subscription set together with the user's access token, user id and
     * region, then closes the screen when the request ends.
     */
    private void doSaveUserSectios(final boolean refresh) {
        SaveUserSectios saveUserSectios = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(SaveUserSectios.class);
        SaveUserSectiosParam param = new SaveUserSectiosParam();
        String fid = "";
        // For example, fids 3, 8 and 12 build "3,8,12," and the trim below turns it into "3,8,12".
        for (int i = 0; i < userSectiosInfos.size(); i++) {
            fid += userSectiosInfos.get(i).getFid() + ",";
        }
        // The length check leaves an empty subscription list as an empty string instead of calling
        // substring with an end of -1.
        if (fid.length()>0) {
            fid = fid.substring(0, fid.length() - 1);
        }
        param.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        param.setSections(fid);
        param.setUserid(myApplication.mUserInfo.getUserid() + "");
        param.setRegion(Constants.REGION);

        Call<BaseResult> call = saveUserSectios.saveUserSectios(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // closes once saved: onDestroy cancels the calls still running
                finish();
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // The activity also closes when the save fails, so the outcome is not shown to the
                // user.
                finish();
            }
        });

    }

    private interface SaveUserSectios {
        @FormUrlEncoded
        @POST("interest/SaveUserSectios")
        Call<BaseResult> saveUserSectios(@FieldMap Map<String, Object> params);
    }

    /**
     * Left list of top-level sections, backed by mBBSList. It holds the activity weakly, and each
     * callback does nothing once the activity is gone.
     */
    private static class BBSAdapter extends RecyclerView.Adapter {
        private final int POSITION_ITEM = 0;
        private final int POSITION_FOOT = 1;

        private final WeakReference<ManagementActivity> mReference;
        private List<BBSListInfo> mList;
        private LayoutInflater mInflater;

        private BBSAdapter(ManagementActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().mBBSList;
            }
        }


        @Override
        public int getItemViewType(int position) {
            // The position one past the list is the footer slot, which exists only while
            // mBBSHaveMore is true.
            return position == mList.size() ? POSITION_FOOT : POSITION_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            final ManagementActivity activity = mReference.get();
            // A view holder is built only for item rows.
            if (activity != null && viewType == POSITION_ITEM) {
                View view = mInflater.inflate(R.layout.item_animation, parent, false);

                ItemViewHolder itemViewHolder = new ItemViewHolder(view);
                itemViewHolder.mLL = ((LinearLayout) view.findViewById(R.id.ll_animation));
                itemViewHolder.mName = ((TextView) view.findViewById(R.id.tv_animation));
                itemViewHolder.mIV = ((ImageView) view.findViewById(R.id.iv_animation));
                holder = itemViewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ManagementActivity activity = mReference.get();
            if (activity != null && holder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                itemViewHolder.mName.setText(mList.get(position).getName());
                // A selected row gets the marker image, red text and a white background. Binding
                // it also resets the subscription tab to grey with no indicator, so the tab and a
                // section are not both highlighted.
                if (mList.get(position).isSelect()) {
                    itemViewHolder.mIV.setImageResource(R.mipmap.biaos);
                    itemViewHolder.mName.setTextColor(Color.parseColor("#d1432b"));
                    itemViewHolder.mLL.setBackgroundColor(Color.parseColor("#ffffff"));
                    activity.iv_mine.setVisibility(View.GONE);
                    activity.tv_mine.setTextColor(Color.parseColor("#454545"));

                } else {
                    itemViewHolder.mIV.setImageResource(R.mipmap.kong);
                    itemViewHolder.mName.setTextColor(Color.parseColor("#454545"));

                }

                itemViewHolder.mLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing every flag first means exactly one section is selected after
                        // the tap.
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).setSelect(false);
                        }
                        activity.mineRecyclerView.setVisibility(View.GONE);
                        activity.subsectionRecyclerView.setVisibility(View.VISIBLE);
                        activity.iv_mine.setVisibility(View.GONE);
                        activity.tv_mine.setTextColor(Color.parseColor("#454545"));

                        // Copies the tapped section's subsections into the shared mBBSinfo in
                        // place, because MainAdapter holds this very list.
                        activity.mBBSinfo.clear();
                        activity.mBBSinfo.addAll(mList.get(position).getSubsectionlist());
                        activity.mSubsectionAdapter.notifyDataSetChanged();

                        mList.get(position).setSelect(true);
                        // Rebinds every row so the previous selection loses its highlight and the
                        // tapped row gains it.
                        notifyDataSetChanged();

                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Adds the footer slot only when the activity is still reachable and mBBSHaveMore is
            // set.
            return mReference.get() != null && mReference.get().mBBSHaveMore ? mList.size() + 1 : mList.size();
        }

        /**
         * Caches the row's views, which onCreateViewHolder fills after inflating.
         */
        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIV;
            private TextView mName;
            private LinearLayout mLL;

            private ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Middle list showing the tapped section's subsections, backed by mBBSinfo. Each row shows an
     * add control or a subscribed marker, depending on whether its fid is in userSectiosInfos.
     */
    private static class MainAdapter extends RecyclerView.Adapter {
        private final int POSITION_ITEM = 0;
        private final int POSITION_FOOT = 1;

        private final WeakReference<ManagementActivity> mReference;
        private List<BBSInfo> mList;
        private LayoutInflater mInflater;

        private MainAdapter(ManagementActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().mBBSinfo;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == mList.size() ? POSITION_FOOT : POSITION_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            final ManagementActivity activity = mReference.get();
            if (activity != null && viewType == POSITION_ITEM) {
                View view = mInflater.inflate(R.layout.item_man, parent, false);
                MainViewHolder itemViewHolder = new MainViewHolder(view);
                itemViewHolder.mAdd = ((LinearLayout) view.findViewById(R.id.icon_V));
                itemViewHolder.mName = ((TextView) view.findViewById(R.id.icon_tv));
                itemViewHolder.mIV = ((ImageView) view.findViewById(R.id.icon_iv));
                itemViewHolder.mOk = ((LinearLayout) view.findViewById(R.id.icon_A));
                holder = itemViewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ManagementActivity activity = mReference.get();
            if (activity != null && holder instanceof MainViewHolder) {
                final MainViewHolder itemViewHolder = (MainViewHolder) holder;

                // Glide loads the icon cropped to a circle, showing the forum image while loading
                // and on error.
                Glide.with(activity).load(mList.get(position).getPicpath()).placeholder(R.mipmap.forum).error(R.mipmap.forum).transform(new GlideCircleTransform(activity.mBaseActivity)).into(itemViewHolder.mIV);
                itemViewHolder.mName.setText(mList.get(position).getName());
                // not subscribed unless found below, also when nothing is subscribed
                itemViewHolder.mOk.setVisibility(View.GONE);
                itemViewHolder.mAdd.setVisibility(View.VISIBLE);
                // A linear scan by fid. With subscriptions whose fids are 2 and 5 and a row with
                // fid 5, index 0 misses and keeps the add control, then index 1 matches and shows
                // the marker.
                for (int i = 0; i < activity.userSectiosInfos.size(); i++) {
                    if (mList.get(position).getFid() == activity.userSectiosInfos.get(i).getFid()) {
                        itemViewHolder.mOk.setVisibility(View.VISIBLE);
                        itemViewHolder.mAdd.setVisibility(View.GONE);
                        // already subscribed; later entries must not reset the state
                        break;
                    } else {
                        itemViewHolder.mOk.setVisibility(View.GONE);
                        itemViewHolder.mAdd.setVisibility(View.VISIBLE);
                    }
                }
                // Appends a new entry copied from this row to the shared subscription list and
                // switches the row to the marker. Nothing reaches the server until the confirm
                // button is pressed. After this the add control is hidden, and any rebind hides it
                // again for a fid already in the list.
                itemViewHolder.mAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UserSectiosInfo userSectiosInfo = new UserSectiosInfo();
                        userSectiosInfo.setName(mList.get(position).getName());
                        userSectiosInfo.setPicpath(mList.get(position).getPicpath());
                        userSectiosInfo.setFid(mList.get(position).getFid());
                        activity.userSectiosInfos.add(userSectiosInfo);
                        itemViewHolder.mOk.setVisibility(View.VISIBLE);
                        itemViewHolder.mAdd.setVisibility(View.GONE);


                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the footer slot under the same condition as BBSAdapter.
            return mReference.get() != null && mReference.get().mBBSHaveMore ? mList.size() + 1 : mList.size();
        }

        private static class MainViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIV;
            private TextView mName;
            private LinearLayout mAdd, mOk;

            private MainViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Right list showing the current subscriptions, backed by the same list object as
     * userSectiosInfos. Each row has a delete control.
     */
    private static class AllAdapter extends RecyclerView.Adapter {
        private final int POSITION_ITEM = 0;
        private final int POSITION_FOOT = 1;

        private final WeakReference<ManagementActivity> mReference;
        private List<UserSectiosInfo> mList;
        private LayoutInflater mInflater;

        private AllAdapter(ManagementActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().userSectiosInfos;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == mList.size() ? POSITION_FOOT : POSITION_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            final ManagementActivity activity = mReference.get();
            if (activity != null && viewType == POSITION_ITEM) {
                View view = mInflater.inflate(R.layout.item_animations, parent, false);
                MainViewHolder itemViewHolder = new MainViewHolder(view);
                itemViewHolder.mDel = ((LinearLayout) view.findViewById(R.id.icon_G));
                itemViewHolder.mName = ((TextView) view.findViewById(R.id.icon_tv));
                itemViewHolder.mIV = ((ImageView) view.findViewById(R.id.icon_iv));
                holder = itemViewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ManagementActivity activity = mReference.get();
            if (activity != null && holder instanceof MainViewHolder) {
                final MainViewHolder itemViewHolder = (MainViewHolder) holder;

                // Uses the same circle-cropped Glide load with the forum placeholder as
                // MainAdapter.
                Glide.with(activity).load(mList.get(position).getPicpath()).placeholder(R.mipmap.forum).error(R.mipmap.forum).transform(new GlideCircleTransform(activity.mBaseActivity)).into(itemViewHolder.mIV);
                itemViewHolder.mName.setText(mList.get(position).getName());

                itemViewHolder.mDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mList is the same list as userSectiosInfos, so the object fetched here
                        // is the stored entry, and removing it deletes that entry. The full rebind
                        // then refreshes the positions that other rows' listeners captured.
                        activity.userSectiosInfos.remove(mList.get(position));
                        activity.allAdapter.notifyDataSetChanged();

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mReference.get() != null && mReference.get().mBBSHaveMore ? mList.size() + 1 : mList.size();
        }

        /**
         * Holds the icon, name and delete control of one subscription row.
         */
        private static class MainViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIV;
            private TextView mName;
            private LinearLayout mDel;

            private MainViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Builds a description that maps "NewsId" to this screen's name. It then starts a TAController
     * page record under the tag of the activity beneath this one, which myApplication supplies;
     * the cast requires that activity to be a BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String localClassName = this.getLocalClassName();
        String packageName = this.getPackageName();
        String name = localClassName+","+packageName;
        HashMap<String, String> desc = new HashMap<>();
        desc.put("NewsId", name);

        String pak =  ((BaseActivity)(myApplication).getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak,null,desc,null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record that onResume opened, so every period in the foreground is
        // bracketed by a start and a stop.
        TAController.pageStopRecord();
    }


    /**
     * Returns "<local class name>,<package name>", the same string that onResume stores under
     * "NewsId".
     */
    @Override
    public String getTAG() {
        String localClassName = this.getLocalClassName();
        String packageName = this.getPackageName();
        String name = localClassName+","+packageName;
        return name;
    }
}
