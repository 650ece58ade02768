/*
 * Registers a fresh account, then sends feedback from the SuggestionActivity opened by
 * SettingActivity, and counts the requests the backend logged. The second test signs the same
 * phone in elsewhere first, so the token held in MyApplication.mUserInfo is stale when feedback is
 * sent. The result code the feedback screen sets is then handed to the settings screen by hand,
 * which must close and clear the user id.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** A10: feedback from the settings; a stale token there logs the user out of the settings (A9). */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void feedbackFromTheSettingsIsSentUnlessEmpty() throws Exception {
		Accounts.register(Accounts.newPhone(), "abc123");
		// The id as a string, to match the form field that the log records.
		String me = "" + MyApplication.mUserInfo.getUserid();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(settings, R.id.opption);
		SuggestionActivity feedback = Accounts.next(settings, SuggestionActivity.class);
		// With nothing typed, the send tap must leave the screen open.
		tap(feedback, R.id.send);
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.opption_et, "希望增加夜间模式");
		tap(feedback, R.id.send);
		Waits.until("sent", feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Exactly one FeedBack request from this user, and that one carried the typed text, so the
		// empty tap sent none.
		assertEquals(1, Accounts.sent("user/FeedBack", "userid", me));
		assertEquals(1, Accounts.sent("user/FeedBack", "userid", me, "content", "希望增加夜间模式"));
	}

	@Test
	public void aStaleTokenLogsOutOfTheSettings() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		// Signing in again elsewhere makes the token saved by the registration stale.
		Accounts.signInElsewhere(phone, "abc123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(settings, R.id.opption);
		SuggestionActivity feedback = Accounts.next(settings, SuggestionActivity.class);
		type(feedback, R.id.opption_et, "你好");
		tap(feedback, R.id.send);
		Waits.until("answered", feedback::isFinishing);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The result is not routed back on its own here, so the feedback screen's result code is
		// delivered to the settings screen directly.
		shadowOf(settings).receiveResult(feedback.getIntent(), shadowOf(feedback).getResultCode(), null);
		assertTrue(settings.isFinishing());
		// A user id of 0 means the saved login was cleared.
		assertEquals(0, MyApplication.mUserInfo.getUserid());
	}
}
