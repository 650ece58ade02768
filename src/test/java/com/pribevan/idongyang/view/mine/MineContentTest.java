package com.pribevan.idongyang.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** M1-M6: the mine tab and the screens it opens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MineContentTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** Content is made through the backend's own endpoints (those jobs are tested elsewhere). */
	static JsonObject call(String route, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		Request request = new Request.Builder().url("http://app.example:8080/api/" + route).post(body.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			return new JsonParser().parse(response.body().string()).getAsJsonObject();
		}
	}

	/** Registers the phone (or logs it in by SMS code when taken), saved as the app saves a login. */
	static String[] signIn(String phone) throws Exception {
		JsonObject code = call("user/GetVerCode", "phone", phone, "type", "1");
		JsonObject user = code.get("code").getAsInt() == 1
				? call("user/Register", "phone", phone, "password", "abc123", "vcode", code.get("vcode").getAsString())
				: call("user/Login", "phone", phone, "vcode",
						call("user/GetVerCode", "phone", phone, "type", "2").get("vcode").getAsString());
		UserInfo info = new Gson().fromJson(user.get("UserInfo"), UserInfo.class);
		MyApplication.mUserInfo.saveUserInfo(info);
		return new String[] {"userid", "" + info.getUserid(), "accesstoken", info.getAccesstoken()};
	}

	static String freshPhone() {
		return String.format("136%08d", (System.nanoTime() / 1000) % 100000000);
	}

	static String[] with(String[] token, String... form) {
		String[] all = new String[token.length + form.length];
		System.arraycopy(token, 0, all, 0, token.length);
		System.arraycopy(form, 0, all, token.length, form.length);
		return all;
	}

	/** The main screen with the mine tab shown. */
	static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a row of the mine tab and starts the screen it opens. */
	static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabShowsTheCountersOfWhatTheUserMade() throws Exception {
		String[] me = signIn(freshPhone());
		call("user/Collect", with(me, "type", "1", "collection_id", "1001"));
		call("news/Comment", with(me, "type", "1", "newid", "1002", "content", "写得好"));
		call("news/Comment", with(me, "type", "1", "newid", "1003", "content", "再看一遍"));
		call("interest/SendPost", with(me, "title", "周末去哪", "content", "求推荐"));

		MainActivity main = mineTab();
		Waits.until("the counters", () -> "2".equals(text(main, R.id.mine_comment_tv)));
		assertEquals("1", text(main, R.id.mine_colletion_tv));
		assertEquals("1", text(main, R.id.mine_release_tv));
		assertEquals(MyApplication.mUserInfo.getNickname(), text(main, R.id.mine_username));
		assertEquals(View.GONE, main.findViewById(R.id.mine_release_gl).getVisibility());

		main.findViewById(R.id.login_out_btn).performClick();
		assertEquals("请先登录", text(main, R.id.mine_colletion_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void myCollectionsListThePagesAndOpenTheItem() throws Exception {
		String[] me = signIn(freshPhone());
		String[] news = {"1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008", "1009", "1010", "1011"};
		for (String id : news) {
			call("user/Collect", with(me, "type", "1", "collection_id", id));
		}
		MyCollectionActivity screen = open(mineTab(), R.id.mine_collection_lay, MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mine_collection_list);
		Waits.until("page 1", () -> list.getAdapter().getCount() - 2 == 10);
		System.out.println("DBG children=" + list.getChildCount() + " h=" + list.getHeight() + " last=" + list.getLastVisiblePosition());
		list.setSelection(11);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("DBG children=" + list.getChildCount() + " h=" + list.getHeight() + " last=" + list.getLastVisiblePosition());
		Waits.until("both pages", () -> list.getAdapter().getCount() - 2 == 11);
		assertTrue(Waits.texts(list).contains("吴宁街道老旧小区改造启动"));

		list.getChildAt(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1011", next.getStringExtra("newid"));
	}
}
