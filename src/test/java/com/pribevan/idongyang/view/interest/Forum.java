package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pribevan.idongyang.Backend;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.result.model.UserInfo;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicLong;


/**
 * Test helper for the forum screens: content other jobs make, made through the backend's own
 * endpoints (their tests are elsewhere), a signed-in user, rows and the screens started.
 */
final class Forum {

	/**
	 * Seeded from the clock, so names differ from those of earlier runs the backend kept. Mod 10^7
	 * keeps the value within the 8 digits of user(): 1234567 gives phone 13901234567.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 10000000);

	private Forum() {
	}

	/** A name no earlier test used: the backend keeps what they wrote. */
	static String unique(String prefix) {
		// One counter serves names and phones, so none repeat within a run.
		return prefix + NEXT.incrementAndGet();
	}

	static JsonObject call(String route, String... form) throws Exception {
		return Backend.call(route, form);
	}

	/** A new user, registered by phone (A5); returns userid and accesstoken. */
	static String[] user() throws Exception {
		String phone = "139" + String.format("%08d", NEXT.incrementAndGet());
		JsonObject user = call("user/Register", "phone", phone, "password", "abc123", "vcode", Backend.sms(phone, "1")).getAsJsonObject("UserInfo");
		return new String[] {user.get("userid").getAsString(), user.get("accesstoken").getAsString()};
	}

	/** A new user with a forum account of its own (F6). */
	static String[] poster() throws Exception {
		String[] me = user();
		String account = unique("fu");
		call("user/RegisterDiscuzUser", "userid", me[0], "accesstoken", me[1], "account", account,
				"email", account + "@forum.example", "password", "abc123");
		return me;
	}

	/** A thread (F7's work) in the section; returns its id. */
	static int post(String[] by, int fid, String title) throws Exception {
		// The newest row is taken as this post. Nothing else may post to the section between these
		// two calls.
		call("interest/SendPost", "userid", by[0], "accesstoken", by[1], "fid", fid + "", "typeid", "",
				"title", title, "content", title + "的内容");
		JsonObject rows = call("interest/GetSubSectionList", "fid", fid + "", "page", "1");
		return rows.getAsJsonArray("subsectionlist").get(0).getAsJsonObject().get("pid").getAsInt();
	}

	/** Saves the user signed in as the app saves a login (the logins are tested elsewhere). */
	static void signIn(String[] user) throws Exception {
		JsonObject info = call("user/AutoLogin", "userid", user[0], "accesstoken", user[1]).getAsJsonObject("UserInfo");
		// Writes the login straight into the app's saved user, skipping the login screens.
		MyApplication.mUserInfo.saveUserInfo(new Gson().fromJson(info, UserInfo.class));
	}

	/** The user of a seeded forum account (banzhu is the moderator), signed in with it (A4). */
	static String[] login(String account) throws Exception {
		JsonObject user = call("user/DiscuzLogin", "account", account, "password", "abc123").getAsJsonObject("UserInfo");
		return new String[] {user.get("userid").getAsString(), user.get("accesstoken").getAsString()};
	}

	static View row(RecyclerView list, int position) {
		return Waits.row(list, position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The request of the screen `from` started last for a result, which must be of that class. */
	static ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> type) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// Fails if the screen started anything other than that class.
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Waits.next(from, type);
	}
}
