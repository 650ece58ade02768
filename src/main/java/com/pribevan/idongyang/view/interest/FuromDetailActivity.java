/*
 * Screen that shows one forum post page by page and lets the user reply to it or, as a forum
 * administrator, delete it. The post id and forum name come from the launching intent; initViews
 * shows the name, fetches page 1 through doGetFuromDetail and shows the delete button only to
 * administrators. Each successful detail response stores the result, recomputes the page count,
 * rebuilds the page picker dialog and renders that page's HTML in the WebView. The paging buttons,
 * the picker and a posted reply all change mPage and call doGetFuromDetail again, while a
 * confirmed delete closes the screen. onResume and onPause start and stop page recording with
 * TAController.
 */
package com.pribevan.idongyang.view.interest;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.params.DelFourmParam;
import com.pribevan.idongyang.params.GetFuromDetailParam;
import com.pribevan.idongyang.params.ReplayPostParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.model.GetFuromDetailResult;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.CommonWebView;
import com.pribevan.idongyang.utils.PageSelectDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * findViews must run before addListeners and initViews, because both of them use the views it
 * looks up.
 */
public class FuromDetailActivity extends BaseActivity {

    private TextView now_page;

    private TextView page_count;

    private TextView previous_page;

    private TextView next_page;

    private ImageView refresh;

    private ImageView forum_detail_bk;

    /**
     * Current 1-based page, sent as the request's page field; previous_page keeps it at 1 or above
     * and next_page stops it from passing Pages.
     */
    private int mPage = 1;

    /**
     * Page count from the last successful detail response, held as the double that Math.ceil
     * returns; it stays 0.0 until a response arrives, so next_page reports the last page until
     * page 1 has loaded.
     */
    private double Pages;

    private ImageView comment;

    private TextView forum_name;

    private TextView forum_detail_title;

    /**
     * Post id from the intent, sent with the detail, reply and delete requests.
     */
    private String tid;

    private String name;

    private TextView see_number;

    private TextView commnet_number;

    /**
     * Last successful detail result; the title and the view and reply counts are read from it.
     */
    private GetFuromDetailResult FuromBean;

    private ImageView pic;

    private CommonWebView webView;

    private Animation loadMoreAnim;

    /**
     * Rebuilt on every successful detail response with the current page count, so it is null until
     * the first one arrives.
     */
    private PageSelectDialog mPageSelectDialog;

    /**
     * Loading dialog that touching outside cannot cancel; the WebView client dismisses it when a
     * page finishes.
     */
    private Dialog mLoading;

    private LinearLayout select_page;

    private LinearLayout page_lay;

    private EditText write_comment_ed;

    private TextView send_btn;

    private TextView del_btn;

    /**
     * The reply input row is swapped with write_refresh_lay so that only one of the two is visible
     * at a time.
     */
    private LinearLayout write_comment_lay;

