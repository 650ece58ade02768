/*
 * Each test starts from loginScreen, which clears the stored user and builds a fresh
 * LoginActivity, and checks the stored user's fields after logging in. Phone accounts are
 * registered fresh through Accounts. The third-party tests put new ids into the static QQ, Weibo
 * and WeChat fields so each login is a first-time user, and the @After method restores those
 * fields. The forum-panel test logs in by email with a fixed account that the backend is expected
 * to know.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.text;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A1 password login with its checks, A3 QQ / Weibo / WeChat login, A4 the forum-account panel. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/**
	 * Runs after every test, so an id changed by one test does not carry into the next.
	 */
	@After
	public void resetStandIns() {
		Accounts.resetStandIns();
	}

	private static LoginActivity loginScreen() {
		// Clearing the stored user first keeps a login from an earlier step or test from passing
		// for this one.
		MyApplication.mUserInfo.delUserInfo();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void passwordLogin() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		LoginActivity login = loginScreen();
		type(login, R.id.key, phone);
		type(login, R.id.password, "abc123");
		tap(login, R.id.login_button);
		Waits.until("logged in", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, MyApplication.mUserInfo.getPhone());
		assertTrue(MyApplication.mUserInfo.getUserid() > 0);
	}

	@Test
	public void loginChecksThePhoneAndPasswordAndShowsTheServersAnswer() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		LoginActivity login = loginScreen();
		// The checks run in order: no phone, a phone one digit short, no password, then a wrong
		// password. The first three are asserted at once; only the fourth waits for the server.
		tap(login, R.id.login_button);
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		// Dropping the first digit of the 11-digit number leaves 10 digits, which the screen must
		// reject as a phone number.
		type(login, R.id.key, phone.substring(1));
		tap(login, R.id.login_button);
		assertEquals("您输入的手机号不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.key, phone);
		tap(login, R.id.login_button);
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "abc124");
		tap(login, R.id.login_button);
		Waits.until("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal the button is enabled again, and the user stays logged out.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		assertFalse(login.isFinishing());
		assertEquals(0, MyApplication.mUserInfo.getUserid());

		Accounts.tapWhileTheServerFails(login, R.id.login_button, "user/Login");
	}

	@Test
	public void qqWeiboAndWechatLoginWithoutPhoneOpenTheProfile() throws Exception {
		// qqLogin uses a new QQ open id, so the account has no phone and the profile screen
		// follows.
		LoginActivity login = Accounts.qqLogin();
		assertEquals(Tencent.OPEN_ID, MyApplication.mUserInfo.getQq_openid());
		PersonalIfoActivity profile = Accounts.next(login, PersonalIfoActivity.class);
		assertEquals(Tencent.NICKNAME, text(profile, R.id.personal_user_name));
		// For an account without a phone, the phonephone view must be visible.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.phonephone).getVisibility());

		// A new Weibo uid makes another first-time account, and loginScreen clears the QQ user
		// first.
		SsoHandler.UID = Accounts.newId();
		login = loginScreen();
		tap(login, R.id.weibo_login);
		Waits.until("Weibo login", login::isFinishing);
		assertEquals(SsoHandler.UID, MyApplication.mUserInfo.getSina_openid());
		assertEquals(SsoHandler.SCREEN_NAME, MyApplication.mUserInfo.getNickname());
		Accounts.next(login, PersonalIfoActivity.class);

		WXAPIFactory.OPEN_ID = "wx" + Accounts.newId();
		login = loginScreen();
		tap(login, R.id.weixin_login);
		// WeChat login goes through WXEntryActivity, which finishes once the login is done.
		WXEntryActivity wechat = Accounts.next(login, WXEntryActivity.class);
		Waits.until("WeChat login", wechat::isFinishing);
		assertEquals(WXAPIFactory.OPEN_ID, MyApplication.mUserInfo.getWx_openid());
		assertTrue(MyApplication.mUserInfo.getUserid() > 0);
	}

	@Test
	public void forumAccountLoginByEmail() throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.lLogin);
		assertEquals(View.VISIBLE, login.findViewById(R.id.lin_two).getVisibility());
		tap(login, R.id.type_ll);
		// type_ll opens a dialog for choosing the account type, and email_tv picks email.
		ShadowDialog.getLatestDialog().findViewById(R.id.email_tv).performClick();
		type(login, R.id.account_et, "banzhu@forum.example");
		type(login, R.id.password_et, "abc123");
		tap(login, R.id.commit_tv);
		Waits.until("forum login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("banzhu", MyApplication.mUserInfo.getAccount());
		assertEquals(5002, MyApplication.mUserInfo.getUid());
		assertTrue(MyApplication.mUserInfo.getUserid() > 0);
	}
}
