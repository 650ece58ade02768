/*
 * Shows the signed-in user's own comments in a paged list with pull-to-refresh and pull-up
 * loading, and opens the commented item when a row is tapped. Each load goes through doGetComment,
 * which posts the page number, user id and access token and, on success, fills mdatalist for
 * ContentAdapter to render. mPage and mFrom are shared between the gesture callbacks and the
 * response callback: mPage says which page to fetch next, and mFrom says which list animation to
 * end. A network failure hides the list gestures and shows a retry view, whose text restarts from
 * page 1.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.params.GetCollectionInfoParam;
import com.pribevan.idongyang.result.CommentResult;
import com.pribevan.idongyang.result.model.CommentInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;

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

/*
 * 我的-个人中心-我的评论
 * */

public class MineCommentActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

    /**
     * Set to "REFRESH" or "LOAD_MORE" by the gesture callbacks, and null until one of them fires.
     * onResponse reads it to end the matching list animation.
     */
    private String mFrom;
    private NoDataView mMine_commengt_nodata;

    /**
     * Retrofit service for a form-encoded POST; the relative path is resolved against the base URL
     * given in doGetComment.
     */
    private interface GetCommentInfo {
        @FormUrlEncoded
        @POST("user/GetMComment")
        Call<CommentResult> getCommentInfo(@FieldMap Map<String, Object> map);
    }

    private RefreshListView mMine_comment_list;
    private LoadFailActivity mine_comment_fail;
    /**
     * Backing list shared by the adapter and the response callback; it is cleared only when a
     * page-1 request succeeds, so old rows stay visible until then.
     */
    private List<CommentInfo> mdatalist = new ArrayList<CommentInfo>();
    /**
     * Next page to request: it is raised after each successful response and reset to 1 by refresh
     * or retry. Example: the first load asks for 1 and leaves 2, load-more asks for 2, appends and
     * leaves 3, then a refresh sets 1 and the next success clears the list.
     */
    private int mPage = 1;
    private ImageView mMine_com_back;

    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mdatalist == null ? 0 : mdatalist.size();
        }

        @Override
        public CommentInfo getItem(int position) {
            return mdatalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is filled only when a row is inflated; for a recycled row it is
            // replaced by the one stored in the view's tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mine_comment_item, null);
                vh.comment_time = (TextView) convertView.findViewById(R.id.comment_time);//评论时间
                vh.mine_comment_item_detail = (TextView) convertView.findViewById(R.id.mine_comment_item_detail);//评论列表详情
                vh.comment_item_original = (TextView) convertView.findViewById(R.id.comment_item_original);//评论原创内容
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.comment_time.setText(getItem(position).getAddtime());
            vh.mine_comment_item_detail.setText(getItem(position).getContent());
            vh.comment_item_original.setText(getItem(position).getTitle());
            // The listener is set on every bind because rows are recycled; it reads the item at
            // the bound position when the row is tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens InfoDetailActivity and type 2 opens InterestDetailActivity,
                    // both with the comment id as a string under "newid" and the tag under
                    // "news_type"; other types do nothing.
                    if (getItem(position).getType() == 1) {
                        Intent intent = new Intent(MineCommentActivity.this, InfoDetailActivity.class);//资讯
                        intent.putExtra("newid", "" + getItem(position).getComment_id());
                        intent.putExtra("news_type", getItem(position).getTag());
                        startActivity(intent);
                    } else if (getItem(position).getType() == 2) {
                        Intent intent = new Intent(MineCommentActivity.this, InterestDetailActivity.class);//有趣
                        intent.putExtra("newid", "" + getItem(position).getComment_id());
                        intent.putExtra("news_type", getItem(position).getTag());
                        startActivity(intent);
                    }

                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView comment_time;
            private TextView mine_comment_item_detail;
            private TextView comment_item_original;
        }
    }

    private ContentAdapter mContentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_comment_layout);
        mMine_com_back = (ImageView) findViewById(R.id.mine_com_back);
        mMine_commengt_nodata = (NoDataView) findViewById(R.id.mine_comment_nodata);
        mMine_commengt_nodata.setImg(R.mipmap.comment_no_pic, DensityUtils.dp2px(mBaseActivity, 104.0F), DensityUtils.dp2px(mBaseActivity, 86.0F));
        mMine_commengt_nodata.setText("暂无评论内容");
        mMine_commengt_nodata.IsSend(false);
        //失败界面控制
        mine_comment_fail = (LoadFailActivity) findViewById(R.id.mine_comment_fail);
        mMine_comment_list = (RefreshListView) findViewById(R.id.mine_comment_list);//评论列表
        mContentAdapter = new ContentAdapter();
        // The adapter is attached before any data arrives, so getCount returns 0 until the first
        // success.
        mMine_comment_list.setAdapter(mContentAdapter);

    }

    @Override
    protected void initViews() {
        // First load: mFrom is still null here, so onResponse calls neither completion method.
        doGetComment();

    }

    @Override
    protected void addListeners() {
        mMine_comment_list.setOnRefreshListener(this);
        mMine_comment_list.setOnLoadMoreListener(this);
        //返回按钮
        mMine_com_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //加载失败界面
        mine_comment_fail.getmText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the page means a successful retry replaces the list instead of
                // appending to it.
                mPage = 1;
                doGetComment();
            }
        });
    }

    //回调方法，加载更多数据
    @Override
    public void onLoadMore() {
        // mPage is left as the last success set it, so this fetches the following page.
        mFrom = "LOAD_MORE";
        doGetComment();
    }

    //刷新数据
    @Override
    public void onRefresh() {
        mFrom = "REFRESH";
        mPage = 1;
        doGetComment();
    }

    //请求评论接口
    private void doGetComment() {
        GetCommentInfo getCommentInfo = CommonUtils.buildRetrofit("https://app.backend.example:8080/service/api/").create(GetCommentInfo.class);
        GetCollectionInfoParam param = new GetCollectionInfoParam();
        param.setPage("" + mPage);
        // Reads MyApplication.mUserInfo, so signed-in user info must be present before any load.
        param.setUserid("" + MyApplication.mUserInfo.getUserid());
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        Call<CommentResult> call = getCommentInfo.getCommentInfo(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<CommentResult>() {

            @Override
            public void onResponse(Call<CommentResult> call, Response<CommentResult> response) {
                // The list animation is ended before the result is examined, so it stops for error
                // responses too.
                if ("REFRESH".equals(mFrom)) {
                    mMine_comment_list.setOnRefreshComplete();
                } else if ("LOAD_MORE".equals(mFrom)) {
                    mMine_comment_list.setOnLoadMoreComplete();
                }
                // The body is passed to ResultHandler, which reports back through one of the
                // listener methods below.
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<CommentResult>() {

                    @Override
                    public void onSuccess(CommentResult result) {
                        // Re-enables pull-to-refresh, which onFailure turns off, and hides the
                        // failure view.
                        mMine_comment_list.setIsRefreshable(true);
                        mine_comment_fail.setVisibility(View.GONE);
                        // The clear happens before the increment, so only a response to a page-1
                        // request empties the list.
                        if (mPage == 1) {
                            mdatalist.clear();
                        }
                        mPage++;
                        // A null or empty comment list turns off loading and shows the no-data
                        // view.
                        if (!listNull(result.getCommentlist())) {
                            mdatalist.addAll(result.getCommentlist());
                            mMine_commengt_nodata.setVisibility(View.GONE);
                        } else {
                            mMine_comment_list.setIsLoadable(false);//不可以上拉加载
                            mMine_commengt_nodata.setVisibility(View.VISIBLE);
                        }

                        // havemore has the final say on loading. Example: an empty page with
                        // havemore 1 ends up loadable again.
                        if (result.getHavemore() == 0) {
                            mMine_comment_list.setIsLoadable(false);//不可以上拉加载
                        } else {
                            mMine_comment_list.setIsLoadable(true);//可以上拉加载
                        }
                        mContentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int error, String msg) {
                        // Code 11 deletes the stored user info, opens LoginActivity and closes
                        // this screen; any other code is ignored.
                        if (error == 11) {
                            Intent intent = new Intent(MineCommentActivity.this, LoginActivity.class);
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // The list is refreshed after the handler whatever the outcome.
                mContentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CommentResult> call, Throwable t) {
                // Both completion calls run because mFrom is not checked here. Both gestures are
                // then turned off, so the failure view's text is the only way to retry.
                mMine_comment_list.setOnRefreshComplete();
                mMine_comment_list.setOnLoadMoreComplete();
                mMine_comment_list.setIsRefreshable(false);//不可以下拉加载
                mMine_comment_list.setIsLoadable(false);//不可以上拉加载
                mine_comment_fail.setVisibility(View.VISIBLE);
                // Guarded because the throwable's message may be null, and Log.e rejects a null
                // message.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the same "local class name,package name" string as getTAG and passes it under
        // "NewsId".
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        HashMap<String, String> id = new HashMap<>();
        id.put("NewsId", name);
        // The activity returned by getBelowCurrentActivity is cast to BaseActivity, and its tag is
        // passed as the first argument to pageStartRecord.
        BaseActivity activity = (BaseActivity) myApplication.getBelowCurrentActivity();
        String pak = activity.getTAG();
        TAController.pageStartRecord(pak, null, id, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the pageStartRecord call in onResume.
        TAController.pageStopRecord();

    }

    @Override
    public String getTAG() {
        // getLocalClassName is relative to the package, giving
        // "view.mine.MineCommentActivity,com.pribevan.idongyang".
        String localClassName = getLocalClassName();
        String packageName = getPackageName();
        String name = localClassName + "," + packageName;
        return name;
    }

}
