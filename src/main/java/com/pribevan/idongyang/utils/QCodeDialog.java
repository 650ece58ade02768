/*
 * Shows a centered, dimmed dialog with a QR code image built from the text passed to the activity
 * constructor. Only that constructor builds content: it stores the activity and text, then init
 * inflates the layout, encodes the text through EncodingHandler with size argument 350, and sizes
 * the window. The other constructors set no content view.
 */
package com.pribevan.idongyang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.view.base.BaseActivity;

public class QCodeDialog extends Dialog {

	private ImageView img;
	private BaseActivity mBaseActivity;
	private String qcode;

	public QCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	public QCodeDialog(Context context) {
		super(context);
	}

	protected QCodeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public QCodeDialog(BaseActivity activity, String qcode) {
		super(activity, R.style.dim_dialog);
		mBaseActivity = activity;
		// qcode has to be assigned before init(), because findView encodes it right away.
		this.qcode = qcode;
		init();
	}

	public void init() {
		findView();
		addListener();
		Window dialogWindow = QCodeDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is 280dp converted to pixels for this activity, the height follows the
		// content, and the background behind the dialog is dimmed to half.
		lp.width = DensityUtils.dp2px(mBaseActivity, 280f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.5f;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	private void addListener() {

	}

	private void findView() {
		View view = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.qcode_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		img = (ImageView) view.findViewById(R.id.qcode_img);
		Bitmap bitmap = null;
		// If encoding throws WriterException, the bitmap stays null and setImageBitmap(null)
		// leaves the image view empty.
		try {
			bitmap = EncodingHandler.createQRCode(qcode, 350);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		img.setImageBitmap(bitmap);
	}

}