    private LinearLayout write_refresh_lay;

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        // getStringExtra returns null for an extra the launching intent did not set.
        tid = intent.getStringExtra("tid");
        name = intent.getStringExtra("furom_name");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.forum_detail_layout);

        forum_detail_bk = (ImageView) findViewById(R.id.forum_detail_bk);
        comment = (ImageView) findViewById(R.id.comment);
        forum_name = (TextView) findViewById(R.id.forum_name);
        forum_detail_title = (TextView) findViewById(R.id.forum_detail_title);
        see_number = (TextView) findViewById(R.id.see_number);
        commnet_number = (TextView) findViewById(R.id.commnet_number);
        pic = (ImageView) findViewById(R.id.head_pic);
        webView = (CommonWebView) findViewById(R.id.fourm_item_webview);
        select_page = (LinearLayout) findViewById(R.id.select_page);
        page_lay = (LinearLayout) findViewById(R.id.page_lay);

        write_comment_lay = (LinearLayout) findViewById(R.id.write_comment_lay);
        write_refresh_lay = (LinearLayout) findViewById(R.id.write_refresh_lay);

        now_page = (TextView) findViewById(R.id.now_page);
        page_count = (TextView) findViewById(R.id.page_count);

        previous_page = (TextView) findViewById(R.id.previous_page);
        next_page = (TextView) findViewById(R.id.next_page);
        refresh = (ImageView) findViewById(R.id.refresh);
        write_comment_ed = (EditText) findViewById(R.id.write_comment_ed);
        send_btn = (TextView) findViewById(R.id.send_btn);
        del_btn=(TextView)findViewById(R.id.del_btn);

        // The rotation uses a linear interpolator so it turns at a constant speed instead of
        // easing at each end.
        loadMoreAnim = AnimationUtils.loadAnimation(mBaseActivity, R.anim.rotate_anim);
        LinearInterpolator lir = new LinearInterpolator();
        loadMoreAnim.setInterpolator(lir);

        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void addListeners() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link tapped in the post is handed to another app as an ACTION_VIEW intent;
                // BROWSABLE plus the cleared component and selector limit it to activities that
                // accept browsable links.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                it.setComponent(null);
                it.setSelector(null);
                try {
                    FuromDetailActivity.this.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // Returning true stops the WebView from loading the URL itself, even when no app
                // handled it and the exception was only printed.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (FuromDetailActivity.this.mBaseActivity != null) {
                    mLoading.dismiss();
                }
            }

        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current mPage without changing it.
                doGetFuromDetail();
            }
        });

        select_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageSelectDialog.show();
            }
        });

        forum_detail_bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previous_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the first page, so going back from it only shows a toast.
                if (mPage == 1) {
                    Toast.makeText(FuromDetailActivity.this, "已经是最前页", Toast.LENGTH_SHORT).show();
                } else {
                    mPage--;
                    doGetFuromDetail();
                }
            }
        });
        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the double page count: with 3 pages and mPage 3, 3 >= 3.0 holds
                // and no request is sent; with 0 pages even page 1 counts as the last.
                if (mPage >= Pages) {
                    Toast.makeText(FuromDetailActivity.this, "已经是最后页", Toast.LENGTH_SHORT).show();
                } else {
                    mPage++;
                    doGetFuromDetail();
                }
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doComment();
            }
        });

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-in app user also needs a nonzero forum uid before the reply box opens;
                // without it the forum login screen opens, and without an app login the app login
                // screen opens.
                if (mBaseActivity.checkLogin()) {//判断是否已经登录
                    //判断bbs账户是否已经注册
                    if (MyApplication.mUserInfo.getUid() != 0) {
                        write_refresh_lay.setVisibility(View.GONE);
                        write_comment_lay.setVisibility(View.VISIBLE);

                        // Focus comes first so that the toggled soft keyboard types into the reply
                        // field.
                        write_comment_ed.requestFocus();
                        InputMethodManager imm = (InputMethodManager) write_comment_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    } else {
                        //如果没有注册bbs就跳转到登陆注册界面
                        Intent intent = new Intent(FuromDetailActivity.this, BBSLoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    //如果没有登录就跳转到登陆注册界面
                    Intent intent = new Intent(FuromDetailActivity.this, com.pribevan.idongyang.view.mine.LoginActivity.class);
                    startActivity(intent);
                }
            }
        });


        del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDialog();
            }
        });

    }


    @Override
    protected void initViews() {
        // The name from the intent is shown at once, before the detail request returns.
        forum_name.setText(name);

        doGetFuromDetail();

        // The delete button is shown only to users whose forumadministrator flag is nonzero.
        if(MyApplication.mUserInfo.getForumadministrator()==0){
            del_btn.setVisibility(View.GONE);
        }else{
            del_btn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Retrofit service for the post detail; the fields built from GetFuromDetailParam are sent
     * form-encoded.
     */
    private interface GetFourmDetailInfo {

        @FormUrlEncoded
        @POST("interest/GetPostDetail")
        Call<GetFuromDetailResult> getFourmDetailInfo(@FieldMap Map<String, Object> map);
    }

    private void doGetFuromDetail() {
        // A new Retrofit client and service are built on every call.
        GetFourmDetailInfo getFourmDetailInfo = CommonUtils.buildRetrofit("https://app.forum.example:8080/portal/api/")
                .create(GetFourmDetailInfo.class);
        GetFuromDetailParam param = new GetFuromDetailParam();
        // The page is sent as a decimal string built by concatenation.
        param.setPage(mPage + "");
        param.setRegion(Constants.REGION);
        param.setTid(tid);
        Call<GetFuromDetailResult> call = getFourmDetailInfo.getFourmDetailInfo(CommonUtils.getPostMap(param));
        call.enqueue(new retrofit2.Callback<GetFuromDetailResult>() {
            @Override
            public void onResponse(Call<GetFuromDetailResult> call, Response<GetFuromDetailResult> response) {
                // ResultHandler decides from the body which listener method runs; Retrofit gives a
                // null body for an unsuccessful HTTP status.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetFuromDetailResult>() {
                    @Override
                    public void onSuccess(GetFuromDetailResult result) {
                        page_lay.setVisibility(View.VISIBLE);
                        FuromBean = result;

                        // 每页10条
                        Pages = Math.ceil(((double) result.getPostDetail().getCount()) / 10);

                        // Pages is the reply count divided by ten and rounded up: 25 gives 2.5 and
                        // then 3, 30 gives 3, and 0 gives 0. The cast to int here and in
                        // page_count loses nothing, because the value is already whole.
                        mPageSelectDialog = new PageSelectDialog(FuromDetailActivity.this, (int) Pages, null);

                        // The new dialog is shown and dismissed at once before its buttons are
                        // fetched below, so the picker does not stay open after a load.
                        mPageSelectDialog.show();
                        mPageSelectDialog.dismiss();

                        forum_detail_title.setText(FuromBean.getPostDetail().getTitle());

                        page_count.setText("/" + (int) Pages);
                        // now_page shows mPage, the page this request asked for.
                        now_page.setText(mPage + "");

                        see_number.setText(FuromBean.getPostDetail().getViews() + "");
                        commnet_number.setText(FuromBean.getPostDetail().getReplies() + "");


                        // The cache is cleared before each page is rendered, and JavaScript stays
                        // off for the post HTML.
                        webView.clearCache(true);
                        webView.getSettings().setJavaScriptEnabled(false);

                        webView.getSettings().setUseWideViewPort(true);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setSupportZoom(false);

                        webView.setClickable(false);


                        // The post HTML is loaded as UTF-8 text with no base URL; taps on its
                        // links still go through shouldOverrideUrlLoading above.
                        webView.loadDataWithBaseURL(null, result.getPostDetail().getContent(), "text/html", "UTF-8", null);

                        // Listeners are attached to the newly built dialog each time, because the
                        // previous dialog object has just been replaced.
                        mPageSelectDialog.getCancel_btn().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPageSelectDialog.dismiss();
                            }
                        });

                        mPageSelectDialog.getConfirm_btn().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The wheel's selected item string goes through setPage, which
                                // fetches only when it differs from mPage.
                                setPage(mPageSelectDialog.getWheelview().getSeletedItem());
                                mPageSelectDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // On error code 11 the stored user info is cleared and the app login
                        // screen opens; other codes get no handling here.
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetFuromDetailResult> call, Throwable t) {
                // After a transport failure the paging row stays hidden until a later detail
                // request succeeds.
                page_lay.setVisibility(View.GONE);

                // Any exception from logging is caught and printed, so the toast below still
                // shows.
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
     * Retrofit service that posts a reply to the post.
     */
    private interface Comment {
        @FormUrlEncoded
        @POST("interest/ReplyPost")
        Call<BaseResult> comment(@FieldMap Map<String, Object> map);
    }


    private void doComment() {
        Comment comment = CommonUtils.buildRetrofit("https://app.forum.example:8080/portal/api/").create(Comment.class);

        ReplayPostParam param = new ReplayPostParam();

        // The reply is sent as the logged-in user with that user's access token, and the typed
        // text is trimmed first.
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        param.setContent(write_comment_ed.getText().toString().trim());
        param.setTid(tid);

        Call<BaseResult> call = comment.comment(CommonUtils.getPostMap(param));

        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // After a successful reply the view jumps back to page 1 and reloads it.
                        mPage = 1;
                        doGetFuromDetail();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard through the window token of the focused view, then
                        // swaps the reply row back for the refresh row.
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                        write_comment_lay.setVisibility(View.GONE);
                        write_refresh_lay.setVisibility(View.VISIBLE);

                        Toast.makeText(mBaseActivity, "评论成功", Toast.LENGTH_SHORT).show();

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
                // A failed reply also hides the paging row, the same way a failed detail load
                // does.
                page_lay.setVisibility(View.GONE);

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
     * Takes a page number as decimal text. The label is updated even when the page has not
     * changed, and a non-numeric string makes Integer.parseInt throw.
     */
    public void setPage(String str) {
        now_page.setText(str);
        if (mPage != Integer.parseInt(str)) {
            mPage = Integer.parseInt(str);
            doGetFuromDetail();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in TAController under the tag of the activity returned by
        // getBelowCurrentActivity, and stores this screen's own "class,package" string as NewsId
        // in the page data. The cast requires that activity to be a BaseActivity.
        String className = this.getLocalClassName();//获取对应的类名
        String packageNAme = getPackageName();//获取包名
        String name = className + "," + packageNAme;//根据包名和类名拼接出TAG
        HashMap<String, String> pageData = new HashMap<>();//配置页面相关数据
        pageData.put("NewsId", name);
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();

        TAController.pageStartRecord(pak, null, pageData, null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the recording started in onResume.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // The tag is the local class name and the package name joined by a comma, the same string
        // onResume stores under NewsId.
        String className = this.getLocalClassName();//获取对应的类名
        String packageNAme = getPackageName();//获取包名
        String name = className + "," + packageNAme;//根据包名和类名拼接出TAG
        return name;
    }


    /**
     * Retrofit service that deletes the post.
     */
    private interface DelFourm {

        @FormUrlEncoded
        @POST("interest/deleteDisuczPost")
        Call<BaseResult> delFourm(@FieldMap Map<String, Object> map);
    }


    private void doDelFurom() {
        DelFourm delFourm = CommonUtils.buildRetrofit("https://app.forum.example:8080/portal/api/")
                .create(DelFourm.class);
        DelFourmParam param = new DelFourmParam();
        // The delete request carries the user's id, access token, the region and the post id.
        param.setUserid(MyApplication.mUserInfo.getUserid()+"");
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        param.setRegion(Constants.REGION);
        param.setTid(tid);
        Call<BaseResult> call = delFourm.delFourm(CommonUtils.getPostMap(param));
        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // On success the screen closes, because the post it shows is gone.
                        Toast.makeText(FuromDetailActivity.this,"已经删除帖子",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Same handling of code 11 as the detail request: the stored user is
                        // cleared and the app login screen opens.
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                page_lay.setVisibility(View.GONE);

                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //弹出确认删除帖子的对话框
    private void showDialog() {
        // Confirmation dialog with a custom layout; only the positive button sends the delete
        // request.
        AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
        LinearLayout linearLayout=(LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_tiezi_dialog, null);
        builer.setView(linearLayout);
        builer.setTitle("确定删除帖子?");
        builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent asynchronously, so the dialog closes before the server
                // answers.
                doDelFurom();
                dialog.dismiss();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builer.create().show();
    }


}
