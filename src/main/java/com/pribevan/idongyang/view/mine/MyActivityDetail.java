/*
 * Shows the detail of one of the user's activity orders and lets the user cancel it or ask for a
 * refund. getIntentData reads the activity id, and initViews calls doGetDetail, which posts that
 * id with the region, user id and access token. A successful reply goes to initData, which
 * switches on userstate to choose which sections, texts, colours and buttons are shown. For unpaid
 * orders two MyCountDownTimer instances count down the remaining pay time and reload the detail
 * when they end, and onDestroy cancels them. The cancel button calls doCancelOrder, which reloads
 * the detail after a success.
 */
package com.pribevan.idongyang.view.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.CancelOrderParam;
import com.pribevan.idongyang.params.ShopActivityDetailLoParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.ShopAcDetailResult;
import com.pribevan.idongyang.result.model.ShopActiveDetailInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.QCodeDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.utils.ResultHandler.OnHandleListener;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 我的活动详情
 */
public class MyActivityDetail extends BaseActivity {
	/**
	 * Activity id from the intent extra "ActiveId"; both doGetDetail and doCancelOrder send it, so
	 * it must be set before initViews runs.
	 */
	private String ActiveId;
	private ImageView mBack;
	private ImageView mBigPic;
	private TextView mDetail_Content_title;
	private TextView mStart_time;
	private TextView mEnd_time;
	private TextView mPlace;
	/**
	 * Main status text; for unpaid orders the first countdown timer rewrites it every second.
	 */
	private TextView mOrder_state;
	private TextView mOrder_state_tv;//需要核销时才显示
	
	private LinearLayout mAddress_li;
	private TextView mAddress_name;
	private TextView mAddress_phone;
	private TextView mAddress_content;
	
	private LinearLayout mPrice_li;
	private TextView mActive_price;
	
	private LinearLayout mState_li;
	private TextView mLeft_tv;
	private TextView mRight_tv;
	private View mLine;
	
	private LinearLayout mPay_lay;
	/**
	 * Second countdown target, which shows only the remaining time in brackets.
	 */
	private TextView mPay_time;
	
	private ImageView mHave_cancel_img;
	//待支付倒计时，退出界面时取消
	private CountDownTimer mStateTimer, mPayTimer;
	//初始化布局
	@Override
	protected void findViews(Bundle savedInstanceState) {
		// The layout must be set first, or every findViewById below returns null.
		setContentView(R.layout.my_activity_detail_layout);
	    mBack = (ImageView)findViewById(R.id.back); 
	    mBigPic = (ImageView) findViewById(R.id.img);

	    mDetail_Content_title = (TextView)findViewById(R.id.detail_content_title);

	    mStart_time = (TextView)findViewById(R.id.detail_start_time);
	    mEnd_time = (TextView)findViewById(R.id.detail_end_time);

	    mPlace = (TextView)findViewById(R.id.detail_address);
	    
	    mOrder_state = (TextView)findViewById(R.id.order_state);
	    mOrder_state_tv = (TextView)findViewById(R.id.order_state_tv);
	    mAddress_li = (LinearLayout)findViewById(R.id.address_li);

	    mAddress_name = (TextView)findViewById(R.id.address_name);
	    mAddress_phone = (TextView)findViewById(R.id.address_phone);
	    mAddress_content = (TextView)findViewById(R.id.address_content);

	    mPrice_li = (LinearLayout)findViewById(R.id.price_li);
	    mActive_price = (TextView)findViewById(R.id.active_price);
	    mState_li = (LinearLayout)findViewById(R.id.state_li);
	    mLeft_tv = (TextView)findViewById(R.id.tv_left);
	    mRight_tv = (TextView)findViewById(R.id.tv_right);
	    mLine = findViewById(R.id.line);
	    
	    mPay_lay = (LinearLayout)findViewById(R.id.pay_lay);
	    mPay_time = (TextView)findViewById(R.id.pay_time);
	    //取消或退款标志
	    mHave_cancel_img = (ImageView)findViewById(R.id.have_cancel);
	}
	
