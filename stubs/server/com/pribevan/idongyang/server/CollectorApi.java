/*
 * Part of the backend replacement (see BackendServer): the analytics SDK's collector (openapi/appDeviceId and the event uploads).
 * It keeps what it receives in memory, for tests to read, and answers the plain body "ok".
 */
package com.pribevan.idongyang.server;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorApi {

	/** One event upload: its TACODE and TAAPPKEY headers and its JSON array of events. */
	public static class Upload {
		public final String taCode;
		public final String taAppKey;
		public final List<Map<String, String>> events;

		Upload(String taCode, String taAppKey, List<Map<String, String>> events) {
			this.taCode = taCode;
			this.taAppKey = taAppKey;
			this.events = events;
		}
	}

	/** The device id forms received (mpId, uvCookie, deviceId), oldest first. */
	public static final List<Map<String, String>> DEVICE_IDS = new CopyOnWriteArrayList<>();

	/** The event uploads received, oldest first. */
	public static final List<Upload> UPLOADS = new CopyOnWriteArrayList<>();

	static void register(BackendServer server) {
		server.route("openapi/appDeviceId", req -> {
			DEVICE_IDS.add(req.form);
			return "ok";
		});
		server.route("openapi/collect", req -> {
			List<Map<String, String>> events = BackendServer.GSON.fromJson(req.bodyText(),
					new TypeToken<List<Map<String, String>>>() {}.getType());
			UPLOADS.add(new Upload(req.header("TACODE"), req.header("TAAPPKEY"), events));
			return "ok";
		});
	}
}
