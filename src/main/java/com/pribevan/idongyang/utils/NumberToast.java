/*
 * Builds a toast from a custom layout instead of the platform default: the text sits in a TextView
 * stretched to the display width held in Settings, and the toast is pinned to the top of the
 * screen.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Settings;

/**
 * 自定义Toast
 */

public class NumberToast extends Toast {

	public NumberToast(Context context) {
		super(context);
	}

	/**
	 * Static, and returns a plain Toast rather than a NumberToast; as with Toast.makeText, the
	 * caller still has to call show().
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.toast_xml, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_tv);
		tv.getLayoutParams().width = Settings.DISPLAY_WIDTH;
		tv.setText(text);
		toast.setView(view);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

}
