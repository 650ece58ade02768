/*
 * Each test registers a fresh phone, clears the stored user and opens the login screen. codeSent
 * then moves to the SMS-login screen and requests a code, waiting until the code field shows.
 * Codes are read from the backend's SMS record under type "2". One test logs in and hands the
 * result back to the login screen, which finishes. The other checks an empty code, a wrong code
 * and a failing server, each of which leaves the user logged out and the button usable.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A2: login with an SMS code (FreeLoginActivity, from the login screen), with its checks. */
@RunWith(RobolectricTestRunner.class)
public class FreeLoginActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The SMS-login screen opened from the login screen, with the code for the phone sent. */
	private static FreeLoginActivity codeSent(LoginActivity login, String phone) throws Exception {
		tap(login, R.id.quick_login);
		FreeLoginActivity free = Accounts.next(login, FreeLoginActivity.class);
		type(free, R.id.telephone_et, phone);
		tap(free, R.id.time_tv);
		// The code layout becoming visible is the sign that the code request was answered.
		Waits.until("the code sent", () -> free.findViewById(R.id.vcode_layout).getVisibility() == View.VISIBLE);
		return free;
	}

	@Test
	public void smsCodeLogin() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		// register leaves the account logged in, so clearing it makes this login the one that
		// stores the user.
		MyApplication.mUserInfo.delUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FreeLoginActivity free = codeSent(login, phone);
		type(free, R.id.code_et, BackendServer.sms(phone, "2"));
		tap(free, R.id.denglu_btn);
		Waits.until("logged in", free::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, MyApplication.mUserInfo.getPhone());
		assertTrue(MyApplication.mUserInfo.getUserid() > 0);
		// Robolectric does not pass results between activities, so the SMS screen's result code is
		// delivered to the login screen by hand, with a null intent.
		shadowOf(login).receiveResult(free.getIntent(), shadowOf(free).getResultCode(), null);
		// The login screen must finish itself on that result.
		assertTrue(login.isFinishing());
	}

	@Test
	public void theCodeMustBeTypedAndMatchTheSentOne() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		MyApplication.mUserInfo.delUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FreeLoginActivity free = codeSent(login, phone);
		// An empty code is refused on the screen itself, so the toast is checked without waiting.
		tap(free, R.id.denglu_btn);
		assertEquals("请输入您的验证码", ShadowToast.getTextOfLatestToast());
		// Prefixing x makes a code that cannot match the sent one, so the refusal has to come from
		// the server.
		type(free, R.id.code_et, "x" + BackendServer.sms(phone, "2"));
		tap(free, R.id.denglu_btn);
		Waits.until("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(free.findViewById(R.id.denglu_btn).isEnabled());
		assertFalse(free.isFinishing());
		// A userid of 0 means no user was stored.
		assertEquals(0, MyApplication.mUserInfo.getUserid());

		Accounts.tapWhileTheServerFails(free, R.id.denglu_btn, "user/Login");
	}
}
