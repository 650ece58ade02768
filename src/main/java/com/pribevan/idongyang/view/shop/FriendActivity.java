/*
 * Shows a paged, pull-to-refresh list of the users tied to one activity id passed in the launching
 * Intent, filtered by a verification state chosen from a drop-down panel, and lets the user scan a
 * QR code to verify one. doActiveUserList posts the filter type and page to the server and, on
 * success, adds the returned users to userlists, which FriendAdapter reads directly because it
 * holds that same list object. The fields mPage, isLoading and mHaveMore are shared between the
 * scroll listener and the request callbacks: they let only one next-page request start at a time,
 * and they roll the page number back when a load fails. onActivityResult passes the scanned code
 * to doVerification, and onResume and onPause start and stop page statistics recording.
 */
package com.pribevan.idongyang.view.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Scan.MipcaActivityCapture;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.params.ActiveUserListParams;
import com.pribevan.idongyang.params.VerificationParam;
import com.pribevan.idongyang.result.ActiveUserListResult;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.model.Userlist;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.Divider;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

//我的好友

public class FriendActivity extends BaseActivity {
    private FrameLayout back;
    /**
     * choose opens the filter panel isok; choose1, choose2 and choose3 pick type 0, 1 and 2 and
     * close the panel again.
     */
    private RelativeLayout choose, choose1, choose2, choose3;
    private TextView mystate, tv_all, tv_yi, tv_wei,num;
    private LinearLayout isok, mWrite_off_scan;
    private RecyclerView mRecyclerView;
    private FriendAdapter mFriendAdapter;
    /**
     * The adapter's mList points at this same object, so it is cleared and filled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<Userlist> userlists;
    private int type = 0;// 类型0：全部，1：已核销 2：未核销
    private boolean isChoose = false;
    /**
     * The page the last load-more asked for; it starts at 1, is raised before a load-more request
     * and is lowered again when that request fails.
     */
    private int mPage = 1;
    /**
     * True from the moment a request is queued until its callback finishes; the scroll listener
     * checks it, so no second next-page request is queued meanwhile, while refreshes ignore it.
     */
    private boolean isLoading;
    private AnimPtrFrameLayout animPtrFrameLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Starts false, so nothing loads on scroll before the first successful response; it then
     * follows the server's havemore flag.
     */
    private boolean mHaveMore;
    /**
     * Both come from Intent extras: id is sent as the activity id in each list request, and title
     * replaces the header text.
     */
    private String id,title;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.myfriends);
        back = (FrameLayout) findViewById(R.id.friend_back);
        choose = (RelativeLayout) findViewById(R.id.choose_friends);
        choose1 = (RelativeLayout) findViewById(R.id.choose_friend1);
        choose2 = (RelativeLayout) findViewById(R.id.choose_friend2);
        choose3 = (RelativeLayout) findViewById(R.id.choose_friend3);
        isok = (LinearLayout) findViewById(R.id.isok);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_rv);
        mystate = (TextView) findViewById(R.id.quan);
        tv_all = (TextView) findViewById(R.id.quanb);
        tv_yi = (TextView) findViewById(R.id.yi);
        tv_wei = (TextView) findViewById(R.id.wei);
        num = (TextView) findViewById(R.id.num_title);
        animPtrFrameLayout = (AnimPtrFrameLayout) findViewById(R.id.ptr_fl);
        mWrite_off_scan = (LinearLayout) findViewById(R.id.write_off_scan);

    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        id=getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");
        // The header keeps its layout text unless a title extra was passed.
        if (title!=null){
            num.setText(title);
        }

        // The first load runs as a refresh, so it asks for page 1 with the default type 0 (all).
        doActiveUserList(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created before the adapter because FriendAdapter's constructor takes this list
        // reference.
        userlists = new ArrayList<>();
        layoutManager = new LinearLayoutManager(mBaseActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mFriendAdapter = new FriendAdapter(this);
        mRecyclerView.setAdapter(mFriendAdapter);
        mRecyclerView.addItemDecoration(new Divider(FriendActivity.this, 1));

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendActivity.this.finish();
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the panel; each of the three options below hides it again once a
                // filter is chosen.
                isok.setVisibility(View.VISIBLE);

            }
        });
        choose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option sets the type filter, resets the page to 1 and reloads as a refresh,
                // then colours its own label blue and the other two dark; for example, choosing
                // 已核销 sends type 1.
                mystate.setText("全部");
                type = 0;
                mPage = 1;
                doActiveUserList(true);
                tv_all.setTextColor(Color.parseColor("#639DDB"));
                tv_yi.setTextColor(Color.parseColor("#1f1f1f"));
                tv_wei.setTextColor(Color.parseColor("#1f1f1f"));
                isok.setVisibility(View.GONE);

            }
        });
        choose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mystate.setText("已核销");
                type = 1;
                mPage = 1;
                doActiveUserList(true);
                tv_all.setTextColor(Color.parseColor("#1f1f1f"));
                tv_yi.setTextColor(Color.parseColor("#639DDB"));
                tv_wei.setTextColor(Color.parseColor("#1f1f1f"));
                isok.setVisibility(View.GONE);

            }
        });
        choose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mystate.setText("未核销");
                type = 2;
                mPage = 1;
                doActiveUserList(true);
                tv_all.setTextColor(Color.parseColor("#1f1f1f"));
                tv_yi.setTextColor(Color.parseColor("#1f1f1f"));
                tv_wei.setTextColor(Color.parseColor("#639DDB"));
                isok.setVisibility(View.GONE);

            }
        });
        mWrite_off_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this , MipcaActivityCapture.class);
                // The request code 1003 is matched in onActivityResult to pick up the scanned
                // code.
                startActivityForResult(intent, 1003);
            }
        });
        animPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list is scrolled to the top and cannot be
                // pulled further down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Keeps the current type filter and asks for page 1; mPage itself goes back to 1
                // only once the response succeeds.
                doActiveUserList(true);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滚动到底部
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {

                    // Loads the next page only when the last item is visible, the user scrolls
                    // downward, the server reported more data and no request is in flight; for
                    // example, with 20 rows, last visible position 19 equals 20 - 1, so mPage goes
                    // from 1 to 2.
                    if (dy > 0) {
                        if (mHaveMore) {
                            if (!isLoading) {
                                // Raised before the request so the request names the page it
                                // wants; the failure paths undo this.
                                mPage++;
                                doActiveUserList(false);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取活动下的用户
     */
    public void doActiveUserList(final boolean refresh) {
        // Set before queuing so that scroll events during the call do not start another page.
        isLoading = true;
        //刷新布局
        mFriendAdapter.notifyDataSetChanged();

        // A Retrofit service is built on each call; the relative endpoint path comes from the
        // ActiveUserList interface.
        ActiveUserList activeUserList = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/")
                .create(ActiveUserList.class);
        ActiveUserListParams params = new ActiveUserListParams();
        params.setActiveid(id);
        // The user id and access token are read from the application's current user info, which
        // must already be filled in by a login.
        params.setMuserid(myApplication.mUserInfo.getUserid() + "");
        params.setRegion(Constants.REGION);
        params.setType(type + "");// 类型0：全部，1：已核销 2：未核销
        // A refresh always asks for page 1, whatever mPage holds; a load-more asks for mPage,
        // which the scroll listener has already raised.
        params.setPage((refresh ? 1 : mPage) + "");
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<ActiveUserListResult> call = activeUserList.GetActiveUserList(CommonUtils.getPostMap(params));

        call.enqueue(new retrofit2.Callback<ActiveUserListResult>() {
            @Override
            public void onResponse(Call<ActiveUserListResult> call, Response<ActiveUserListResult> response) {
                // The pull-to-refresh header is stopped on any HTTP response, before the body is
                // examined.
                animPtrFrameLayout.refreshComplete();
                // Retrofit gives a null body for unsuccessful HTTP statuses; ResultHandler
                // receives it as is and picks one of the three callbacks.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ActiveUserListResult>() {
                            @Override
                            public void onSuccess(ActiveUserListResult result) {

                                // A refresh replaces the rows: the page resets to 1 and the shared
                                // list is emptied in place before the new users are added.
                                if (refresh) {
                                    mPage = 1;
                                    userlists.clear();
                                    mFriendAdapter.notifyDataSetChanged();
                                }

                                // Rows are appended, so after a load-more, page 2's users follow
                                // page 1's.
                                userlists.addAll(result.getUserlist());

                                // A flag of 0 stops scroll loading and 1 allows it; any other
                                // value leaves mHaveMore as it was.
                                if (result.getHavemore() == 0) {
                                    mHaveMore = false;
                                }else if(result.getHavemore() == 1){
                                    mHaveMore = true;
                                }

                            }

                            @Override
                            public void onNetError() {
                                //异常
                                if (!refresh) {
                                    // Undoes the scroll listener's increment so the next scroll
                                    // asks for the same page again; for example, a failed page 3
                                    // request leaves mPage at 2.
                                    mPage--;
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                //错误信息
                                if (!refresh) {
                                    mPage--;
                                }
                            }
                        }
                );
                // Runs after whichever callback fired, so new rows are drawn and scroll loading
                // can resume.
                isLoading = false;
                mFriendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ActiveUserListResult> call, Throwable t) {
                //失败
                animPtrFrameLayout.refreshComplete();

                // A transport failure also rolls back a load-more page increment, just as the
                // error callbacks do.
                if (!refresh) {
                    mPage--;
                }
                isLoading = false;
                mFriendAdapter.notifyDataSetChanged();
                // Any exception thrown while logging is caught, so the toast below still shows.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(FriendActivity.this, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders userlists rows; it holds the activity through a WeakReference and checks that it is
     * still present before creating or binding rows.
     */
    private class FriendAdapter extends RecyclerView.Adapter {
        private WeakReference<FriendActivity> mFrience;
        private LayoutInflater inflater;
        private List<Userlist> mList;

        private FriendAdapter(FriendActivity activity) {
            mFrience = new WeakReference<FriendActivity>(activity);
            mList = new ArrayList<>();
            if (mFrience != null) {
                // Caches the activity's inflater and list, so the rows reflect userlists after
                // each notifyDataSetChanged.
                inflater = mFrience.get().getLayoutInflater();
                mList = mFrience.get().userlists;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            FriendActivity activity = mFrience.get();
            MainViewHolder holder = null;
            if (activity != null) {
                // Inflated without attaching, because RecyclerView adds the row itself; the child
                // views are looked up once here and kept in the holder.
                View view = inflater.inflate(R.layout.item_friends, parent, false);
                holder = new MainViewHolder(view);
                holder.mIv = (ImageView) view.findViewById(R.id.iv_image_friends);
                holder.mName = (TextView) view.findViewById(R.id.tv_name_friends);
                holder.mTime = (TextView) view.findViewById(R.id.tv_time_friends);
                holder.mOk = (TextView) view.findViewById(R.id.tv_ok_friends);

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            FriendActivity activity = mFrience.get();
            if (activity != null) {
                MainViewHolder viewHolder = (MainViewHolder) holder;
                viewHolder.mName.setText(mList.get(position).getNickname());
                viewHolder.mTime.setText(mList.get(position).getTime());

                //0：未核销   1：已核销 2：未核销
                if (mList.get(position).getState() == 0) {
                    // States 0 and 2 clear the label text and state 1 shows 已核销 in orange, so a
                    // recycled row does not keep the previous row's text for those states.
                    viewHolder.mOk.setText("");
                }
                if (mList.get(position).getState() == 1) {
                    viewHolder.mOk.setText("已核销");
                    viewHolder.mOk.setTextColor(Color.parseColor("#ffad8a"));
                }

                if (mList.get(position).getState() == 2) {
                    viewHolder.mOk.setText("");
                }
                // The default image is shown both while the avatar loads and when loading fails,
                // and it is cropped to fill the image view.
                Glide.with(activity)
                        .load(mList.get(position).getAvatarurl())
                        .placeholder(R.mipmap.list_small_pic_default)
                        .error(R.mipmap.list_small_pic_default)
                        .centerCrop()
                        .into(viewHolder.mIv);
            }

        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it changes as soon as userlists is cleared
            // or filled.
            return mList.size();
        }


        /**
         * The fields are filled in from onCreateViewHolder rather than from this constructor.
         */
        private class MainViewHolder extends RecyclerView.ViewHolder {
            private TextView mName;
            private TextView mTime;
            private TextView mOk;

            private ImageView mIv;

            public MainViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private interface ActiveUserList {
        /**
         * A form-encoded POST whose fields are the map built by CommonUtils.getPostMap from a
         * params object.
         */
        @FormUrlEncoded
        @POST("active/ActiveUserList")
        Call<ActiveUserListResult> GetActiveUserList(@FieldMap Map<String, Object> map);
    }

    /**
     * 扫码核销
     */
    private interface Verification {
        /**
         * Same form-encoded style as the list request; the server's reply is read only for its
         * message.
         */
        @FormUrlEncoded
        @POST("active/ActiveVerification")
        Call<BaseResult> verification(@FieldMap Map<String, Object> map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the scanner started with request code 1003 and a successful result; nothing
        // is sent when the deviceCode extra is absent.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            if (data.getStringExtra("deviceCode") != null) {
                doVerification(data.getStringExtra("deviceCode"));
            }
        }
    }

    /**
     * 扫码核销
     */
    private void doVerification(String qrcode) {
        // Sends the scanned code with the user id, region and access token; only success gives
        // feedback, as a toast with the server's message.
        Verification verification = CommonUtils.buildRetrofit("https://app.example:8080/zhebao/api/").create(Verification.class);
        VerificationParam param = new VerificationParam();
        param.setMuserid(MyApplication.mUserInfo.getUserid() + "");
        param.setRegion(Constants.REGION);
        param.setQrcode(qrcode);
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());

        Call<BaseResult> call = verification.verification(CommonUtils.getPostMap(param));

        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {

                                Toast.makeText(FriendActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNetError() {
                                //异常
                            }

                            @Override
                            public void onError(int code, String message) {
                                //错误信息
                            }
                        }
                );

            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                //失败
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A transport failure is logged and reported with a generic toast; the list is not
                // reloaded.
                Toast.makeText(FriendActivity.this.mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 页面统计：动态设置类名页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is "localClassName,packageName", the same string that getTAG returns.
        String name = getLocalClassName() + ","+getPackageName();
        HashMap<String,String> pageInfo = new HashMap<>();
        pageInfo.put("NewsId",name);
        // The page is recorded against the TAG of the activity the application reports below this
        // one; the cast requires that activity to be a BaseActivity.
        String pak = ((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak,null,pageInfo,null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the record started in onResume, so each visible period of the page is bracketed.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // Other pages can read this value as their referrer when this activity sits below them.
        return getLocalClassName() + "," + getPackageName();
    }
}
