/*
 * Tests how AutoLoginActivity, the splash, hands over to the next screen. Whether it is skipped,
 * timed out by its countdown or left with failed cover loads, it must start exactly one screen,
 * and with a saved user it first calls user/AutoLogin. Each test checks the started intent, then
 * usually idles the main looper for ten seconds and asserts that no second start follows. That
 * catches a skip and a countdown both handing over. Accounts is reset after each test, and routes
 * swapped on the shared BackendServer are restored in finally.
 */
package com.pribevan.idongyang.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.mine.Accounts;
import com.pribevan.idongyang.view.mine.PersonalIfoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** S1 and S2: the splash hands over once, logging in again with the saved token (user/AutoLogin). */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@After
	public void resetStandIns() {
		Accounts.resetStandIns();
	}

	/** The splash once its covers show and its countdown runs. */
	private static AutoLoginActivity splash() throws Exception {
		AutoLoginActivity splash = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		ViewPager covers = (ViewPager) splash.findViewById(R.id.auto_viewpager);
		Waits.until("the covers", () -> covers.getAdapter() != null);
		return splash;
	}

	/** Skips the splash and returns the screen it went on to. */
	private static Intent skip() throws Exception {
		// The next started activity is read only after isFinishing turns true, because the
		// auto-login answer arrives asynchronously after the tap.
		AutoLoginActivity splash = splash();
		splash.findViewById(R.id.skip).performClick();
		Waits.until("auto login", splash::isFinishing);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void skippingWithoutASavedUserHandsOverOnce() throws Exception {
		assertEquals(MainActivity.class.getName(), skip().getComponent().getClassName());
		// Ten idle seconds let any pending countdown run out, so a second hand-over would show up
		// here as another started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theSavedUserIsLoggedInAgainAndOneWithoutPhoneGoesToTheProfile() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		// register leaves the new user in MyApplication.mUserInfo. The auto login must restore
		// that same id and phone.
		int me = MyApplication.mUserInfo.getUserid();
		assertEquals(MainActivity.class.getName(), skip().getComponent().getClassName());
		assertEquals(me, MyApplication.mUserInfo.getUserid());
		assertEquals(phone, MyApplication.mUserInfo.getPhone());

		// The activity started by qqLogin is drained so it is not read as the skip's hand-over.
		// The next skip must then lead to PersonalIfoActivity.
		shadowOf(Accounts.qqLogin()).getNextStartedActivity();
		assertEquals(PersonalIfoActivity.class.getName(), skip().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theCountdownsEndLogsInAgainTooAndAStaleTokenLogsOut() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		// Signing in elsewhere makes the saved token stale. The countdown's auto login is then
		// refused, the expired-login toast shows, and the user id drops to 0.
		Accounts.signInElsewhere(phone, "abc123");
		AutoLoginActivity splash = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Waits.until("auto login", splash::isFinishing);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.mUserInfo.getUserid());
	}

	@Test
	public void aServerErrorOpensTheMainScreenKeepingTheUserAndTwoTapsLogInOnce() throws Exception {
		Accounts.register(Accounts.newPhone(), "abc123");
		int me = MyApplication.mUserInfo.getUserid();
		AtomicInteger calls = new AtomicInteger();
		BackendServer server = BackendServer.start();
		// The route answers the first call with error code 2 and throws on every later call, so
		// calls counts the logins that reached the server.
		BackendServer.Handler real = server.route("user/AutoLogin", r -> {
			if (calls.incrementAndGet() > 1) {
				throw new IllegalStateException("the server fails: HTTP 500");
			}
			return BackendServer.error(2, "系统维护中");
		});
		try {
			AutoLoginActivity splash = splash();
			// Two quick taps on skip must send one login. The second call counted at the end comes
			// from the next splash, not from the double tap.
			splash.findViewById(R.id.skip).performClick();
			splash.findViewById(R.id.skip).performClick();
			Waits.until("the refusal", splash::isFinishing);
			// An error answer still opens the main screen and toasts the server's own message.
			assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
			assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

			// the next start: the countdown's login meets HTTP 500
			AutoLoginActivity again = splash();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Waits.until("the server error", again::isFinishing);
			assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Two calls in all and an unchanged user id mean that neither the error code nor HTTP
			// 500 logged the user out.
			assertEquals(2, calls.get());
			assertEquals(me, MyApplication.mUserInfo.getUserid());
		} finally {
			server.route("user/AutoLogin", real);
		}
	}

	@Test
	public void aResumeWhoseAnswerHasNoCoversCountsDownOnceFromFive() throws Exception {
		ActivityController<AutoLoginActivity> controller = Robolectric.buildActivity(AutoLoginActivity.class).setup();
		ViewPager covers = (ViewPager) controller.get().findViewById(R.id.auto_viewpager);
		Waits.until("the covers", () -> covers.getAdapter() != null && covers.getAdapter().getCount() == 2);
		BackendServer server = BackendServer.start();
		// While the activity pauses and resumes, the cover route answers with only a time of 3 and
		// no covers, so the adapter drops to one page.
		BackendServer.Handler real = server.route("common/GetCover", r -> BackendServer.ok("time", 3));
		try {
			controller.pause().resume();
			Waits.until("the answer without covers", () -> covers.getAdapter().getCount() == 1);
		} finally {
			server.route("common/GetCover", real);
		}
		// After ten idle seconds the countdown text must read 0, with exactly one MainActivity
		// start. So the resumed load did not start a second countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("0", ((TextView) controller.get().findViewById(R.id.textView)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void twoFailedCoverLoadsHandOverOnce() throws Exception {
		// Inside withoutNetwork every cover load fails, and the failure shows up as a drawable in
		// the image view. The test clears that drawable so the second failure, after resume, can
		// be detected the same way.
		Waits.withoutNetwork(() -> {
			ActivityController<AutoLoginActivity> controller = Robolectric.buildActivity(AutoLoginActivity.class).setup();
			ImageView cover = (ImageView) controller.get().findViewById(R.id.auto_imageview);
			Waits.until("the first failure", () -> cover.getDrawable() != null);
			cover.setImageDrawable(null);
			controller.pause().resume();
			Waits.until("the second failure", () -> cover.getDrawable() != null);
			Waits.until("the hand-over", controller.get()::isFinishing);
		});
		// The two failures together must produce a single hand-over.
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
