package com.pribevan.idongyang.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Test helper for the account screens: fresh phone numbers and third-party ids (the backend keeps
 * what earlier tests wrote), typing and tapping, and a phone account registered as a user does it
 * (login screen, register, the SMS code, the password), which leaves it logged in.
 */
public final class Accounts {

	/**
	 * Starts from the clock, below 50,000,000, so numbers from earlier runs on the kept backend
	 * are unlikely to repeat; atomic, so no two calls share a number.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 50000000);
	/**
	 * Kept at class load, before tests overwrite these statics, so resetStandIns can put them
	 * back.
	 */
	private static final String QQ = Tencent.OPEN_ID;
	private static final String WEIBO = SsoHandler.UID;
	private static final String WECHAT = WXAPIFactory.OPEN_ID;

	private Accounts() {
	}

	public static String newPhone() {
		// A counter of 1235 gives 13700001235, eleven digits; the counter starts under 50,000,000,
		// so it stays eight digits for a long while.
		return "137" + String.format("%08d", NEXT.incrementAndGet());
	}

	/** Digits, as a Weibo uid is. */
	public static String newId() {
		// A counter of 1235 gives 6000001235; the sum needs a long.
		return String.valueOf(6000000000L + NEXT.incrementAndGet());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Waits.next(from, type);
	}

	/** Taps until the screen starts `type`, as a user does while the answer it needs is on its way. */
	public static <T extends Activity> T tapUntilNext(final Activity screen, final int id, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		// Tapped again until a screen starts, as the button may do nothing until an earlier answer
		// arrives.
		Waits.until("the next screen", () -> {
			tap(screen, id);
			started[0] = shadowOf(screen).getNextStartedActivity();
			return started[0] != null;
		});
		// getNextStartedActivity takes the intent off the queue, so it is kept here to check and
		// build from.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Registers the phone from the login screen (A5); the new user is then logged in. */
	public static void register(final String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.reginster);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.phone_et, phone);
		tap(register, R.id.reg_code);
		// The code is read from the backend once it is sent.
		Waits.until("the SMS", () -> BackendServer.sms(phone, "1") != null);
		type(register, R.id.code_et, BackendServer.sms(phone, "1"));
		final FinishActivity finish = tapUntilNext(register, R.id.next_go_btn, FinishActivity.class);
		type(finish, R.id.input_secret, password);
		type(finish, R.id.confirm_password, password);
		tap(finish, R.id.unfinish_button);
		Waits.until("registered", finish::isFinishing);
	}

	/** Logs in with a QQ account never seen before (so without phone); returns the login screen. */
	public static LoginActivity qqLogin() throws Exception {
		// A fresh open id, so the backend sees a QQ account it doesn't know.
		Tencent.OPEN_ID = "QQ" + newId();
		// Logged out first, so the login screen starts without a user.
		MyApplication.mUserInfo.delUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.qq_login);
		Waits.until("QQ login", login::isFinishing);
		return login;
	}

	/** The phone account signs in on another device, which makes the token saved here stale. */
	public static void signInElsewhere(String phone, String password) throws Exception {
		Request login = new Request.Builder().url("https://app.example:8080/zhebao/api/user/Login")
				.post(new FormBody.Builder().add("phone", phone).add("password", password).build()).build();
		// Sent outside the app, so only the token the app saved goes stale.
		new OkHttpClient().newCall(login).execute().close();
	}

	/** How many requests for the route the backend got with these form fields (name, value, ...). */
	public static int sent(String route, String... fields) throws Exception {
		// Read under the list's lock, as the backend may add requests while this counts.
		List<BackendServer.Request> requests = BackendServer.start().requests;
		int n = 0;
		synchronized (requests) {
			for (BackendServer.Request r : requests) {
				boolean match = r.path.endsWith(route);
				// Fields go in name and value pairs; with no fields, every request to the route
				// counts, and a name without a value is ignored.
				for (int i = 0; match && i + 1 < fields.length; i += 2) {
					match = fields[i + 1].equals(r.get(fields[i]));
				}
				n += match ? 1 : 0;
			}
		}
		return n;
	}

	/** Taps the button while the route fails with HTTP 500: the failure shows, and the button works again. */
	public static void tapWhileTheServerFails(Activity screen, int button, String route) throws Exception {
		// The handler it replaces comes back and is put back in the finally block.
		BackendServer.Handler real = BackendServer.start().route(route, r -> {
			throw new IllegalStateException("the server fails: HTTP 500");
		});
		try {
			tap(screen, button);
			Waits.until("the server's failure", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure the button must work again.
			assertTrue(screen.findViewById(button).isEnabled());
		} finally {
			BackendServer.start().route(route, real);
		}
	}

	/** Gives the QQ, Weibo and WeChat stand-ins back their own identities. */
	public static void resetStandIns() {
		Tencent.OPEN_ID = QQ;
		SsoHandler.UID = WEIBO;
		WXAPIFactory.OPEN_ID = WECHAT;
	}
}
