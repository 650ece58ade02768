/*
 * Shows one interest post, picked by the "newid" intent extra, with its title, author, time,
 * comment count, image grid and a short comment list, and lets the user reply to it and toggle its
 * collected state. Three form-encoded Retrofit calls drive the screen. The detail fetch fills the
 * shared lists mdatalist and piclist and the header views. The reply call replaces mdatalist with
 * up to three comments from its result, and the collect call only swaps the collection icon. Two
 * inner adapters read those lists, so every change is followed by notifyDataSetChanged, while
 * onResume and onPause also start and stop page recording with TAController.
 */
package com.pribevan.idongyang.view.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.params.CollectionParam;
import com.pribevan.idongyang.params.GetInterDetailParam;
import com.pribevan.idongyang.params.SendReplayParam;
import com.pribevan.idongyang.params.SendReplayParamNL;
import com.pribevan.idongyang.result.GetInterestDetailResult;
import com.pribevan.idongyang.result.InterestCommentResult;
import com.pribevan.idongyang.result.doCollectionResult;
import com.pribevan.idongyang.result.model.InterestCommentList;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.NoScrollGridView;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ResultHandler.OnHandleListener;
import com.pribevan.idongyang.utils.commentList;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.info.InfoCommentAtivity;
import com.pribevan.idongyang.view.mine.ImagePagerActivity;
import com.pribevan.idongyang.view.mine.LoadFailActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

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

