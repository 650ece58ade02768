/*
 * Registers a fresh phone, then opens settings and goes through the code step of FreeLoginActivity
 * with SMS type "3". On ChangePasswordActivity it sets a new password, after one attempt made
 * while the route fails. It then clears the stored user and logs in with the new password, which
 * shows the change reached the backend.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.text;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;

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

/** A6: change the password from the settings: the SMS code step, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void changePasswordWithTheSmsCodeThenLogInWithTheNewOne() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// register leaves the new account logged in, and for that account the change-password
		// entry must be visible.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.change_password).getVisibility());
		tap(settings, R.id.change_password);
		FreeLoginActivity codeStep = Accounts.next(settings, FreeLoginActivity.class);
		// The title shows that the code screen was opened for a password change.
		assertEquals("修改密码", text(codeStep, R.id.title_name));
		type(codeStep, R.id.telephone_et, phone);
		tap(codeStep, R.id.time_tv);
		Waits.until("the code sent", () -> codeStep.findViewById(R.id.vcode_layout).getVisibility() == View.VISIBLE);
		// The code is read from the backend's SMS record under type "3", unlike the "1" that
		// register reads and the "2" that SMS login reads.
		type(codeStep, R.id.code_et, BackendServer.sms(phone, "3"));
		tap(codeStep, R.id.denglu_btn);
		ChangePasswordActivity change = Accounts.next(codeStep, ChangePasswordActivity.class);
		type(change, R.id.password_et_one, "xyz789");
		type(change, R.id.password_et_two, "xyz789");
		// The first tap meets a failing route and must leave the button usable; the tap after it
		// reaches the real handler.
		Accounts.tapWhileTheServerFails(change, R.id.changepassword_btn, "user/ChangePassWord");
		tap(change, R.id.changepassword_btn);
		Waits.until("changed", change::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// Clears the stored user so the login screen starts logged out.
		MyApplication.mUserInfo.delUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.key, phone);
		type(login, R.id.password, "xyz789");
		tap(login, R.id.login_button);
		Waits.until("logged in with the new password", login::isFinishing);
	}
}
