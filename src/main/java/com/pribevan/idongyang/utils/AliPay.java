package com.pribevan.idongyang.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order with Alipay: hands the server's order info to the Alipay SDK off the main thread
 * and tells the user how the payment ended.
 */
public class AliPay {

	public static class Builder {

		private final Activity mActivity;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public void Pay(final String orderInfo) {
			// PayTask.pay blocks until the payment ends, so it cannot run on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// true lets the SDK show its own loading indicator while it works.
					final String result = new PayTask(mActivity).pay(orderInfo, true);
					// A Toast must be shown from the UI thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, message(resultStatus(result)), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
		}
	}

	/** The resultStatus part of the SDK's "resultStatus={...};memo={...};result={...}". */
	static String resultStatus(String result) {
		if (result != null) {
			for (String part : result.split(";")) {
				if (part.startsWith("resultStatus=")) {
					// This strips the braces, so "resultStatus={9000}" gives "9000".
					return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
		// A null result or one without a resultStatus part gives "", which message reports as a
		// failure.
		return "";
	}

	static String message(String status) {
		// 9000 is success, 8000 is awaiting confirmation and 6001 is cancelled. Every other code,
		// including "", counts as failure.
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "支付结果确认中";
		} else if ("6001".equals(status)) {
			return "支付已取消";
		}
		return "支付失败";
	}
}
