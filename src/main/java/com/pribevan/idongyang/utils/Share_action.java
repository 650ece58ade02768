/*
 * A full-width dialog centred on the screen that inflates the share_action layout holding four
 * share-target rows and closes on a tap outside. Only the BaseActivity constructor runs init; the
 * pass-through constructors leave every field null.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

/**
 * 分享界面
 */
public class Share_action extends Dialog {

	private BaseActivity mBaseActivity;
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

	public Share_action(Context context) {
		super(context);
	}

	public Share_action(Context context, int theme) {
		super(context, theme);
	}

	protected Share_action(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * mBaseActivity is set before init because findView inflates through it.
	 */
	public Share_action(BaseActivity baseActivity) {
		super(baseActivity, R.style.dim_dialog);
		this.mBaseActivity = baseActivity;
		init();
	}

	/**
	 * 菜单初始化
	 */
	private void init() {
		findView();
		addListener();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.5f;
		// CENTER gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width band
		// in the middle of the screen, with everything behind it dimmed by half.
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	private void addListener(){
	}

	private void findView() {
		View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.share_action, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);

		// These rows sit in private fields with no accessors, so they can only be reached from
		// inside this class.
		share_weixinfriends = (LinearLayout) view.findViewById(R.id.share_weixinfriends);
		share_weixin_circle = (LinearLayout) view.findViewById(R.id.share_weixin_circle);
		share_qq = (LinearLayout) view.findViewById(R.id.share_qq);
		share_weibo = (LinearLayout) view.findViewById(R.id.share_weibo);

	}


}
