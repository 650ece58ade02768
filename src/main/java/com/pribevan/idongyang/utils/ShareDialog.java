/*
 * A full-width dialog pinned to the top of the screen that shows one of two panels: a row of text
 * sizes (big, middle, small) or a row of share targets. Two icon buttons switch between the
 * panels. Only the BaseActivity constructor builds it, by inflating the layout, wiring the switch
 * listeners and sizing the window. Callers pick the starting panel with setType and then setinit,
 * and attach their own click handling to the views the getters return.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

/**
 * 分享界面
 */
public class ShareDialog extends Dialog {

	/**
	 * Set only by the BaseActivity constructor; findView inflates through it, so the other
	 * constructors never build the views.
	 */
	private BaseActivity mBaseActivity;
	/**
	 * Panel selector read by setinit: 0, the default, shows the text-size panel, and any other
	 * value shows the share panel.
	 */
	private int Type;
	/**
	 * 微信好友
	 */
	private LinearLayout share_weixinfriends;
	/**
	 * 微信朋友圈
	 */
	private LinearLayout share_weixin_circle;
	/**
	 * QQ
	 */
	private LinearLayout share_qq;
	/**
	 * 微博
	 */
	private LinearLayout share_weibo;
	private LinearLayout textsize_layout;
	private LinearLayout share_layout;
	private TextView big;
	private TextView middle;
	private TextView small;
	private ImageView set_share;
	private ImageView set_textsize;


	/**
	 * These pass-through constructors skip init, so every view field stays null and every getter
	 * returns null.
	 */
	public ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ShareDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * mBaseActivity must be assigned before init because findView inflates through it.
	 */
	public ShareDialog(BaseActivity baseActivity) {
		super(baseActivity, R.style.dim_dialog);
		this.mBaseActivity = baseActivity;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void init() {
		findView();
		addListener();
		// MATCH_PARENT width, WRAP_CONTENT height and TOP gravity give a full-width strip at the
		// top of the screen, and dimAmount 0.5 darkens what lies behind it by half.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.5f;
		lp.gravity = Gravity.TOP;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Shows the panel chosen by Type, using the same two states as the toggle listeners; call it
	 * after setType. Both branches set the same text-size icon, so only the share icon marks which
	 * panel is showing.
	 */
	public void setinit(){
		if(Type==0){
			textsize_layout.setVisibility(View.VISIBLE);
			share_layout.setVisibility(View.GONE);
			set_textsize.setImageResource(R.mipmap.textsize_small_unse);
			set_share.setImageResource(R.mipmap.share_unselect);
		}else{
			textsize_layout.setVisibility(View.GONE);
			share_layout.setVisibility(View.VISIBLE);
			set_textsize.setImageResource(R.mipmap.textsize_small_unse);
			set_share.setImageResource(R.mipmap.share_select);
		}
	}

	/**
	 * Each listener switches panels directly without changing Type, so after a tap getType no
	 * longer tells which panel is visible.
	 */
	private void addListener(){
		set_textsize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textsize_layout.setVisibility(View.VISIBLE);
				share_layout.setVisibility(View.GONE);
				set_textsize.setImageResource(R.mipmap.textsize_small_unse);
				set_share.setImageResource(R.mipmap.share_unselect);
			}
		});
		set_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textsize_layout.setVisibility(View.GONE);
				share_layout.setVisibility(View.VISIBLE);
				set_textsize.setImageResource(R.mipmap.textsize_small_unse);
				set_share.setImageResource(R.mipmap.share_select);
			}
		});
	}

	public void findView() {
		// With a null parent the root's XML layout params are dropped, so the window params set in
		// init decide the dialog's size.
		View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.share_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);

		share_weixinfriends = (LinearLayout) view.findViewById(R.id.share_weixinfriends);
		share_weixin_circle = (LinearLayout) view.findViewById(R.id.share_weixin_circle);
		share_qq = (LinearLayout) view.findViewById(R.id.share_qq);
		share_weibo = (LinearLayout) view.findViewById(R.id.share_weibo);
		textsize_layout = (LinearLayout) view.findViewById(R.id.textsize_layout);
		share_layout = (LinearLayout) view.findViewById(R.id.share_layout);
		big = (TextView) view.findViewById(R.id.big);
		middle = (TextView) view.findViewById(R.id.middle);
		small = (TextView) view.findViewById(R.id.small);
		set_textsize = (ImageView) view.findViewById(R.id.set_textsize);
		set_share = (ImageView) view.findViewById(R.id.set_share);
	}

	public LinearLayout getShare_weixinfriends() {
		return share_weixinfriends;
	}

	/**
	 * These setters only replace the field; the view already in the content layout stays as it is.
	 */
	public void setShare_weixinfriends(LinearLayout share_weixinfriends) {
		this.share_weixinfriends = share_weixinfriends;
	}

	public LinearLayout getShare_weixin_circle() {
		return share_weixin_circle;
	}

	public void setShare_weixin_circle(LinearLayout share_weixin_circle) {
		this.share_weixin_circle = share_weixin_circle;
	}

	public LinearLayout getShare_qq() {
		return share_qq;
	}

	public void setShare_qq(LinearLayout share_qq) {
		this.share_qq = share_qq;
	}

	public LinearLayout getShare_weibo() {
		return share_weibo;
	}

	public void setShare_weibo(LinearLayout share_weibo) {
		this.share_weibo = share_weibo;
	}

	public TextView getBig() {
		return big;
	}

	public void setBig(TextView big) {
		this.big = big;
	}

	public TextView getMiddle() {
		return middle;
	}

	public void setMiddle(TextView middle) {
		this.middle = middle;
	}

	public TextView getSmall() {
		return small;
	}

	public void setSmall(TextView small) {
		this.small = small;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
