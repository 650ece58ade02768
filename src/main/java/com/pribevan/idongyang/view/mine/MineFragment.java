/*
 * Shows a profile page. When a user is signed in it shows their name, avatar and collection,
 * comment and post counts, plus links to related screens; otherwise it shows placeholders and a
 * login prompt. initData picks between the two states using the base activity's login check, and
 * in the signed-in state it sends an async count request whose callback fills the three count
 * labels. Three separate Retrofit requests go through ResultHandler and change views only from
 * their callbacks: the counts, a version check that sets new_version and DownUrl for the settings
 * screen, and an activity-management count that shows or hides the management row. The user id and
 * token come from the shared user record in MyApplication, which is cleared on logout or on error
 * code 11, after which initData redraws the page.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.GetCountParam;
import com.pribevan.idongyang.params.ManageActiveCountParams;
import com.pribevan.idongyang.params.VersionParam;
import com.pribevan.idongyang.result.GetCountResult;
import com.pribevan.idongyang.result.ManageActiveCountResult;
import com.pribevan.idongyang.result.VersionResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 个人中心页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mMine_collection_lay;
    private LinearLayout mMine_comment_lay;//评论
    private LinearLayout mMine_release_lay;//发布
    private LinearLayout mMine_set_lay;//设置
    private LinearLayout mMine_hd_lay;//我的活动
    private LinearLayout mMine_myhd_lay;//活动管理

    private ImageView mMine_head_pic;//头像
    private TextView mMine_username;//用户名
    private TextView mLogin_btn;//立即登陆
    private TextView mCheck_info;//查看个人信息
    private TextView mMine_collection_tv;//我的收藏
    private TextView mMine_comment_tv;//我的评论
    private TextView mMine_release_tv;//我的发布
    private TextView login_out_btn;
    /**
     * Set only by the version callback, so it stays false until that response arrives; opening
     * settings before then passes false.
     */
    private boolean new_version = false;
    /**
     * Download link from the version response, or empty when the response has no version object or
     * no URL; passed to settings as the DOWNURL extra.
     */
    private String DownUrl = "";
    private TextView version_pic;
    private TextView version_new_tv;
    /**
     * Inflates the layout and stores every view that listeners and callbacks use later; the other
     * methods use these fields without null checks, so they assume this has already run.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);

        mMine_collection_lay = (LinearLayout) view.findViewById(R.id.mine_collection_lay);
        mMine_comment_lay = (LinearLayout) view.findViewById(R.id.mine_comment_lay);
        mMine_release_lay = (LinearLayout) view.findViewById(R.id.mine_release_lay);
        mMine_set_lay = (LinearLayout) view.findViewById(R.id.mine_set_lay);
        mMine_hd_lay = (LinearLayout) view.findViewById(R.id.mine_release_hd);
        mMine_myhd_lay = (LinearLayout)view.findViewById(R.id.mine_release_gl);

        mMine_head_pic = (ImageView) view.findViewById(R.id.mine_head_pic);
        mMine_username = (TextView) view.findViewById(R.id.mine_username);
        mLogin_btn = (TextView) view.findViewById(R.id.login_btn);
        mCheck_info = (TextView) view.findViewById(R.id.check_info_tv);
        mMine_collection_tv = (TextView) view.findViewById(R.id.mine_colletion_tv);
        mMine_comment_tv = (TextView) view.findViewById(R.id.mine_comment_tv);
        mMine_release_tv = (TextView) view.findViewById(R.id.mine_release_tv);
        login_out_btn = (TextView)view.findViewById(R.id.login_out_btn);
        version_pic = (TextView)view.findViewById(R.id.version_pic);
        version_new_tv = (TextView)view.findViewById(R.id.version_new_tv);
        return view;
    }

    @Override
    protected void getIntentData() {

    }

    /**
     * Starts the version check, draws the current login state, and asks for the management count
     * only when the stored user id is positive.
     */
    @Override
    protected void initViews(View view) {
        doVersion();
        initData();
        if(MyApplication.mUserInfo.getUserid() > 0) {
            doManageActiveCount();
        }
    }

    /**
     * A fragment switched with show/hide gets no onResume when it reappears, so the page is
     * redrawn here whenever it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume so a login or logout done in another screen shows up on return;
        // the management count is fetched again under the same positive-id rule as in initViews.
        initData();
        if(MyApplication.mUserInfo.getUserid() > 0) {
            doManageActiveCount();
        }
        //数据统计
        TAController.moduleStartRecord("我的");

    }

    @Override
    public void onPause() {
        // Ends the statistics record started in onResume, so every start has a matching stop.
        super.onPause();

        //数据统计
        TAController.moduleStopRecord();

    }

    /**
     * Makes this fragment the one click handler for all ten clickable views; onClick tells them
     * apart by view id.
     */
    @Override
    protected void addListeners() {
        mMine_collection_lay.setOnClickListener(this);
        mMine_comment_lay.setOnClickListener(this);
        mMine_release_lay.setOnClickListener(this);
        mMine_set_lay.setOnClickListener(this);
        mMine_hd_lay.setOnClickListener(this);
        mLogin_btn.setOnClickListener(this);
        mCheck_info.setOnClickListener(this);
        mMine_head_pic.setOnClickListener(this);
        login_out_btn.setOnClickListener(this);
        mMine_myhd_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Six of the ten cases check the login state first and open LoginActivity instead when no
        // user is signed in; the login, personal-info, settings and logout entries skip that
        // check.
        switch (v.getId()) {
            case R.id.mine_head_pic://头像
                if (mBaseActivity.checkLogin()) {
                    Intent intent = new Intent(getActivity(), PersonalIfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.login_btn://立即登陆
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.check_info_tv://查看个人信息
                // No login check here, because initData only makes this text visible in its
                // signed-in branch.
                Intent personalInfoIntent = new Intent(getActivity(), PersonalIfoActivity.class);
                startActivity(personalInfoIntent);
                break;
            case R.id.mine_collection_lay://我的收藏

                if (mBaseActivity.checkLogin()) {
                    Intent collectionIntent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(collectionIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }

                break;
            case R.id.mine_comment_lay://我的评论
                if (mBaseActivity.checkLogin()) {
                    Intent commentIntent = new Intent(getActivity(), MineCommentActivity.class);
                    startActivity(commentIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_release_lay://我的发布
                if (mBaseActivity.checkLogin()) {
                    Intent releaseIntent = new Intent(getActivity(), MineReleaseActivity.class);
                    startActivity(releaseIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_release_hd://我的活动
                if (mBaseActivity.checkLogin()) {
                    Intent myActivityIntent = new Intent(getActivity(), MyActivity.class);
                    startActivity(myActivityIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_release_gl://活动管理
                if (mBaseActivity.checkLogin()){
                    Intent managementIntent = new Intent(getActivity(), MyManagementActivity.class);
                    startActivity(managementIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_set_lay://设置
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                // Passes on the version result held in new_version and DownUrl; both keep their
                // defaults, false and empty, if the version request has not answered yet.
                settingIntent.putExtra("NEW_VERSION",new_version);
                settingIntent.putExtra("DOWNURL",DownUrl);
                startActivity(settingIntent);
                break;
            case R.id.login_out_btn://退出登录
                // The stored user is cleared and the exit tag set before initData runs, so the
                // redraw reads the cleared record.
                MyApplication.mUserInfo.delUserInfo();
                MyApplication.getInstance().setExitLoginTag();
                initData();
                break;
        }
    }

    /**
     * Retrofit service for the user's counts: a form-encoded POST whose fields come from the map
     * built from GetCountParam.
     */
    private interface GetCountInfo {
        @FormUrlEncoded
        @POST("user/GetCount")
        Call<GetCountResult> getCountInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * Sends the user id and access token; the id becomes a string by joining it to an empty
     * string, so 42 is sent as "42".
     */
    private void doGetCount() {
        GetCountInfo getCountInfo = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(GetCountInfo.class);

        GetCountParam param = new GetCountParam();
        param.setUserid("" + MyApplication.mUserInfo.getUserid());
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());

        Call<GetCountResult> call = getCountInfo.getCountInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<GetCountResult>() {
            @Override
            public void onResponse(Call<GetCountResult> call, Response<GetCountResult> response) {
                // Only the success callback changes the labels, so on a network error they keep
                // whatever they showed before.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetCountResult>() {
                    @Override
                    public void onSuccess(GetCountResult result) {
                        // Switches the three labels from the color set in initData's signed-out
                        // branch to the count color before writing the numbers.
                        mMine_release_tv.setTextColor(Color.parseColor("#ff9d74"));
                        mMine_collection_tv.setTextColor(Color.parseColor("#ff9d74"));
                        mMine_comment_tv.setTextColor(Color.parseColor("#ff9d74"));
                        mMine_collection_tv.setText("" + result.getCollectcount());
                        mMine_comment_tv.setText("" + result.getCommentcount());
                        mMine_release_tv.setText("" + result.getPostcount());
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Runs the same teardown as the logout button, then redraws from the
                        // cleared record; any other error code leaves the page as it is.
                        if(code == 11){//未登出，需要强制登出
                            MyApplication.getInstance().setExitLoginTag();
                            MyApplication.mUserInfo.delUserInfo();
                            initData();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetCountResult> call, Throwable t) {
                // The log call is wrapped so that an exception from it cannot stop the toast below
                // from showing.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * In the signed-in branch it sets the name and loads a circular avatar with Glide, using the
     * default picture as both placeholder and error image, shows the logout button, and asks for
     * counts. In the signed-out branch it resets everything to placeholders. The management row is
     * only hidden here; showing it is left to doManageActiveCount.
     */
    public void initData() {
        if (mBaseActivity.checkLogin()) {
            mMine_username.setVisibility(View.VISIBLE);
            mMine_username.setText(MyApplication.mUserInfo.getNickname());
            Glide.with(mBaseActivity).load(MyApplication.mUserInfo.getAvatarurl())
                    .fitCenter()
                    .transform(new GlideCircleTransform(mBaseActivity))
                    .placeholder(R.mipmap.mine_nolo_pic)
                    .error(R.mipmap.mine_nolo_pic)
                    .into(mMine_head_pic);
            mLogin_btn.setVisibility(View.GONE);
            mCheck_info.setVisibility(View.VISIBLE);
            login_out_btn.setVisibility(View.VISIBLE);
            // Passing checkLogin is not enough to start the request: a stored id of zero or less
            // skips it, and the labels keep their current text.
            if (MyApplication.mUserInfo.getUserid() > 0)
                doGetCount();
        } else {
            mMine_username.setVisibility(View.INVISIBLE);
            mMine_head_pic.setImageResource(R.mipmap.mine_nolo_pic);
            mLogin_btn.setVisibility(View.VISIBLE);
            mCheck_info.setVisibility(View.GONE);

            // Colors and texts are reset here because the labels may still show counts from an
            // earlier signed-in state.
            mMine_release_tv.setTextColor(Color.parseColor("#dbdfe1"));
            mMine_collection_tv.setTextColor(Color.parseColor("#dbdfe1"));
            mMine_comment_tv.setTextColor(Color.parseColor("#dbdfe1"));

            mMine_collection_tv.setText("请先登录");
            mMine_comment_tv.setText("请先登录");
            mMine_release_tv.setText("请先登录");
            login_out_btn.setVisibility(View.GONE);
            mMine_myhd_lay.setVisibility(View.GONE);
        }
    }
    private interface GetVersion{
        @FormUrlEncoded
        @POST("common/Version")
        Call<VersionResult> getVersion(@FieldMap Map<String, Object> params);
    }
    /**
     * Asks for the latest version with device type "1" and the region constant; the request sends
     * no user data, so it works whether or not anyone is signed in.
     */
    private void doVersion(){
        GetVersion version = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(GetVersion.class);
        VersionParam param = new VersionParam();
        param.setDevicetype("1");
        param.setRegion(Constants.REGION);
        Call<VersionResult> call = version.getVersion(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<VersionResult>() {
            @Override
            public void onResponse(Call<VersionResult> call, Response<VersionResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), false, new ResultHandler.OnHandleListener<VersionResult>() {
                    @Override
                    public void onSuccess(VersionResult result) {
                        // A missing version object counts as no update, which hides both markers
                        // and clears new_version.
                        if( result.getVersion() != null && checkVersion(result.getVersion().getVersion_code())){
                            version_pic.setVisibility(View.VISIBLE);
                            version_new_tv.setVisibility(View.VISIBLE);
                            new_version = true;
                        }else{
                            version_pic.setVisibility(View.GONE);
                            version_new_tv.setVisibility(View.GONE);
                            new_version = false;
                        }
                        if(result.getVersion() != null && result.getVersion().getDownloadurl() != null){
                            DownUrl = result.getVersion().getDownloadurl();
                        }else{
                            DownUrl = "";
                        }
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
            public void onFailure(Call<VersionResult> call, Throwable t) {
                try {
                    Log.e("net",t.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Compares the installed versionName with the server version part by part, split on dots and
     * read as integers, and returns true only when the server version is newer.
     */
    private boolean checkVersion(String version){
        try {
            PackageManager manager = mBaseActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mBaseActivity.getPackageName(), 0);
            String localVersion = info.versionName;
            String[] olds = localVersion.split("\\.");
            String[] news = version.split("\\.");
            // Example with installed "1.2.3": server "1.3" gives part 0 equal and part 1 3 > 2, so
            // true. Server "1.10" vs installed "1.9" gives 10 > 9, so true, because the parts are
            // compared as numbers, not text. Server "1.2" gives equal parts and then 2 > 3 is
            // false, so a shorter matching version is not newer.
            for(int i = 0; i < news.length; i++){
                if(olds.length > i){
                    if(Integer.parseInt(news[i]) > Integer.parseInt(olds[i])){
                        return true;
                    }else if(Integer.parseInt(news[i]) < Integer.parseInt(olds[i])){
                        return false;
                    }
                }
            }

            return (news.length > olds.length);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Retrofit service that returns how many activities the signed-in user manages in the region.
     */
    private interface ManageActiveCount {
        @FormUrlEncoded
        @POST("active/ManageActiveCount")
        Call<ManageActiveCountResult> getManageActiveCount(@FieldMap Map<String, Object> params);
    }

    /**
     * Sends the region, user id and access token; the result only ever sets the visibility of the
     * management row, which initData's signed-in branch never shows itself.
     */
    private void doManageActiveCount() {
        ManageActiveCount manageActiveCount = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(ManageActiveCount.class);
        ManageActiveCountParams params = new ManageActiveCountParams();
        params.setRegion(Constants.REGION);
        params.setUserid(""+ MyApplication.mUserInfo.getUserid());
        params.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<ManageActiveCountResult> call = manageActiveCount.getManageActiveCount(CommonUtils.getPostMap(params));
        call.enqueue(new Callback<ManageActiveCountResult>() {
            @Override
            public void onResponse(Call<ManageActiveCountResult> call, Response<ManageActiveCountResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<ManageActiveCountResult>() {
                    @Override
                    public void onSuccess(ManageActiveCountResult result) {
                       // A null result leaves the row's visibility unchanged; a count of zero
                       // hides the row and any positive count shows it.
                       if(result != null){
                           if(result.getCount() > 0) {
                               mMine_myhd_lay.setVisibility(View.VISIBLE);
                           } else {
                               mMine_myhd_lay.setVisibility(View.GONE);
                           }
                       }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            // A transport failure leaves the row's visibility as it was and, unlike the other two
            // requests, shows no toast.
            @Override
            public void onFailure(Call<ManageActiveCountResult> call, Throwable t) {

            }
        });
    }
}
