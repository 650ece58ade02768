/*
 * Part of the backend replacement (see BackendServer): reads seed.json, the content that no job
 * of the app creates (news, categories, specials, sections, shops, activities, votes, services,
 * cover pictures, the version record).
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Seed {

	private static JsonObject sRoot;

	public static synchronized JsonObject root() {
		if (sRoot == null) {
			try (Reader reader = new InputStreamReader(
					Seed.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
				sRoot = new JsonParser().parse(reader).getAsJsonObject();
			} catch (Exception e) {
				throw new IllegalStateException("seed.json", e);
			}
		}
		return sRoot;
	}

	public static JsonArray array(String key) {
		JsonElement e = root().get(key);
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}

	public static JsonObject object(String key) {
		JsonElement e = root().get(key);
		return e == null ? new JsonObject() : e.getAsJsonObject();
	}
}
