package com.pribevan.idongyang;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.server.BackendServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test helper: calls the backend replacement directly, for what other jobs make (their own tests
 * drive those jobs through the screens).
 */
public final class Backend {

	private Backend() {
	}

	/**
	 * The form is name/value pairs in order. A trailing name without a value is ignored.
	 */
	public static JsonObject call(String route, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		// The request always goes to the same base URL. The route is appended after /api/.
		Request request = new Request.Builder().url("https://app.example:8080/api/" + route).post(body.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			// The body must be a JSON object; any other body throws. try-with-resources closes the
			// response.
			return new JsonParser().parse(response.body().string()).getAsJsonObject();
		}
	}

	/** The phone's account (registered if new, else logged in by SMS code), saved as a login saves it. */
	public static UserInfo signIn(String phone) throws Exception {
		// A type-1 code request that answers code 1 is taken as a new phone. The code it sent is
		// then used to register.
		JsonObject code = call("user/GetVerCode", "phone", phone, "type", "1");
		JsonObject user = code.get("code").getAsInt() == 1
				? call("user/Register", "phone", phone, "password", "abc123", "vcode", BackendServer.sms(phone, "1"))
				: call("user/Login", "phone", phone, "vcode", sms(phone, "2"));
		UserInfo info = new Gson().fromJson(user.get("UserInfo"), UserInfo.class);
		// The user is saved as a login saves it, so screens opened afterwards see a signed-in
		// user.
		MyApplication.mUserInfo.saveUserInfo(info);
		return info;
	}

	/** Asks a verification code for the phone and returns it as its owner reads it, from the SMS. */
	public static String sms(String phone, String type) throws Exception {
		// The code must be requested before it can be read back from the server's SMS record.
		call("user/GetVerCode", "phone", phone, "type", type);
		return BackendServer.sms(phone, type);
	}
}
