/*
 * Runs a splash screen that fetches cover images for a pager, shows a seconds countdown, and then
 * leaves once, by auto-login or straight to MainActivity. onCreate starts a one-shot location fix
 * whose coordinates go into Constants. Each onResume requests the cover list; on success it starts
 * a Handler countdown, and on network failure a two-second MyTask is used instead. The countdown's
 * end, the skip label, dragging past the last page and MyTask all end in jump(). The isJump flag
 * makes only the first of these leave the screen.
 */
package com.pribevan.idongyang.view.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.AutoLoginParam;
import com.pribevan.idongyang.params.AutoPicParam;
import com.pribevan.idongyang.result.AutoPicResult;
import com.pribevan.idongyang.result.LoginResult;
import com.pribevan.idongyang.utils.BaiduMapLoc;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.IndicateImageUtil;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.mine.PersonalIfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**自动登录
 */
public class AutoLoginActivity extends BaseActivity {

    /**
     * Not read or written anywhere in this class.
     */
    private int currenIndex;
    private IndicateImageUtil imageUtil;
    /**
     * Previous ViewPager scroll state, compared with the new one so that a drag that ends in idle
     * can be detected.
     */
    private int prestate;
    private Animation animation;
    private TextView time;
    /**
     * Seconds still shown in the countdown; getPic sets it to the server's time, or to 5, before
     * each countdown starts.
     */
    private int count;
    private BaiduMapLoc mBaiduMapLoc;
    /**
     * Page index last reported by onPageScrolled, used to tell whether a finished drag happened on
     * the last page.
     */
    private int curstate;
    private TextView skipTv;
    private LinearLayout pointlayout;
    private ViewPager mViewPager;
    private ImageView imageView;
    AutoLoginActivity.MyAdapter myAdapter=new MyAdapter();
    List<String> picUrlList=new ArrayList<>();
    /**
     * Created with the activity; onFailure rebuilds it after MyTask.stop() has cleared it, because
     * one AsyncTask instance can execute only once.
     */
    MyTask myTask=new MyTask();
    /**
     * Set by the first jump() call and never reset, so later triggers do nothing.
     */
    private boolean isJump=false;//判断是否跳转主界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.autolayout);
        //自动登录时的定位
        mBaiduMapLoc = new BaiduMapLoc(this);
        mBaiduMapLoc.initLocSet();
        // Location is started only when GPS is reported available; otherwise Constants.sLat and
        // sLng are left as they were.
        if(mBaseActivity.isGpsAvailable()) {
            mBaiduMapLoc.startLoc();//开始定位
        }

