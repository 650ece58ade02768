/*
 * Shows, pages and posts comments for either a news item or an interest post; the intent extra
 * new_or_interest picks the branch, and only the exact value 新闻 selects the news endpoints.
 * Loading is driven by initViews, pull-to-refresh, load-more and the retry button, all of which
 * call doData or doInterest. On success these write rows into mdatalist, which ContentAdapter
 * renders inside the RefreshListView. mPage and mFrom are shared across those calls to track
 * paging and which list gesture to complete. Sending a comment posts it to the matching endpoint
 * and then reloads from page 1; onResume and onPause bracket TAController page-view recording.
 */
package com.pribevan.idongyang.view.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.custom_views.RefreshListView;
import com.pribevan.idongyang.params.GetInfoComParam;
import com.pribevan.idongyang.params.GetInteComParam;
import com.pribevan.idongyang.params.SendCommentParam;
import com.pribevan.idongyang.params.SendCommentParamNL;
import com.pribevan.idongyang.params.SendReplayParam;
import com.pribevan.idongyang.params.SendReplayParamNL;
import com.pribevan.idongyang.result.GetCommentListResult;
import com.pribevan.idongyang.result.InfoCommentResut;
import com.pribevan.idongyang.result.model.InfoCommentList;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoadFailActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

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
 * Registers itself as both the refresh and load-more listener of the list, so the two gestures
 * arrive as onRefresh and onLoadMore.
 */
public class InfoCommentAtivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener{