public class InterestDetailActivity extends BaseActivity {
    /**
     * Post id read from the "newid" extra; sent as postid for the detail and reply calls, as
     * collection_id for the collect call, and forwarded to the comment screen.
     */
    private String newId;
    private LoadFailActivity load_fail_layout;
    private ImageView info_detail_bk, write_pic, info_detail_head_comment, info_zan_pic;
    private TextView comment_num, creatman_tv, new_time, interest_time, interest_title, send_btn;
    private commentList info_detail_list;
    private EditText write_comment_ed;
    private LinearLayout new_detail_pic_lay, write_comment_lay, info_detail_data, interest_lay, collection_lay;
    private FrameLayout comment_lay;
    /**
     * Rows for ContentAdapter. Both writers, the detail fetch and a successful reply, clear it
     * before adding, so repeated fetches replace the rows instead of stacking duplicates.
     */
    private List<InterestCommentList> mdatalist = new ArrayList<InterestCommentList>();
    private ContentAdapter mContentAdapter;
    private NoScrollGridView interest_gridview;
    private NoScrollGridAdapter mNoScrollGridAdapter;
    /**
     * Image URLs for the grid. A tap hands the whole list to ImagePagerActivity, so its order
     * decides which image the pager index points at.
     */
    private ArrayList<String> piclist = new ArrayList<>();
    //发送评论
    private Call<InterestCommentResult> callcomment;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.interest_detail_layout);
        info_detail_bk = (ImageView) findViewById(R.id.info_detail_bk);
        write_pic = (ImageView) findViewById(R.id.write_pic);
        comment_num = (TextView) findViewById(R.id.comment_num);
        creatman_tv = (TextView) findViewById(R.id.creatman_tv);
        new_time = (TextView) findViewById(R.id.new_time);
        interest_time = (TextView) findViewById(R.id.interest_time);
        interest_title = (TextView) findViewById(R.id.interest_title);
        send_btn = (TextView) findViewById(R.id.send_btn);
        write_comment_ed = (EditText) findViewById(R.id.write_comment_ed);
        info_detail_head_comment = (ImageView) findViewById(R.id.info_detail_head_comment);
        info_zan_pic = ((ImageView) findViewById(R.id.info_zan_pic));
        info_detail_list = (commentList) findViewById(R.id.info_detail_list);
        write_comment_lay = (LinearLayout) findViewById(R.id.write_comment_lay);
        new_detail_pic_lay = (LinearLayout) findViewById(R.id.new_detail_pic_lay);
        interest_lay = ((LinearLayout) findViewById(R.id.interest_lay));
        collection_lay = ((LinearLayout) findViewById(R.id.collection_lay));
        comment_lay = ((FrameLayout) findViewById(R.id.comment_lay));
        info_detail_data = ((LinearLayout) findViewById(R.id.info_detail_data));
        //加载失败
        load_fail_layout = (LoadFailActivity) findViewById(R.id.load_fail_layout);
       //九宫格图片展示
        interest_gridview = (NoScrollGridView) findViewById(R.id.interest_gridview);
        // Three columns share the screen width minus 32dp of margins. For example, if dp2px turns
        // 32dp into 96 pixels, a 1080-pixel width gives (1080 - 96) / 3 = 328 pixels per column.
        interest_gridview.setColumnWidth((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(this, 32)) / 3);
        // Both adapters are attached once here; later code only changes their backing lists and
        // notifies them.
        mNoScrollGridAdapter = new NoScrollGridAdapter();
        interest_gridview.setAdapter(mNoScrollGridAdapter);
        mContentAdapter = new ContentAdapter();
        info_detail_list.setAdapter(mContentAdapter);
    }

    @Override
    protected void getIntentData() {
        // getStringExtra returns null when the extra is absent, and newId then stays null for
        // every request below.
        newId = getIntent().getStringExtra("newid");
    }

    @Override
    protected void initViews() {
        interest_lay.setVisibility(View.VISIBLE);
        // First load of the post; onResume and the retry text on the failure page run the same
        // fetch again.
        doGetNewDetail();
    }

    @Override
    protected void addListeners() {
        //点击发送
        send_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Send stays disabled while a reply is in flight, so repeated taps cannot post the
                // same text twice; onResponse and onFailure in doComment both enable it again.
                send_btn.setClickable(false);
                doComment();
            }
        });
        //返回按钮操作
        info_detail_bk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //点击评论栏
        write_comment_ed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the send button and the writing icon on a tap; the focus listener below
                // hides them again once the editor loses focus.
                send_btn.setVisibility(View.VISIBLE);
                write_pic.setBackgroundResource(R.mipmap.writing_pic);
            }
        });
        write_comment_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gained shows the send button and the writing icon, focus lost hides the
                // button and restores the idle icon.
                if (hasFocus) {
                    send_btn.setVisibility(View.VISIBLE);
                    write_pic.setBackgroundResource(R.mipmap.writing_pic);
                } else {
                    send_btn.setVisibility(View.GONE);
                    write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
                }
            }
        });
        //评论
        comment_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the full comment screen, passing the label "新鲜事" under "new_or_interest"
                // together with the post id.
                Intent intent = new Intent(InterestDetailActivity.this, InfoCommentAtivity.class);
                intent.putExtra("new_or_interest", "新鲜事");
                intent.putExtra("newid", newId);
                startActivity(intent);
            }
        });
        //收藏
        collection_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a logged-in user can collect. Guests are sent to LoginActivity and no
                // request is made.
                if (mBaseActivity.checkLogin()) {
                    // Disabled until one of the four collect callbacks runs, which blocks
                    // overlapping toggles.
                    collection_lay.setClickable(false);
                    doCollection();
                } else {
                    Intent intent = new Intent(InterestDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        //点击加载失败page
        load_fail_layout.getmText().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the load-failure page; a successful response hides that page again.
                doGetNewDetail();
            }
        });
    }

    /**
     * 获取新鲜事详情
     */
    private void doGetNewDetail() {
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/api/");
        GetNewDetailInfo getNewDetailInfo = retrofit.create(GetNewDetailInfo.class);
        GetInterDetailParam param = new GetInterDetailParam();
        param.setPostid(newId);
        // Guests send only the post id; a logged-in user also sends userid and accesstoken.
        if (mBaseActivity.checkLogin()) {
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        }
        Call<GetInterestDetailResult> call = getNewDetailInfo.getNewDetailInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<GetInterestDetailResult>() {
            @Override
            public void onResponse(Call<GetInterestDetailResult> call, Response<GetInterestDetailResult> response) {
                // ResultHandler looks at the response body and runs exactly one of onSuccess,
                // onNetError or onError below.
                ResultHandler.Handle(mBaseActivity, response.body(), new OnHandleListener<GetInterestDetailResult>() {
                    @Override
                    public void onSuccess(GetInterestDetailResult result) {
                        // Both lists are emptied first because this fetch runs many times, on
                        // resume and on retry.
                        mdatalist.clear();
                        piclist.clear();
                        // Reverses what onFailure did: content and comment bar shown, failure page
                        // hidden.
                        info_detail_data.setVisibility(View.VISIBLE);
                        write_comment_lay.setVisibility(View.VISIBLE);
                        load_fail_layout.setVisibility(View.GONE);
                        // With no comments the comment section and list are hidden; otherwise both
                        // are shown.
                        if (result.getCommentlist().size() == 0) {
                            new_detail_pic_lay.setVisibility(View.GONE);
                            info_detail_list.setVisibility(View.GONE);
                        } else {
                            new_detail_pic_lay.setVisibility(View.VISIBLE);
                            info_detail_list.setVisibility(View.VISIBLE);
                        }
                        mdatalist.addAll(result.getCommentlist());
                        piclist.addAll(result.getInterest().getPiclist());
                        mNoScrollGridAdapter.notifyDataSetChanged();
                        // Value 1 shows the collected icon and 0 the uncollected one; any other
                        // value leaves the current icon as it is.
                        if (result.getInterest().getHascollection() == 1) {
                            info_zan_pic.setImageResource(R.mipmap.have_col_pic);
                        } else if (result.getInterest().getHascollection() == 0) {
                            info_zan_pic.setImageResource(R.mipmap.hear_zan_pic);
                        }
                        interest_title.setText(result.getInterest().getTitle());
                        // The count is kept only as text, and a successful reply later parses this
                        // text back to add one.
                        comment_num.setText(result.getInterest().getCommentcount() + "");
                        creatman_tv.setText(result.getInterest().getNickname());
                        interest_time.setText(result.getInterest().getAddtime());
                        // Notified after mdatalist is filled, so the list redraws with the new
                        // rows.
                        mContentAdapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Code 11 deletes the stored user info and opens the login screen; every
                        // other error code is ignored here.
                        if (code == 11) {
                            Intent intent = new Intent(InterestDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetInterestDetailResult> call, Throwable t) {
                // Transport failure: content and comment bar are hidden and the failure page,
                // whose text retries, is shown.
                info_detail_data.setVisibility(View.GONE);
                write_comment_lay.setVisibility(View.GONE);
                load_fail_layout.setVisibility(View.VISIBLE);
                // Logging sits in its own try block so a problem there cannot stop the toast that
                // follows.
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
     * 收藏
     */
    private void doCollection() {
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/api/");
        GetCollection getCollection = retrofit.create(GetCollection.class);
        CollectionParam param = new CollectionParam();
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // Type is fixed to "2" here, and the post id travels as collection_id.
        param.setType("2");
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setCollection_id(newId);
        Call<doCollectionResult> call = getCollection.getCollection(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<doCollectionResult>() {
            @Override
            public void onResponse(Call<doCollectionResult> call, Response<doCollectionResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new OnHandleListener<doCollectionResult>() {
                    @Override
                    public void onSuccess(doCollectionResult result) {
                        // The collect button is enabled again on every path (success, net error,
                        // error and failure); a path that skipped this would leave it dead.
                        collection_lay.setClickable(true);
                        // The server returns the new state, so the same call both collects and
                        // uncollects; the icon and toast follow the returned value.
                        if (result.getHascollection() == 1) {
                            info_zan_pic.setImageResource(R.mipmap.have_col_pic);
                            Toast.makeText(mBaseActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else if (result.getHascollection() == 0) {
                            info_zan_pic.setImageResource(R.mipmap.hear_zan_pic);
                            Toast.makeText(mBaseActivity, "收藏取消", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetError() {
                        collection_lay.setClickable(true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        collection_lay.setClickable(true);
                        if (code == 11) {
                            Intent intent = new Intent(InterestDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<doCollectionResult> call, Throwable t) {
                collection_lay.setClickable(true);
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
     * 发送评论
     */
    private void doComment() {
        Retrofit retrofit = CommonUtils.buildRetrofit("https://app.example:8080/api/");
        Comment comment = retrofit.create(Comment.class);
        // Logged-in users send SendReplayParam with credentials; guests send SendReplayParamNL
        // with only content and post id.
        if (mBaseActivity.checkLogin()) {
            SendReplayParam param = new SendReplayParam();
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setUserid(MyApplication.mUserInfo.getUserid() + "");
            param.setContent(write_comment_ed.getText().toString());
            param.setPostid(newId);
            // Kept in the callcomment field and enqueued once below, whichever branch built it.
            callcomment = comment.comment(CommonUtils.getPostMap(param));
        } else {
            SendReplayParamNL param = new SendReplayParamNL();
            param.setContent(write_comment_ed.getText().toString());
            param.setPostid(newId);
            callcomment = comment.comment(CommonUtils.getPostMap(param));
        }
        callcomment.enqueue(new Callback<InterestCommentResult>() {
            @Override
            public void onResponse(Call<InterestCommentResult> call, Response<InterestCommentResult> response) {
                // Enabled before the result is handled, so error codes also unlock the send
                // button.
                send_btn.setClickable(true);
                ResultHandler.Handle(mBaseActivity, response.body(), new OnHandleListener<InterestCommentResult>() {

                    @Override
                    public void onSuccess(InterestCommentResult result) {
                        // After a successful reply the editor is emptied, the keyboard hidden and
                        // the bar returned to its idle look.
                        write_comment_ed.setText("");
                        write_comment_ed.setHint("写评论...");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        send_btn.setVisibility(View.GONE);
                        write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
                        // Emptied here and refilled below from the reply result, not from a new
                        // detail fetch.
                        mdatalist.clear();
                        // The count is raised locally; for example a shown "5" becomes "6".
                        int i = Integer.parseInt(comment_num.getText().toString()) + 1;
                        comment_num.setText(i + "");
                        // When listNull returns false, at most the first three comments are
                        // copied. Size 1 copies index 0, size 2 copies 0 and 1, and size 5 copies
                        // 0, 1 and 2.
                        if (!listNull(result.getCommentlist())) {
                            new_detail_pic_lay.setVisibility(View.VISIBLE);
                            info_detail_list.setVisibility(View.VISIBLE);
                            int size = result.getCommentlist().size();
                            if (size == 1) {
                                mdatalist.add(result.getCommentlist().get(0));
                            } else if (size == 2) {
                                mdatalist.add(result.getCommentlist().get(0));
                                mdatalist.add(result.getCommentlist().get(1));
                            } else {
                                mdatalist.add(result.getCommentlist().get(0));
                                mdatalist.add(result.getCommentlist().get(1));
                                mdatalist.add(result.getCommentlist().get(2));
                            }
                        } else {
                            // No comments in the result hides the comment section, matching the
                            // detail fetch.
                            new_detail_pic_lay.setVisibility(View.GONE);
                            info_detail_list.setVisibility(View.GONE);
                        }
                        mContentAdapter.notifyDataSetChanged();
                        Toast.makeText(mBaseActivity, "评论成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        if (code == 11) {
                            Intent intent = new Intent(InterestDetailActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<InterestCommentResult> call, Throwable t) {
                // On failure the typed text is kept and send is enabled again, so the user can
                // resend it.
                send_btn.setClickable(true);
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
     * Grid adapter over piclist, one square image per URL.
     */
    public class NoScrollGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return piclist == null ? 0 : piclist.size();
        }

        @Override
        public Object getItem(int i) {
            return piclist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class ViewHolder {
            private ImageView iv_image;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A recycled view already carries a holder in its tag, which replaces the new one made
            // here.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_gridview, null);
                vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Each cell is sized to the same square as the column width set in findViews, using
            // the same formula.
            vh.iv_image.getLayoutParams().height = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(InterestDetailActivity.this, 32)) / 3;
            vh.iv_image.getLayoutParams().width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(InterestDetailActivity.this, 32)) / 3;
            // Loads the URL cropped to the square, with a default picture when the load fails.
            Glide.with(InterestDetailActivity.this).load(getItem(position)).centerCrop().error(R.mipmap.list_small_pic_default).into(vh.iv_image);
            // The click listener is set on every bind so a recycled cell opens the position it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageBrower(position, piclist);
                }
            });
            return convertView;
        }
    }


    /**
     * Starts the pager with the full URL list and the tapped index as "image_urls" and
     * "image_index".
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mBaseActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 评论列表
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mdatalist == null ? 0 : mdatalist.size();
        }

        @Override
        public InterestCommentList getItem(int position) {
            return mdatalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private TextView comment_time, comment_detail, comment_name;
            private ImageView comment_pic;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_common_layout_item, null);
                vh.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
                vh.comment_pic = (ImageView) convertView.findViewById(R.id.comment_pic);
                vh.comment_detail = (TextView) convertView.findViewById(R.id.comment_detail);
                vh.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.comment_time.setText(getItem(position).getAddtime());
            vh.comment_detail.setText(getItem(position).getContent());
            // Userid 0 marks a guest comment: default avatar and the guest label instead of
            // nickname and avatar.
            if (getItem(position).getUserid() == 0) {
                vh.comment_pic.setImageResource(R.mipmap.mine_nolo_pic);
                vh.comment_name.setText("游客");
            } else {
                vh.comment_name.setText(getItem(position).getNickname());
                // The avatar is drawn as a circle, with the default avatar shown while loading and
                // on error.
                Glide.with(mBaseActivity).load(getItem(position).getAvatarurl()).fitCenter()
                        .transform(new GlideCircleTransform(mBaseActivity)).placeholder(R.mipmap.mine_nolo_pic)
                        .error(R.mipmap.mine_nolo_pic).into(vh.comment_pic);
            }
            return convertView;
        }
    }

//<!--------------------------------------------retrofit网络请求部分----------------------------------------------------------->

    private interface GetNewDetailInfo {
        /**
         * Each endpoint is a form-encoded POST whose fields come from CommonUtils.getPostMap of a
         * param object; the path is relative to the base passed to buildRetrofit.
         */
        @FormUrlEncoded
        @POST("interest/GetInterestDetail")
        Call<GetInterestDetailResult> getNewDetailInfo(@FieldMap Map<String, Object> params);
    }

    /**
     * Reply endpoint, used by doComment for both logged-in and guest params.
     */
    private interface Comment {
        @FormUrlEncoded
        @POST("interest/Reply")
        Call<InterestCommentResult> comment(@FieldMap Map<String, Object> params);
    }

    /**
     * Collect toggle endpoint, used by doCollection.
     */
    private interface GetCollection {
        @FormUrlEncoded
        @POST("user/Collect")
        Call<doCollectionResult> getCollection(@FieldMap Map<String, Object> params);
    }



    /**
     * 统计代码
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the detail again each time the screen returns to the front, so counts and
        // comments are current after coming back from the comment screen.
        doGetNewDetail();
        String className = getLocalClassName();
        String packageName = getPackageName();
        // Same "localClassName,packageName" string that getTAG returns.
        String NewsId = className + "," + packageName;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("NewsId", NewsId);
        // The tag of the activity below this one in the stack is used as the page name; the cast
        // needs that activity to be a BaseActivity.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();//取下面的栈
        TAController.pageStartRecord(pak, null, hashMap, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the recording started in onResume.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG() {
        // Tag is the local class name and package name joined by a comma.
        String className = getLocalClassName();
        String packageName = getPackageName();
        String NewsId = className + "," + packageName;
        return NewsId;
    }
}
