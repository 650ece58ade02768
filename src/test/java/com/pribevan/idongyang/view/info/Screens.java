package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.view.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Test helper for the news, home and push screens: opening screens, rows, a signed-in user. */
public final class Screens {

	private Screens() {
	}

	/** The main screen, its news tab showing the first channel's news. */
	public static ActivityController<MainActivity> main() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		RecyclerView news = (RecyclerView) main.get().findViewById(R.id.content_rv);
		Waits.until("the news", () -> news.getAdapter().getItemCount() > 1);
		return main;
	}

	/** The screen the activity started last, which must be of that class, opened. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The row shown at that adapter position, scrolled into view and laid out. */
	public static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		layout(list);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Lays the view out as a screen would (the paused looper runs no layout passes by itself). */
	public static void layout(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Text typed into a field the user tapped (Robolectric's getCurrentFocus needs telling), then send tapped. */
	public static void type(Activity activity, int field, String text, int send) {
		EditText input = (EditText) activity.findViewById(field);
		input.requestFocus();
		shadowOf(activity).setCurrentFocus(input);
		input.setText(text);
		activity.findViewById(send).performClick();
	}

	/** A backend endpoint called directly, for what other jobs make (their tests are elsewhere). */
	public static JsonObject call(String route, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		Request request = new Request.Builder().url("http://app.example:8080/api/" + route).post(body.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			return new JsonParser().parse(response.body().string()).getAsJsonObject();
		}
	}

	/** A new user registered with the backend and saved as the app saves a login. */
	public static UserInfo signIn() throws Exception {
		String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
		String vcode = call("user/GetVerCode", "phone", phone, "type", "1").get("vcode").getAsString();
		JsonObject user = call("user/Register", "phone", phone, "password", "abc123", "vcode", vcode);
		UserInfo info = new Gson().fromJson(user.get("UserInfo"), UserInfo.class);
		MyApplication.mUserInfo.saveUserInfo(info);
		return info;
	}
}
