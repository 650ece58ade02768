/*
 * Shows a dialog anchored to the bottom of the screen at full display width, holding a wheel that
 * lists page numbers from 1 up to mPage, plus cancel and confirm text views. All views are looked
 * up in onCreate, so the getters return null until the dialog has been created. No click handlers
 * are set on either button here; the buttons and the wheel are exposed through getters. The page
 * count must be in place before onCreate runs, because the list is built there once.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;

import java.util.Arrays;

public class PageSelectDialog extends Dialog {

	private TextView cancel_btn;
	private TextView confirm_btn;
	private WheelView wheelview;
	private String[] pages;
	private int mPage = 1;

	public PageSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public PageSelectDialog(Context context) {
		super(context, R.style.dialog_anim);
	}

	protected PageSelectDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * page sets how many entries the wheel will list; a negative value would make the array
	 * allocation in onCreate throw.
	 */
	public PageSelectDialog(Context context, int page, String phone) {
		this(context);
		mPage = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_page_layout);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		wheelview = (WheelView) findViewById(R.id.wheelview);

		// 设置点击Dia以外的位置Dia会消失
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		Point outSize = new Point();
		window.getWindowManager().getDefaultDisplay().getSize(outSize);
		// The width comes from Settings.DISPLAY_WIDTH and the height wraps the content, so the
		// dialog spans the screen and sits at its bottom edge.
		wl.width = Settings.DISPLAY_WIDTH;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);

		// Labels are one-based. For example, mPage 3 yields "1", "2", "3", and mPage 0 gives the
		// wheel an empty list.
		pages = new String[mPage];
		for (int i = 0; i < mPage; i++) {
			pages[i] = (i + 1) + "";
		}
		wheelview.setOffset(1);
		wheelview.setSeletion(0);
		wheelview.setItems(Arrays.asList(pages));
		wheelview.getSeletedItem();

		// 添加change事件
		wheelview.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {

			}
		});
	}

	public TextView getCancel_btn() {
		return cancel_btn;
	}

	public void setCancel_btn(TextView cancel_btn) {
		this.cancel_btn = cancel_btn;
	}

	public TextView getConfirm_btn() {
		return confirm_btn;
	}

	public void setConfirm_btn(TextView confirm_btn) {
		this.confirm_btn = confirm_btn;
	}

	public WheelView getWheelview() {
		return wheelview;
	}

	public void setWheelview(WheelView wheelview) {
		this.wheelview = wheelview;
	}

	public int getmPage() {
		return mPage;
	}

	/**
	 * This has an effect only if it is called before onCreate, since the page labels are not
	 * rebuilt afterwards.
	 */
	public void setmPage(int mPage) {
		this.mPage = mPage;
	}

}
