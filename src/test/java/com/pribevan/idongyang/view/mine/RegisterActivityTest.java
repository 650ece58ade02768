/*
 * Registers an account end to end through the Robolectric screens against the local BackendServer,
 * then checks the signed-in state left in MyApplication.mUserInfo. The second test walks the input
 * checks in order. A ten-digit phone on RegisterActivity comes first. FinishActivity is then
 * opened directly with the register extras and receives a five-character password, then two
 * entries that differ. Only then is the final tap sent down the server-failure path.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A5: register with the SMS code, then the password (FinishActivity); the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Started once for the class; both tests send requests to it.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void registerWithTheSmsCodeThenAPasswordLogsIn() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, MyApplication.mUserInfo.getPhone());
		// A positive id and a non-empty token show that the server's answer was saved, not just
		// the typed phone.
		assertTrue(MyApplication.mUserInfo.getUserid() > 0);
		assertFalse(MyApplication.mUserInfo.getAccesstoken().isEmpty());
	}

	@Test
	public void aShortPhoneGetsNoCodeAndThePasswordMustBeSixCharactersTypedTwice() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits: the code button must answer with the phone error toast.
		type(register, R.id.phone_et, "1371234567");
		tap(register, R.id.reg_code);
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent().putExtra("goToRegister", true).putExtra("RegisterPhone", Accounts.newPhone())
				.putExtra("RegisterCode", "123456");
		FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
		// Both fields hold the same five characters, so the toast can only come from the length
		// check and not from the match check.
		type(finish, R.id.input_secret, "abc12");
		type(finish, R.id.confirm_password, "abc12");
		tap(finish, R.id.unfinish_button);
		assertEquals("设置的密码不能少于6位", ShadowToast.getTextOfLatestToast());
		// Only the first field changes, so the length check now passes and the two fields differ.
		type(finish, R.id.input_secret, "abc123");
		tap(finish, R.id.unfinish_button);
		assertEquals("您输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the screen.
		assertFalse(finish.isFinishing());

		type(finish, R.id.confirm_password, "abc123");
		// Both fields now match, so the last tap reaches the register request; it is handed to
		// Accounts with that route so the tap runs while the server fails.
		Accounts.tapWhileTheServerFails(finish, R.id.unfinish_button, "user/Register");
	}
}
