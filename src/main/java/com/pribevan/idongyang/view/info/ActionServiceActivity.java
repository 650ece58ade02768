/*
 * Shows a contestant's detail page. The contestant id arrives as the "myId" intent extra, and
 * requestOnCreate sends it in a form-encoded Retrofit POST. The HTML returned in the result's
 * detail field is rendered in the WebView. findViews binds the views that the asynchronous
 * callback later writes into. onResume and onPause bracket the visible period with TAController
 * page recording.
 */
package com.pribevan.idongyang.view.info;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.params.GetContestantDetailParams;
import com.pribevan.idongyang.result.GetContestantDetailResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ActionServiceActivity extends BaseActivity {

    /**
     * Contestant id read from the launching intent in getIntentData and sent as the contestantid
     * parameter of the request.
     */
    private String id;

    ImageView mBackIV;
    TextView mTitle;

    ImageView mClose;

    ProgressBar mProgress;

    WebView webView;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.service_layout);
        this.mBackIV = (ImageView) findViewById(R.id.back_iv);
        this.mTitle = (TextView) findViewById(R.id.title_tv);
        this.mClose = (ImageView) findViewById(R.id.close_iv);
        this.mProgress = (ProgressBar) findViewById(R.id.progress);
        this.webView = (WebView) findViewById(R.id.wv);
        // The close icon is hidden on this screen, so the back icon, which finishes the activity,
        // is the only way out from the title bar.
        this.mClose.setVisibility(View.GONE);
    }

    @Override
    public String getTAG() {
        // The tag is the local class name and the package joined by a comma, e.g.
        // "view.info.ActionServiceActivity,com.pribevan.idongyang". onResume builds the same
        // string.
        String className = getLocalClassName();
        String packName = getPackageName();
        String tag = className + "," + packName;
        return tag;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        id = getIntent().getStringExtra("myId");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // The detail request is sent once, when the activity is created.
        doContestantDetail();
    }

    /**
     * 参赛者详情
     */

    private interface ContestantDetail {
        @FormUrlEncoded
        @POST("vote/GetContestantDetail")
        Call<GetContestantDetailResult> GetContestantDetail(@FieldMap Map<String, Object> params);
    }

    /**
     * 参赛者详情
     */

    public void doContestantDetail() {

        // A new Retrofit client is built on every call, and the relative path in ContestantDetail
        // is resolved against this base URL.
        ContestantDetail contestantDetail = CommonUtils.buildRetrofit("https://app.example:8080/api/").create(ContestantDetail.class);

        GetContestantDetailParams parms = new GetContestantDetailParams();

        parms.setContestantid(id);

        // getPostMap turns the params object into the form field map. On Android, Retrofit's
        // enqueue runs the request off the main thread and delivers the callbacks back on it, so
        // onSuccess may touch the WebView directly.
        Call<GetContestantDetailResult> call = contestantDetail.GetContestantDetail(CommonUtils.getPostMap(parms));
        call.enqueue(new retrofit2.Callback<GetContestantDetailResult>() {
            @Override
            public void onResponse(Call<GetContestantDetailResult> call, Response<GetContestantDetailResult> response) {
                ResultHandler.Handle(getApplicationContext(), response.body(), new ResultHandler.OnHandleListener<GetContestantDetailResult>() {
                    @Override
                    public void onSuccess(GetContestantDetailResult result) {
                        // The page is rendered only when both the result and its detail are
                        // non-null. Otherwise the WebView keeps whatever it already showed.
                        if (result != null && result.getDetail() != null) {
                            //设置支持JavaScript
                            webView.getSettings().setJavaScriptEnabled(true);

                            //自适应屏幕
                            webView.getSettings().setUseWideViewPort(true);
                            // Together with the wide viewport, this zooms the page out so its full
                            // width fits the screen.
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.getSettings().setSupportZoom(false);

                            webView.setClickable(false);
                            // With a null base URL the HTML string is loaded as an about:blank
                            // document, decoded as UTF-8, with no history URL.
                            webView.loadDataWithBaseURL(null, result.getDetail(), "text/html", "UTF-8", null);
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
            public void onFailure(Call<GetContestantDetailResult> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = getLocalClassName();
        String packName = getPackageName();
        String tag = className + "," + packName;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", tag);
        // The first argument is the tag of the activity below this one, taken from the application
        // object, while this page's own tag travels in the map under "NewsId". The cast requires
        // that activity to be a BaseActivity.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record begun in onResume.
        TAController.pageStopRecord();
    }
}