        mBaiduMapLoc.setmLocListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The first non-null fix is copied into the static Constants fields and stops
                // updates, so only one fix is taken per launch.
                if(bdLocation != null) {
                    Constants.sLat = bdLocation.getLatitude();
                    Constants.sLng = bdLocation.getLongitude();
                    //定位一次就可以结束定位了
                    mBaiduMapLoc.stopLoc();//结束定位
                }
            }
        });

        findView();//查找view
        addListener();//监听

    }

    @Override
    public String getTAG() {
        // Returns null rather than a tag string.
        return null;
    }
   /**自动登录页需要请求获取封面图片
    */
    private interface AutoPicInfo{
        @FormUrlEncoded
        @POST("common/GetCover")
        Call<AutoPicResult> autoPicInfo(@FieldMap Map<String, Object> map);
    }

    /**
     * Drives the countdown on the thread that created the activity. Message 0 ticks once a second
     * until count reaches 0; then message 1 follows one second later and calls jump(). With count
     * 5, the text shows 4, 3, 2, 1, 0 at seconds 1 to 5, and jump() runs at second 6.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                countDown();
                if(count!=0){
                    handler.sendEmptyMessageDelayed(0,1000);
                }else {
                    handler.sendEmptyMessageDelayed(1,1000);
                }
            }else if(msg.what==1) {
                // The skip button or a swipe may already have left the screen, so the delayed jump
                // is skipped then.
                if (!isJump){
                    jump();
                }
            }
        }
    };
    //自动登录接口
    private interface AutoLogin{
        @FormUrlEncoded
        @POST("user/AutoLogin")
        Call<LoginResult> autoLogin(@FieldMap Map<String, Object> map);
    }

    private void countDown() {
        count--;
        // Shows the new value and restarts the loaded text animation, so every tick animates even
        // if the last one has not finished.
        time.setText(count + "");
        animation.reset();
        time.startAnimation(animation);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen requests the
        // covers again and restarts the countdown if they arrive.
        getPic();
    }

    private void addListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                curstate=position;
            }

            @Override
            public void onPageSelected(int position) {
                imageUtil.onPagerSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // In ViewPager, state 0 is idle and 1 is dragging. Releasing a drag while on the
                // last page leaves the screen; with three images that is page index 2.
                if (state == 0&&prestate == 1 && curstate==picUrlList.size() - 1) {
                    jump();
                }
                prestate = state;
            }
        });

        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump();
            }
        });
    }

    //离开启动页: 已登录的用户先自动登录, 否则进入主界面; 只跳转一次
    private void jump() {
        if (isJump) {
            return;
        }
        isJump = true;
        // A non-zero stored user id means a saved login exists, so the token is checked with the
        // server before the main screen opens. With id 0, the logged-out tag is set and
        // MainActivity opens directly.
        if (myApplication.mUserInfo.getUserid() != 0) {//用户已登录
            loginInfo();
        }else {
            Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
            startActivity(intent);
            myApplication.setExitLoginTag();//退出登录
            finish();
        }
    }

    private void findView() {
        skipTv= (TextView) findViewById(R.id.skip);
        pointlayout= (LinearLayout) findViewById(R.id.point);
        mViewPager= (ViewPager) findViewById(R.id.auto_viewpager);
        imageView= (ImageView) findViewById(R.id.auto_imageview);
        time= (TextView) findViewById(R.id.textView);
        // Loaded once here and reused by countDown() for every tick.
        animation= AnimationUtils.loadAnimation(this, R.anim.animation_text);
    }
    //自动登录请求,通过token获取账号信息
    private void loginInfo() {
        Retrofit loginRf=CommonUtils.buildRetrofit("https://app.backend.example:8080/service/api/");
        AutoLogin autoLogining=loginRf.create(AutoLogin.class);
        AutoLoginParam autoLoginParam=new AutoLoginParam();
        autoLoginParam.setRegion(myApplication.mUserInfo.getRegion());//当前登录的城市
        autoLoginParam.setAccesstoken(myApplication.mUserInfo.getAccesstoken());
        String tempUserId=myApplication.mUserInfo.getUserid()+"";
        // Sends the user id only when it is not 0. Coming from jump(), it is always non-zero.
        if(tempUserId != null && !tempUserId.equals("0")) {
            autoLoginParam.setUserid(myApplication.mUserInfo.getUserid() + "");
        }
        Call<LoginResult> call=autoLogining.autoLogin(CommonUtils.getPostMap(autoLoginParam));
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                ResultHandler.Handle(AutoLoginActivity.this, response.body(), new ResultHandler.OnHandleListener<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // Copies the server's user record into the shared application user info.
                        // The avatar URL keeps its stored value.
                        myApplication.mUserInfo.setAvatarurl(myApplication.mUserInfo.getAvatarurl());
                        myApplication.mUserInfo.setUserid(result.getUserInfo().getUserid());
                        myApplication.mUserInfo.setPhone(result.getUserInfo().getPhone());
                        myApplication.mUserInfo.setNickname(result.getUserInfo().getNickname());
                        myApplication.mUserInfo.setAccesstoken(result.getUserInfo().getAccesstoken());
                        myApplication.mUserInfo.setTokentime(result.getUserInfo().getTokentime());
                        myApplication.mUserInfo.setRegion(result.getUserInfo().getRegion());
                        myApplication.mUserInfo.setWx_openid(result.getUserInfo().getWx_openid());
                        myApplication.mUserInfo.setSina_openid(result.getUserInfo().getSina_openid());
                        myApplication.mUserInfo.setQq_openid(result.getUserInfo().getQq_openid());
                        myApplication.mUserInfo.setAddtime(result.getUserInfo().getAddtime());
                        myApplication.mUserInfo.setAccount(result.getUserInfo().getAccount());
                        myApplication.mUserInfo.setEmail(result.getUserInfo().getEmail());
                        myApplication.mUserInfo.setUid(result.getUserInfo().getUid());
                        // A positive uid goes straight to MainActivity. Otherwise, an account with
                        // no phone number is sent to PersonalIfoActivity, and one with a phone
                        // goes to MainActivity. Every path sets the auto-login tag.
                        if (result.getUserInfo().getUid() > 0)
                        {
                            Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }else
                        {
                            boolean flag = TextUtils.isEmpty(myApplication.mUserInfo.getPhone());
                            if (flag)
                            {
                                startActivity(new Intent(getApplicationContext(), PersonalIfoActivity.class));
                            }else
                            {
                                Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                        myApplication.setAutoLoginTag();
                        finish();
                    }

                    @Override
                    public void onNetError() {//服务器出错时保留登录人信息, 进入主界面
                        Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Code 11 clears the saved user and sets the logged-out tag. Any other
                        // error code is handled like a server error, so the saved login is kept.
                        if(code==11){//需要重新登录
                            myApplication.mUserInfo.delUserInfo();//删除登录人信息
                            Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            myApplication.setExitLoginTag();//退出登录
                            finish();
                        }else {
                            onNetError();
                        }
                    }
                });

            }
            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // A failed request, unlike a server error reply, deletes the saved user and opens
                // the main screen logged out, then shows a toast.
                myApplication.mUserInfo.delUserInfo();//删除登录人信息
                Intent intent = new Intent(AutoLoginActivity.this, MainActivity.class);
                startActivity(intent);
                myApplication.setExitLoginTag();//退出登录
                finish();
                Toast.makeText(AutoLoginActivity.this,"网络连接失败，请稍后再试",Toast.LENGTH_SHORT).show();
                // Wrapped so that any exception thrown while logging the failure message does not
                // escape the callback.
                try {
                    Log.e("net",t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    //获取图片地址
    private void getPic() {
        Retrofit picRf=CommonUtils.buildRetrofit("https://app.backend.example:8080/service/api/");
        AutoPicInfo autoPicInfo=picRf.create(AutoPicInfo.class);
        AutoPicParam autoPicParam=new AutoPicParam();
        autoPicParam.setRegion(Constants.REGION);
        Call<AutoPicResult> call=autoPicInfo.autoPicInfo(CommonUtils.getPostMap(autoPicParam));
        call.enqueue(new Callback<AutoPicResult>() {
            @Override
            public void onResponse(Call<AutoPicResult> call, Response<AutoPicResult> response) {

                ResultHandler.Handle(AutoLoginActivity.this, response.body(), new ResultHandler.OnHandleListener<AutoPicResult>() {
                    @Override
                    public void onSuccess(AutoPicResult result) {
                        // Drops any countdown left from an earlier resume before starting the new
                        // one, so only one chain of ticks runs.
                        handler.removeCallbacksAndMessages(null);//每次只留一个倒计时, 重新开始
                        picUrlList.clear();
                        if (result.getPicurl() != null) {
                            picUrlList.addAll(result.getPicurl());
                            if(picUrlList.size() >=1) {
                                // A time of 0 from the server becomes a 5-second countdown; any
                                // other value is used as it is.
                                if (result.getTime()==0){//如果时间为0的话默认按5秒处理
                                    count = 5;
                                }else{
                                    count = result.getTime();
                                }
                                handler.sendEmptyMessageDelayed(0, 1000);
                                // The page-indicator dots are built only when at least one URL
                                // came back, one dot per image.
                                imageUtil=new IndicateImageUtil(AutoLoginActivity.this,mViewPager,pointlayout);
                                imageUtil.initPointView(10, picUrlList.size(), R.mipmap.bus_point_select_icon, R.mipmap.bus_point_nomal_icon);
                            }
                            // An empty list and a null list both fall back to a 5-second
                            // countdown.
                            if (picUrlList.size()==0){
                                count = 5;
                                handler.sendEmptyMessageDelayed(0, 1000);
                            }
                        } else {
                            count = 5;
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        // Attached after the list is filled, so the pager's first count and pages
                        // already use the new URLs.
                        mViewPager.setAdapter(myAdapter);
                    }
                    // Neither error callback starts a countdown or a MyTask, so in those cases the
                    // screen stays until the user skips or swipes.
                    @Override
                    public void onNetError() {
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            @Override
            public void onFailure(Call<AutoPicResult> call, Throwable t) {
                // Shows the bundled cover and leaves after the two-second MyTask.
                imageView.setImageResource(R.mipmap.auto_icon);
                if (myTask == null) {
                    myTask = new MyTask();
                }
                // Only a PENDING task is started, since executing one AsyncTask twice throws. A
                // task that is already running is left alone, so repeated failures give only one
                // delayed jump.
                if (myTask.getStatus() == AsyncTask.Status.PENDING) {//正在等待的任务不再执行一次
                    myTask.execute();
                }
                try {
                    Log.e("net",t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Waits two seconds off the main thread, then calls jump() on the main thread.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clears the activity's myTask field, so a later request failure builds and runs a
            // fresh task.
            stop();
            jump();
        }
        private void stop(){
            if (myTask != null) {
                myTask.cancel(true);
                myTask = null;
            }
        }
    }

    private class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Returns 1 when listNull(picUrlList) is true or there is exactly one URL, otherwise
            // the URL count. Three URLs give three pages.
            return listNull(picUrlList) || picUrlList.size() ==1 ?1: picUrlList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-pager ImageView sized from the pager's current width and
            // height and stretched with FIT_XY.
            ImageView imageView=new ImageView(AutoLoginActivity.this);
            ViewPager.LayoutParams lp=new ViewPager.LayoutParams();
            lp.width=mViewPager.getWidth();
            lp.height=mViewPager.getHeight();
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // With URLs, Glide loads the URL at this position and shows the launcher icon if
            // loading fails; with no URLs, the launcher icon is shown directly.
            if (picUrlList.size()>0) {
                Glide.with(mBaseActivity).load(picUrlList.get(position)).error(R.mipmap.ic_launcher).into   (imageView);
            }else {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
            container.addView(imageView);
            return imageView;
        }
    }
}
