/*
 * Routes a BaseResult to one of three listener callbacks. Code 1 is success. Any other code is an
 * error, and its server message may be toasted. A null result counts as a network failure with a
 * fixed toast. SimpleOnHandleListener supplies empty callbacks, so callers override only the ones
 * they need.
 */
package com.pribevan.idongyang.utils;

import android.content.Context;
import android.widget.Toast;

import com.pribevan.idongyang.result.BaseResult;

public class ResultHandler {

	public static class SimpleOnHandleListener<T> implements OnHandleListener<T> {

		@Override
		public void onSuccess(T result) {

		}

		@Override
		public void onNetError() {

		}

		@Override
		public void onError(int code, String message) {

		}

	}

	public static interface OnHandleListener<T> {
		public void onSuccess(T result);

		public void onNetError();

		public void onError(int code, String message);
	}

	public static <T extends BaseResult> void Handle(Context context, T result,
			OnHandleListener<T> resultOk) {
		// Toasts are on by default in this overload.
		Handle(context, result, true, resultOk);
	}

	public static <T extends BaseResult> void Handle(Context context, T result,
			boolean showToast, OnHandleListener<T> resultOk) {
		if (result != null) {
			if (result.getCode() == 1) {
				if (resultOk != null) {
					resultOk.onSuccess(result);
				}
			} else {
				if (showToast) {
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				if (resultOk != null) {
					resultOk.onError(result.getCode(), result.getMessage());
				}
			}
		} else {
			// The listener may be null; each callback is then skipped, and only the toast, if
			// enabled, reports the failure.
			if (resultOk != null) {
				resultOk.onNetError();
			}
			if (showToast) {
				Toast.makeText(context, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