	//事件的绑定和处理
	@Override
	protected void addListeners() {
		// The back arrow only closes this screen.
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	//数据的初始化和加载
	@Override
	protected void initViews() {
		// Loading starts here; every view is filled later, when the network reply arrives.
		doGetDetail();
	}
	
	 /**
	  * Fills the views from the server data. Null strings become empty text or a fallback message.
	  * Sections that a branch does not touch keep their layout or earlier visibility, which
	  * matters when a reload calls this again.
	  */
	 private void initData(final ShopActiveDetailInfo data){
	    	if(data!=null){
	    		if(data.getImglist()!=null&&data.getImglist().size()!=0){
	    			// Only the first image in the list is shown; a failed load falls back to the
	    			// default picture.
	    			Glide.with(this).load(data.getImglist().get(0)).error(R.mipmap.home_big_default).into(mBigPic);
	    		}else{
	    			mBigPic.setImageResource(R.mipmap.home_big_default);
	    		}
	    		if(data.getName()!=null){
	    			mDetail_Content_title.setText(data.getName());
	    		}else{
	    			mDetail_Content_title.setText("");
	    		}
	    		if(data.getTime2()!=null){
	    			mStart_time.setText(data.getTime2());
	    		}else{
	    			mStart_time.setText("");
	    		}
	    		if(data.getTime3()!=null){
	    			mEnd_time.setText(data.getTime3());
	    		}else{
	    			mEnd_time.setText("");
	    		}
	    		if(data.getAddress()!=null){
	    			mPlace.setText(data.getAddress());
	    		}else{
	    			mPlace.setText("");
	    		}
	    		// Unpaid: the pay bar and price show, the action row and the cancel mark hide.
	    		if(data.getUserstate()==0){//userstate: 0待付款 1已完成 2已取消 3退款中 4已退款 5未核销
	    			mPay_lay.setVisibility(View.VISIBLE);
	    			mPrice_li.setVisibility(View.VISIBLE);
	    			mState_li.setVisibility(View.GONE);
	    			mHave_cancel_img.setVisibility(View.GONE);
	    			// paylast is in seconds, so it is scaled to milliseconds with a one-second
	    			// tick; 90 gives 90000 ms. No timer is started when it is zero or negative.
	    			if(data.getPaylast() > 0){
	    				//创建定时器
						mStateTimer = new MyCountDownTimer(data.getPaylast()*1000, 1000,mOrder_state,1)
						.start();
						mPayTimer = new MyCountDownTimer(data.getPaylast()*1000,1000,mPay_time,2)
						.start();
	    			}
	    			
	    			// The price carries the currency sign only in the unpaid state; states 3 and 5
	    			// show the bare charge.
	    			mActive_price.setText("¥"+data.getCharge());
	    			mPay_lay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
	    			
	    		    
	    			// needgoods 0 means nothing is delivered, so the delivery address block is
	    			// hidden.
	    			if (data.getNeedgoods() == 0) {
						mAddress_li.setVisibility(View.GONE);
					} else {
						mAddress_li.setVisibility(View.VISIBLE);
						if(data.getRname()!=null){
			    			mAddress_name.setText(data.getRname());
			    		}else{
			    			mAddress_name.setText("");
			    		}
			    		if(data.getContactphone()!=null){
			    			mAddress_phone.setText(data.getContactphone());
			    		}else{
			    			mAddress_phone.setText("暂无联系方式");
			    		}
			    		if(data.getDetail()!=null){
			    			mAddress_content.setText(data.getDetail());
			    		}else{
			    			mAddress_content.setText("暂无具体的地址信息");
			    		}
					}
					
	    		} else if(data.getUserstate()==1){//付款成功，文字显示已核销或待核销，有物品的后接已发货或未发货
	    			// Paid: only the status text and colour change. The verification word comes
	    			// first, then a delivery word when goods are involved.
	    			mOrder_state.setText("已完成");
	    			if(data.getVerificationstate() == 1){
	    				mOrder_state.setText("已核销");
	    				mOrder_state.setTextColor(Color.parseColor("#639DDB"));
	    			} else {
	    				mOrder_state.setText("待核销");
	    				mOrder_state.setTextColor(Color.parseColor("#48dd67"));
	    			}
	    			// The shipped colour overrides the verification colour. Example:
	    			// verificationstate 0, needgoods 1, goodstate 0 gives "待核销 未发货" in green.
	    			if(data.getNeedgoods() != 0 && data.getGoodstate() == 1){//goodstate==1为已发货
	    				mOrder_state.append(" 已发货");
	    				mOrder_state.setTextColor(Color.parseColor("#ffe06d"));
	    			} else if(data.getNeedgoods() != 0){
	    				mOrder_state.append(" 未发货");
	    			}
	    		} else if(data.getUserstate()==2){//已取消,4为已退款,3为退款中
	    			// Cancelled: every action and info section is hidden and the cancel mark is
	    			// shown.
	    			mPay_lay.setVisibility(View.GONE);
	    			mState_li.setVisibility(View.GONE);
	    			mPrice_li.setVisibility(View.GONE);
	    			mAddress_li.setVisibility(View.GONE);
	    			mOrder_state.setText("已取消");
	    			mOrder_state.setTextColor(Color.parseColor("#acacac"));
	    			mHave_cancel_img.setVisibility(View.VISIBLE);
	    		} else if(data.getUserstate() == 3){
	    			mPay_lay.setVisibility(View.GONE);
	    			mState_li.setVisibility(View.GONE);
	    			mPrice_li.setVisibility(View.VISIBLE);
	    			mOrder_state.setText("退款申请中");
	    			mOrder_state.setTextColor(Color.parseColor("#ff9566"));
	    			// While a refund is pending the price and any delivery address stay visible.
	    			mActive_price.setText(data.getCharge()+"");
	    			mHave_cancel_img.setVisibility(View.GONE);
	    			if (data.getNeedgoods() == 0) {
						mAddress_li.setVisibility(View.GONE);
					} else {
						mAddress_li.setVisibility(View.VISIBLE);
						if(data.getRname()!=null){
			    			mAddress_name.setText(data.getRname());
			    		}else{
			    			mAddress_name.setText("");
			    		}
			    		if(data.getContactphone()!=null){
			    			mAddress_phone.setText(data.getContactphone());
			    		}else{
			    			mAddress_phone.setText("暂无联系方式");
			    		}
			    		if(data.getDetail()!=null){
			    			mAddress_content.setText(data.getDetail());
			    		}else{
			    			mAddress_content.setText("暂无具体的地址信息");
			    		}
					}
	    		} else if(data.getUserstate() == 4){
	    			mPay_lay.setVisibility(View.GONE);
	    			mState_li.setVisibility(View.GONE);
	    			mPrice_li.setVisibility(View.GONE);
	    			mAddress_li.setVisibility(View.GONE);
	    			mOrder_state.setText("已退款");
	    			mOrder_state.setTextColor(Color.parseColor("#acacac"));
	    			mHave_cancel_img.setVisibility(View.VISIBLE);
	    		} else if(data.getUserstate() == 5){
	    			// Signed up but not yet used: the action row is shown with a cancel or refund
	    			// button on the left.
	    			mPay_lay.setVisibility(View.GONE);
	    			mState_li.setVisibility(View.VISIBLE);
	    			// needverification 0 hides the QR side of the row, together with its divider.
	    			if(data.getNeedverification()==0){
	    				mOrder_state_tv.setVisibility(View.GONE);
	    				mLine.setVisibility(View.GONE);
	    				mRight_tv.setVisibility(View.GONE);
	    			} else {
	    				mOrder_state_tv.setVisibility(View.VISIBLE);
	    				mLine.setVisibility(View.VISIBLE);
	    				mRight_tv.setVisibility(View.VISIBLE);
	    				// Not yet verified: the right button is enabled and opens the QR dialog.
	    				if(data.getVerificationstate() == 0){
	    					mOrder_state.setText("待核销");
	    					mOrder_state.setTextColor(Color.parseColor("#adedb8"));
	    					mRight_tv.setEnabled(true);
	    					mRight_tv.setText("我的二维码");
	    					mRight_tv.setTextColor(Color.parseColor("#639ddb"));
	    					mRight_tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog opens only when the server sent a QR code;
									// otherwise the click does nothing.
									if(data.getQrcode()!=null){
			    						new QCodeDialog(mBaseActivity,data.getQrcode()).show();
			    					}
								}
							});
	    				} else {
	    					mOrder_state.setText("已核销");
	    					mOrder_state.setTextColor(Color.parseColor("#639ddb"));
	    					mRight_tv.setEnabled(false);
	    					mRight_tv.setText("已核销");
	    					mRight_tv.setTextColor(Color.parseColor("#acacac"));
	    				}
					}
	    			
	    			// isfree 0 gives "cancel participation" with no price shown; any other value
	    			// gives "request refund" and shows the charge. Both buttons call
	    			// doCancelOrder.
	    			if(data.getIsfree()==0){
	    				mLeft_tv.setText("取消参加");
	    				mPrice_li.setVisibility(View.GONE);
	    				mLeft_tv.setTextColor(Color.parseColor("#ff9566"));
	    			} else {
	    				mLeft_tv.setText("申请退款");
	    				mLeft_tv.setTextColor(Color.parseColor("#ff9566"));
	    				mPrice_li.setVisibility(View.VISIBLE);
	    				mActive_price.setText(data.getCharge()+"");
	    			}
	    			mLeft_tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							doCancelOrder();
						}
					});
	    			if (data.getNeedgoods() == 0) {
						mAddress_li.setVisibility(View.GONE);
					} else {
						mAddress_li.setVisibility(View.VISIBLE);
						if(data.getRname()!=null){
			    			mAddress_name.setText(data.getRname());
			    		}else{
			    			mAddress_name.setText("");
			    		}
			    		if(data.getContactphone()!=null){
			    			mAddress_phone.setText(data.getContactphone());
			    		}else{
			    			mAddress_phone.setText("暂无联系方式");
			    		}
			    		if(data.getDetail()!=null){
			    			mAddress_content.setText(data.getDetail());
			    		}else{
			    			mAddress_content.setText("暂无具体的地址信息");
			    		}
					}
	    		}
	    	}
	    }
	 
	    /**
	     *接口
	     *ActiveId接收参数，活动Id
	     */
	    private void doGetDetail(){
	    	// Form fields come from the param object through CommonUtils.getPostMap.
	    	GetDetail getDetail = CommonUtils.buildRetrofit("https://app.portal.example:8080/mobile/api/").create(GetDetail.class);
	    	ShopActivityDetailLoParam param = new ShopActivityDetailLoParam();
	    	param.setActiveid(ActiveId);//活动ID
	    	param.setRegion(Constants.REGION);//地区
	    	// The user id is sent as a string; a missing value becomes "0" via string
	    	// concatenation.
	    	param.setUserid(""+MyApplication.mUserInfo.getUserid());
	    	param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
	    	Call<ShopAcDetailResult> call = getDetail.getDetail(CommonUtils.getPostMap(param));
	    	call.enqueue(new Callback<ShopAcDetailResult>() {
	    		
				@Override
				public void onResponse(Call<ShopAcDetailResult> call,
						Response<ShopAcDetailResult> response) {
					ResultHandler.Handle(mBaseActivity, response.body(), new OnHandleListener<ShopAcDetailResult>() {
						@Override
						public void onSuccess(ShopAcDetailResult data) {
							// The views are updated only when the reply and its active object are
							// both present; the error callbacks leave the screen unchanged.
							if(data!=null&&data.getActive()!=null){
								
							initData(data.getActive());
							}
						}
						
						@Override
						public void onNetError() {
							
						}
						
						@Override
						public void onError(int code, String msg) {
							
						}
					});
				}
				
				@Override
				public void onFailure(Call<ShopAcDetailResult> call, Throwable t) {
					// t.getMessage() can be null, which Log.e rejects; the catch keeps that from
					// skipping the toast.
					try {
						Log.e("net",t.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", 
							   Toast.LENGTH_SHORT).show();
				}
			});
	    }
	    
	/**
	 * Form-encoded POST whose fields are the param map, answered with a ShopAcDetailResult.
	 */
	private interface GetDetail{
		@FormUrlEncoded
		@POST("active/GetMyActiveDetail")
		Call<ShopAcDetailResult> getDetail(@FieldMap Map<String,Object> map);
	}
	
	/**
	 * 取消订单
	 */
	private void doCancelOrder() {
		CancelOrder cancelOrder = CommonUtils.buildRetrofit("https://app.portal.example:8080/mobile/api/").create(CancelOrder.class);
		CancelOrderParam param = new CancelOrderParam();
		// A user id of 0 sends neither token nor user id, only the activity id and region.
		if (MyApplication.mUserInfo.getUserid() != 0) {
			param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
			param.setUserid(MyApplication.mUserInfo.getUserid()+"");
		}
		param.setActiveid(ActiveId);
		param.setRegion(Constants.REGION);
		Call<BaseResult> call = cancelOrder.cancelOrder(CommonUtils.getPostMap(param));
		call.enqueue(new Callback<BaseResult>() {

			@Override
			public void onResponse(Call<BaseResult> call,
					Response<BaseResult> response) {
				ResultHandler.Handle(mBaseActivity, response.body(), new OnHandleListener<BaseResult>() {
					@Override
					public void onSuccess(BaseResult data) {
						Toast.makeText(MyActivityDetail.this, "取消订单成功", Toast.LENGTH_SHORT).show();
						// Reloading refreshes the whole screen, so initData shows the new state
						// after cancelling.
						doGetDetail();
					}
					@Override
					public void onNetError() {
						
					}
					@Override
					public void onError(int code, String msg) {
						
					}
				});
			}

			@Override
			public void onFailure(Call<BaseResult> call, Throwable t) {
				try {
					Log.e("net",t.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", 
						   Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 取消订单接口
	private interface CancelOrder {
		@FormUrlEncoded
		@POST("active/ActiveOrderCancel")
		Call<BaseResult> cancelOrder(@FieldMap Map<String, Object> map);
	}
	
	@Override
	protected void getIntentData() {
		//上一界面传的数据
		Intent intent = getIntent();
		// Null when the caller put no "ActiveId" extra.
		ActiveId = intent.getStringExtra("ActiveId");
	}

	/**
	 * 00:00:00的转换
	 */
	private String to2Str(int i) {
		// Pads to two digits: 9 gives "09" and 10 gives "10". Values above 99 keep all their
		// digits.
		if (i > 9) {
			return i + "";
		} else {
			return "0" + i;
		}
	}
	
	/**
	 * Turns milliseconds into hh:mm:ss. Example: 3725000 gives 3725 s, so hour 1, minute 125/60 =
	 * 2, second 125%60 = 5, which is "01:02:05". Any leftover below one second is dropped.
	 */
	private String toTimeStr(int millis) {
		millis = (millis / 1000);
		int hour = millis / 3600;
		int minute = (millis % 3600) / 60;
		int second = (millis % 3600) % 60;
		return to2Str(hour) + ":" + to2Str(minute) + ":" + to2Str(second);
	}
	
	/**
	 * A countdown that writes the remaining time into one TextView and reloads the detail when it
	 * ends.
	 */
	private class MyCountDownTimer extends CountDownTimer{
		private TextView tv;
		/**
		 * Display mode: 1 writes "待支付(time)" in red; any other value writes "(time)" in orange.
		 */
		private int top;
		public MyCountDownTimer(long millisInFuture, long countDownInterval,TextView tv,int top) {
			super(millisInFuture, countDownInterval);
			this.top = top;
			this.tv = tv;
		}
		@Override
		public void onFinish() {
			// Each timer that ends triggers its own reload, which re-renders the screen from the
			// server state.
			doGetDetail();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// The int cast is fine because paylast*1000 was the starting value.
			String time = toTimeStr((int) millisUntilFinished);
			if(top == 1){
				tv.setText("待支付"+"("+time+")");
				tv.setTextColor(Color.parseColor("#ff4c4c"));
			} else {
				tv.setText("("+time+")");
				tv.setTextColor(Color.parseColor("#ff9566"));
			}
		}
	}
	

	protected void onResume() {
		super.onResume();
		// This page's own tag goes into the event map under "NewsId".
		String tag = getTAG();
		HashMap<String, String> ev = new HashMap<String, String>();
		ev.put("NewsId", tag);
		// The variable is reused for the tag of the activity below this one, which must be a
		// BaseActivity or the cast throws.
		tag = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
		TAController.pageStartRecord(tag, null, ev, null);
	};

	protected void onPause() {
		super.onPause();
		// Ends the recording started in onResume, so each resume is paired with a stop.
		TAController.pageStopRecord();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are created together, so checking one is enough; cancelling stops ticks and
		// reloads after the screen is gone.
		if (mStateTimer != null) {
			mStateTimer.cancel();
			mPayTimer.cancel();
		}
	}

	@Override
	public String getTAG() {
		// Tag made of the local class name and the package name, joined by a comma.
		return getLocalClassName() + "," + getPackageName();
	}
	
}