	private ImageView comment_list_bk;
	private TextView comment_list_num;
	private LinearLayout Write_lay;
	private RefreshListView info_detail_comment_list;
	private EditText Write_ed;
	private ImageView write_pic;
	private TextView send_btn;
	/**
	 * Holds the newid extra, sent as newid on the news branch and as postid on the interest
	 * branch.
	 */
	private String newId;
	/**
	 * Number of the next page to request; starts at 1 and is advanced only by a successful load.
	 */
	private int mPage;
	private LoadFailActivity load_fail_layout;
	private View line;
	/**
	 * Set to REFRESH or LOAD_MORE by the list callbacks so the response handler knows which
	 * spinner to stop; it stays null until one of those gestures happens.
	 */
	private String mFrom;
	private ContentAdapter mContentAdapter;
	/**
	 * Keeps the last send request, whichever of the two send methods built it.
	 */
	private Call<InfoCommentResut> callcomment;
	/**
	 * Backing list for ContentAdapter; cleared when page 1 arrives and appended to for later
	 * pages.
	 */
	private List<InfoCommentList> mdatalist = new ArrayList<>();
	/**
	 * Branch selector read from the intent; every branch compares it with 新闻, and any other value
	 * takes the interest path.
	 */
	private String NewOrInter;
	/**
	 * Retrofit form-POST service that returns one page of news comments.
	 */
	private interface GetCommentList{
		@FormUrlEncoded
		@POST("news/GetComment")
		Call<GetCommentListResult> getCommentList(@FieldMap Map<String, Object> map);
	}
	/**
	 * Retrofit form-POST service that returns one page of interest-post replies.
	 */
	private interface GetInCommentList{
		@FormUrlEncoded
		@POST("interest/GetReplyList")
		Call<GetCommentListResult> getInCommentList(@FieldMap Map<String, Object> map);
	}
	/**
	 * Retrofit form-POST service that sends a news comment.
	 */
	private interface Comment{
		@FormUrlEncoded
		@POST("news/Comment")
		Call<InfoCommentResut> comment(@FieldMap Map<String, Object> map);
	}
	/**
	 * Retrofit form-POST service that sends an interest-post reply.
	 */
	private interface InterComment{
		@FormUrlEncoded
		@POST("interest/Reply")
		Call<InfoCommentResut> intercomment(@FieldMap Map<String, Object> map);
	}
	public InfoCommentAtivity() {
		this.mPage = 1;
	}
	/**
	 * Builds "localClassName,packageName"; onResume reads this value from the activity below the
	 * current one as its page tag.
	 */
	@Override
	public String getTAG() {
		String className = getLocalClassName();
		String packageName = getPackageName();
		String pageView = className + "," +packageName;
		return pageView;
	}
	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		newId = intent.getStringExtra("newid");
		NewOrInter = intent.getStringExtra("new_or_interest");

	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		setContentView(R.layout.info_detail_comment_layout);
		comment_list_bk = (ImageView) findViewById(R.id.comment_list_bk);
		write_pic = (ImageView) findViewById(R.id.write_pic);
		comment_list_num = (TextView) findViewById(R.id.comment_list_num);
		send_btn = (TextView) findViewById(R.id.send_btn);
		Write_lay = (LinearLayout) findViewById(R.id.info_detail_comment_write_lay);
		line = findViewById(R.id.line);
		load_fail_layout = (LoadFailActivity) findViewById(R.id.load_fail_layout);
		Write_ed = (EditText) findViewById(R.id.info_detail_comment_write_ed);
		info_detail_comment_list  = (RefreshListView) findViewById(R.id.info_detail_comment_list);
		mContentAdapter = new ContentAdapter();
		info_detail_comment_list.setAdapter(mContentAdapter);
	}
	@Override
	protected void initViews() {
		// First load, with mPage already 1 from the constructor.
		if (NewOrInter.equals("新闻")){
			doData();
		}else {
			doInterest();
		}


	}

	@Override
	protected void addListeners() {
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box only shows a toast; a box with just spaces is not empty and is
				// sent.
				if (Write_ed.getText().toString().equals("")){
					Toast.makeText(mBaseActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}else if (NewOrInter.equals("新闻")) {
					doComment();
				}else {
					doInterComment();
				}
			}
		});
		comment_list_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		info_detail_comment_list.setOnRefreshListener(this);
		info_detail_comment_list.setOnLoadMoreListener(this);
		// The click handler repeats the focus-gained state, so a tap on a field that already has
		// focus still shows the send button.
		Write_ed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_btn.setVisibility(View.VISIBLE);
				write_pic.setBackgroundResource(R.mipmap.writing_pic);
			}
		});
		// Losing focus hides the send button again and restores the idle icon.
		Write_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					send_btn.setVisibility(View.VISIBLE);
					write_pic.setBackgroundResource(R.mipmap.writing_pic);
				}else {
					send_btn.setVisibility(View.GONE);
					write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
				}
			}
		});
		// Retry from the failure layout restarts at page 1, so a good response replaces the list
		// rather than appending to it.
		load_fail_layout.getmText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage =1;
				if (NewOrInter.equals("新闻")){
					doData();
				}else{
					doInterest();
				}
			}
		});
	}
	@Override
	public void onLoadMore() {
		mFrom = "LOAD_MORE";
		if (NewOrInter.equals("新闻")){
			doData();
		}else {
			doInterest();
		}

	}

	@Override
	public void onRefresh() {
		mFrom = "REFRESH";
		mPage = 1;
		if (NewOrInter.equals("新闻")){
			doData();
		}else {
			doInterest();
		}

	}

	private void doData() {
		// A new Retrofit service is built on every call, with the access token from
		// MyApplication.mUserInfo.
		GetCommentList getCommentList = CommonUtils.buildRetrofit("https://app.news-api.example:8080/zhebao/api/").create(GetCommentList.class);
		GetInfoComParam param = new GetInfoComParam();
		param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
		param.setNewid(newId);
		// Paging trace: the first load sends "1", clears the list and moves mPage to 2; load-more
		// then sends "2", appends, and moves it to 3.
		param.setPage(""+mPage);
		Call<GetCommentListResult> call =  getCommentList.getCommentList(CommonUtils.getPostMap(param));
		call.enqueue(new Callback<GetCommentListResult>() {
			@Override
			public void onResponse(Call<GetCommentListResult> call, Response<GetCommentListResult> response) {
				// The spinner is stopped before the body is handled, so it also stops when
				// ResultHandler reports an error.
				if ("REFRESH".equals(mFrom)){
					info_detail_comment_list.setOnRefreshComplete();
				}else if ("LOAD_MORE".equals(mFrom)){
					info_detail_comment_list.setOnLoadMoreComplete();
				}
				ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetCommentListResult>() {
					@Override
					public void onSuccess(GetCommentListResult result) {
						Write_lay.setVisibility(View.VISIBLE);
						load_fail_layout.setVisibility(View.GONE);
						line.setVisibility(View.VISIBLE);
						info_detail_comment_list.setVisibility(View.VISIBLE);
						// This check runs before the increment, so it sees the page that was just
						// requested.
						if (mPage == 1){
							mdatalist.clear();
						}
						mPage++;
						comment_list_num.setText("评论 "+result.getCommencount());
						// Rows are appended only when listNull returns false; the adapter is
						// notified either way.
						if (!listNull(result.getCommentlist())){
							mdatalist.addAll(result.getCommentlist());
						}
						mContentAdapter.notifyDataSetChanged();
						// A havemore of 0 disables load-more; any other value enables it again.
						if (result.getHavemore() == 0){
							info_detail_comment_list.setIsLoadable(false);
						}else {
							info_detail_comment_list.setIsLoadable(true);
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
			public void onFailure(Call<GetCommentListResult> call, Throwable t) {
				// A transport failure hides the input bar, divider and list and shows the retry
				// layout instead.
				Write_lay.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				info_detail_comment_list.setVisibility(View.GONE);
				// Logging is wrapped so an exception raised here cannot stop the toast below.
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
	 * Same flow as doData, but against the interest reply endpoint, with newId sent as postid.
	 */
	private void doInterest() {
		GetInCommentList getInCommentList = CommonUtils.buildRetrofit("https://app.news-api.example:8080/zhebao/api/").create(GetInCommentList.class);
		GetInteComParam param = new GetInteComParam();
		param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
		param.setPostid(newId);
		param.setPage("" + mPage);
		Call<GetCommentListResult> call = getInCommentList.getInCommentList(CommonUtils.getPostMap(param));
		call.enqueue(new Callback<GetCommentListResult>() {
			@Override
			public void onResponse(Call<GetCommentListResult> call, Response<GetCommentListResult> response) {
				if ("REFRESH".equals(mFrom)){
					info_detail_comment_list.setOnRefreshComplete();
				}else if ("LOAD_MORE".equals(mFrom)){
					info_detail_comment_list.setOnLoadMoreComplete();
				}
				ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetCommentListResult>() {
					@Override
					public void onSuccess(GetCommentListResult result) {
						Write_lay.setVisibility(View.VISIBLE);
						load_fail_layout.setVisibility(View.GONE);
						line.setVisibility(View.VISIBLE);
						info_detail_comment_list.setVisibility(View.VISIBLE);
						// As in doData, page 1 replaces the list and later pages are appended.
						if (mPage == 1){
							mdatalist.clear();
						}
						mPage++;
						comment_list_num.setText("评论 "+result.getCommencount());
						if (!listNull(result.getCommentlist())){
							mdatalist.addAll(result.getCommentlist());
						}else {
							info_detail_comment_list.setIsLoadable(false);
						}
						mContentAdapter.notifyDataSetChanged();
						// The havemore check comes last, so it sets the final load-more state
						// after the adapter is notified.
						if (result.getHavemore() == 0){
							info_detail_comment_list.setIsLoadable(false);
						}else {
							info_detail_comment_list.setIsLoadable(true);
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
			public void onFailure(Call<GetCommentListResult> call, Throwable t) {
				Write_lay.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
				info_detail_comment_list.setVisibility(View.GONE);
				try {
					Log.e("net", t.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});


	}

	private void doComment() {
		Comment comment = CommonUtils.buildRetrofit("https://app.news-api.example:8080/zhebao/api/").create(Comment.class);
		// Logged-in users send token, user id, content and newid; otherwise only content and newid
		// are sent.
		if (mBaseActivity.checkLogin()){
			SendCommentParam param = new SendCommentParam();
			param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
			param.setUserid(""+MyApplication.mUserInfo.getUserid());
			param.setContent(Write_ed.getText().toString());
			param.setNewid(newId);
			callcomment = comment.comment(CommonUtils.getPostMap(param));
		}else {
			SendCommentParamNL param = new SendCommentParamNL();
			param.setContent(Write_ed.getText().toString());
			param.setNewid(newId);
			callcomment = comment.comment(CommonUtils.getPostMap(param));
		}
		// The same callback handles both parameter forms, because both requests go to the same
		// endpoint.
		callcomment.enqueue(new Callback<InfoCommentResut>() {
			@Override
			public void onResponse(Call<InfoCommentResut> call, Response<InfoCommentResut> response) {
				ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<InfoCommentResut>() {
					@Override
					public void onSuccess(InfoCommentResut result) {
						// Resets the input bar to its idle state: empty text, hint, hidden
						// keyboard, hidden send button and idle icon.
						Write_ed.setText("");
						Write_ed.setHint("写评论...");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// hideSoftInputFromWindow takes the window token of whichever view
						// currently has focus.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						send_btn.setVisibility(View.GONE);
						write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
						// Reloads from page 1 so the list is rebuilt and the count text is
						// updated.
						mPage = 1;
						doData();
					}

					@Override
					public void onNetError() {

					}

					@Override
					public void onError(int code, String message) {
						// Error code 11 opens LoginActivity; every other error code is ignored.
						if (code == 11){
							Intent intent = new Intent(InfoCommentAtivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}

			@Override
			public void onFailure(Call<InfoCommentResut> call, Throwable t) {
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
	 * Same as doComment, but uses the interest reply endpoint and the postid field.
	 */
	private void doInterComment() {
		InterComment comment = CommonUtils.buildRetrofit("https://app.news-api.example:8080/zhebao/api/").create(InterComment.class);
		if (mBaseActivity.checkLogin()){
			SendReplayParam param = new SendReplayParam();
			param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
			param.setUserid(""+MyApplication.mUserInfo.getUserid());
			param.setContent(Write_ed.getText().toString());
			param.setPostid(newId);
			callcomment = comment.intercomment(CommonUtils.getPostMap(param));
		}else{
			SendReplayParamNL param = new SendReplayParamNL();
			param.setContent(Write_ed.getText().toString());
			param.setPostid(newId);
			callcomment = comment.intercomment(CommonUtils.getPostMap(param));
		}
		callcomment.enqueue(new Callback<InfoCommentResut>() {
			@Override
			public void onResponse(Call<InfoCommentResut> call, Response<InfoCommentResut> response) {
				ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<InfoCommentResut>() {
					@Override
					public void onSuccess(InfoCommentResut result) {
						Write_ed.setText("");
						Write_ed.setHint("写评论...");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						send_btn.setVisibility(View.GONE);
						write_pic.setBackgroundResource(R.mipmap.write_comment_pic);
						mPage = 1;
						// Reloads the interest reply list from page 1 after a successful send.
						doInterest();
					}

					@Override
					public void onNetError() {

					}

					@Override
					public void onError(int code, String message) {
						// Unlike doComment, this clears the stored user info through delUserInfo
						// before opening the login screen.
						if (code == 11){
							Intent intent = new Intent(InfoCommentAtivity.this, LoginActivity.class);
							MyApplication.mUserInfo.delUserInfo();
							startActivity(intent);
						}
					}
				});
			}

			@Override
			public void onFailure(Call<InfoCommentResut> call, Throwable t) {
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
	 * Renders mdatalist rows; getCount returns 0 when the list reference is null.
	 */
	private class ContentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mdatalist == null ? 0:mdatalist.size();
		}

		@Override
		public InfoCommentList getItem(int position) {
			return mdatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call but is swapped for the stored one when a recycled
			// row is reused.
			ViewHolder vh = new ViewHolder();
			if (convertView == null){
				// Views are looked up only when a row is first inflated, and the holder is stored
				// as the view tag.
				convertView = getLayoutInflater().inflate(R.layout.comment_common_layout_item,null);
				vh.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
				vh.comment_pic = (ImageView) convertView.findViewById(R.id.comment_pic);
				vh.comment_detail = (TextView)  convertView.findViewById(R.id.comment_detail);
				vh.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.comment_time.setText(getItem(position).getAddtime());
			vh.comment_detail.setText(getItem(position).getContent());
			// a user id of 0 marks a guest comment
			if (getItem(position).getUserid() == 0){
				vh.comment_pic.setImageResource(R.mipmap.mine_nolo_pic);
				vh.comment_name.setText("游客");
			}else{
				// Loads the avatar as a circle; the default image shows while it loads and if it
				// fails.
				Glide.with(mBaseActivity)
						.load(getItem(position).getAvatarurl())
						.fitCenter()
						.transform(new GlideCircleTransform(mBaseActivity))
						.placeholder(R.mipmap.mine_nolo_pic)
						.error(R.mipmap.mine_nolo_pic)
						.into(vh.comment_pic);
				vh.comment_name.setText(getItem(position).getNickname());
			}
			return convertView;
		}
		private class ViewHolder{
			private TextView comment_time;
			private ImageView comment_pic;
			private TextView comment_detail;
			private TextView comment_name;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String className = getLocalClassName();
		String packageName = getPackageName();
		String pageView = className + "," +packageName;

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("NewsId", pageView);
		String tag = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
		TAController.pageStartRecord(tag, null, map, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page-view recording started in onResume.
		TAController.pageStopRecord();
	}
}
