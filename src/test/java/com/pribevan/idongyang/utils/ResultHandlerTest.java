/*
 * Checks how ResultHandler.Handle turns a BaseResult into exactly one listener callback and, by
 * default, a toast. A result with code 1 goes to onSuccess with no toast, any other code goes to
 * onError with its code and message and toasts that message, and a null result goes to onNetError
 * with the network failure toast. The tests run under Robolectric with a plain Application, so
 * toasts are read back through ShadowToast.
 */
package com.pribevan.idongyang.utils;

import android.app.Application;

import com.pribevan.idongyang.result.BaseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultHandlerTest {

	/**
	 * Appends each callback to calls as it arrives, giving a string such as "success;". One
	 * assertion then catches a missing callback, an extra one or the wrong one. The last success
	 * result, error code and message are kept for checking.
	 */
	private static class Recorder implements ResultHandler.OnHandleListener<BaseResult> {
		String calls = "";
		BaseResult success;
		int code;
		String message;

		@Override
		public void onSuccess(BaseResult result) {
			calls += "success;";
			success = result;
		}

		@Override
		public void onNetError() {
			calls += "netError;";
		}

		@Override
		public void onError(int code, String message) {
			calls += "error;";
			this.code = code;
			this.message = message;
		}
	}

	/**
	 * Builds a result with only its code and message set, so each test chooses exactly the branch
	 * it needs.
	 */
	private static BaseResult result(int code, String message) {
		BaseResult result = new BaseResult();
		result.setCode(code);
		result.setMessage(message);
		return result;
	}

	@Test
	public void codeOneIsSuccessWithoutToast() {
		Recorder recorder = new Recorder();
		BaseResult ok = result(1, "");

		ResultHandler.Handle(RuntimeEnvironment.getApplication(), ok, recorder);

		assertEquals("success;", recorder.calls);
		assertSame(ok, recorder.success);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherCodeIsErrorWithItsMessageToastedUnlessToastsAreOff() {
		Recorder recorder = new Recorder();

		ResultHandler.Handle(RuntimeEnvironment.getApplication(), result(11, "请重新登录"), recorder);

		assertEquals("error;", recorder.calls);
		assertEquals(11, recorder.code);
		assertEquals("请重新登录", recorder.message);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

		Recorder quiet = new Recorder();
		// The overload taking false leaves the error callback in place but shows no toast, so the
		// count stays at the one toast from the first call.
		ResultHandler.Handle(RuntimeEnvironment.getApplication(), result(2, "失败"), false, quiet);

		assertEquals("error;", quiet.calls);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void nullResultIsNetErrorWithToast() {
		Recorder recorder = new Recorder();

		ResultHandler.Handle(RuntimeEnvironment.getApplication(), null, recorder);

		assertEquals("netError;", recorder.calls);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
