/*
 * A full-width dialog along the bottom of the screen, inflated from the shop share layout,
 * offering three text entries and a container layout. Only the BaseActivity constructor builds the
 * views. Callers then attach click handling through the getters.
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
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

/**
 * 分享界面
 */
public class ShopShareDialog extends Dialog {

	private BaseActivity mBaseActivity;
	private TextView wechat_friend;
	private TextView friends_cycle;
	private TextView QQ_friends;
	/**
	 * This field shares its name with android.view.View. Inside this class, an expression such as
	 * View.GONE would mean this field, while a declaration like the local in findView still names
	 * the type.
	 */
	private LinearLayout View;

	public ShopShareDialog(Context context) {
		super(context);
	}

	public ShopShareDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ShopShareDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor calls init; the other three leave mBaseActivity and every view null.
	 */
	public ShopShareDialog(BaseActivity baseActivity) {
		super(baseActivity, R.style.dim_dialog);
		this.mBaseActivity = baseActivity;
		init();
	}

	public void init() {
		findView();
		addListener();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount=0.5f;
		// BOTTOM gravity with full width and content height lays the dialog along the bottom edge,
		// with what lies behind it dimmed by half.
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
	}

	private void addListener(){
	}

	private void findView() {
		View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.shop_share_dialog_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);

		wechat_friend = (TextView) view.findViewById(R.id.wechat_friend);
		friends_cycle = (TextView) view.findViewById(R.id.friends_cycle);
		QQ_friends = (TextView) view.findViewById(R.id.QQ_friends);
		View = (LinearLayout) view.findViewById(R.id.view);

	}

	public TextView getWechat_friend() {
		return wechat_friend;
	}

	public void setWechat_friend(TextView wechat_friend) {
		this.wechat_friend = wechat_friend;
	}

	public TextView getFriends_cycle() {
		return friends_cycle;
	}

	public void setFriends_cycle(TextView friends_cycle) {
		this.friends_cycle = friends_cycle;
	}

	public TextView getQQ_friends() {
		return QQ_friends;
	}

	public void setQQ_friends(TextView QQ_friends) {
		this.QQ_friends = QQ_friends;
	}

	public LinearLayout getView() {
		return View;
	}
}
