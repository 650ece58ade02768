/*
 * Exercises the two forum-account screens against the test backend. It binds a seeded account from
 * the forum tab, registers a new account through the register screen started for a result, and
 * checks the fields each screen tests before and after calling the server. Each test signs in a
 * fresh app user first. commit resets the toast log, so each check reads only the toast its own
 * tap produced.
 */
package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F6: binding an existing forum account, registering a new one, and the checks of both screens. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/**
	 * Sets the text of the EditText with that id on the screen.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps commit and returns the toast it shows. */
	static String commit(Activity screen) throws Exception {
		// Cleared first, so the wait cannot pass on a toast left by an earlier commit.
		ShadowToast.reset();
		screen.findViewById(R.id.commit_tv).performClick();
		Waits.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindAnExistingAccountAndRegisterANewOne() throws Exception {
		// dongyang may be bound by an earlier test: its owner unbinds it (A8)
		String[] owner = Forum.login("dongyang");
		Forum.call("user/UnBindDiscuzUser", "userid", owner[0], "accesstoken", owner[1]);
		// A fresh user with no forum account, so the add button opens BBSLoginActivity.
		Forum.signIn(Forum.user());
		MainActivity main = InterestFragmentTest.forumTab();
		InterestFragmentTest.tab(main).findViewById(R.id.add_iv).performClick();
		BBSLoginActivity login = Forum.next(main, BBSLoginActivity.class);
		type(login, R.id.account_et, "dongyang");
		type(login, R.id.password_et, "abc123");
		login.findViewById(R.id.commit_tv).performClick();
		// Binding finishes the login screen with RESULT_OK and stores the forum uid and account on
		// the app's user.
		Waits.until("bound", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(5001, MyApplication.mUserInfo.getUid());
		assertEquals("dongyang", MyApplication.mUserInfo.getAccount());

		// A second fresh user, since the first now has dongyang bound.
		Forum.signIn(Forum.user());
		InterestFragmentTest.tab(main).findViewById(R.id.add_iv).performClick();
		login = Forum.next(main, BBSLoginActivity.class);
		login.findViewById(R.id.register_ll).performClick();
		// Register is started for a result and built from that intent, since Robolectric does not
		// launch it.
		ShadowActivity.IntentForResult request = Forum.nextForResult(login, BBSRegisterActivity.class);
		BBSRegisterActivity register = Robolectric.buildActivity(BBSRegisterActivity.class, request.intent).setup().get();
		String account = Forum.unique("new");
		type(register, R.id.account_et, account);
		type(register, R.id.email_et, account + "@forum.example");
		type(register, R.id.password_et, "abc123");
		type(register, R.id.password_re_et, "abc123");
		register.findViewById(R.id.commit_tv).performClick();
		Waits.until("registered", register::isFinishing);
		assertEquals(account, MyApplication.mUserInfo.getAccount());
		// Hands the register result to login as Android would. Login must then finish with
		// RESULT_OK itself.
		shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountEmailAndPasswordChecks() throws Exception {
		Forum.signIn(Forum.user());
		BBSLoginActivity login = Robolectric.buildActivity(BBSLoginActivity.class).setup().get();
		type(login, R.id.account_et, "ab");
		// A two-character account fails the 3 to 15 length rule before any request is made.
		assertEquals("账号必须为3-15位", commit(login));
		login.findViewById(R.id.type_ll).performClick();
		// Switching the login type to email through the dialog changes the check applied to the
		// account field.
		ShadowDialog.getLatestDialog().findViewById(R.id.email_tv).performClick();
		assertEquals("邮箱", Forum.text(login.getWindow().getDecorView(), R.id.type_tv));
		type(login, R.id.account_et, "dongyang@forum");
		assertEquals("请输入正确的邮箱", commit(login));
		type(login, R.id.account_et, "dongyang@forum.example");
		type(login, R.id.password_et, "ABC123");
		assertEquals("密码必须有一个小写字母", commit(login));
		type(login, R.id.password_et, "abc999");
		// abc999 passes the local checks and is refused by the server, which also leaves the
		// password field cleared.
		assertEquals("密码错误", commit(login));
		assertEquals("", Forum.text(login.getWindow().getDecorView(), R.id.password_et));

		BBSRegisterActivity register = Robolectric.buildActivity(BBSRegisterActivity.class).setup().get();
		type(register, R.id.account_et, "dongyang");
		type(register, R.id.email_et, Forum.unique("x") + "@forum.example");
		type(register, R.id.password_et, "abcdef");
		// abcdef is all lowercase letters and fails the register screen's password rule.
		assertEquals("密码必须有一个小写字母或者数字", commit(register));
		type(register, R.id.password_et, "abc123");
		type(register, R.id.password_re_et, "abc124");
		assertEquals("两次密码输入不一致", commit(register));
		type(register, R.id.password_re_et, "abc123");
		// With matching passwords the request reaches the server, which rejects the taken dongyang
		// account and clears the repeat field.
		assertEquals("该账号已存在", commit(register));
		assertEquals("", Forum.text(register.getWindow().getDecorView(), R.id.password_re_et));
	}
}
