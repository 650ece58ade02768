/*
 * Part of the backend replacement (see BackendServer): common/* and file/upload, the province /
 * city / county data (active/GetPCA), and the files the answers point at: uploads (file/show),
 * the APK of the version record, and a small generated PNG for every picture URL of the form
 * https://<host>/pic/<name>.png that seed.json names.
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class CommonApi {

	/** Rows per page of the news, comment, collection and vote lists. */
	static final int PAGE_SIZE = 10;
	/** Where the uploaded files are served back. */
	static final String FILE_URL = "https://app.example:8080/upload/file/show?id=";

	private static final Pattern PIC = Pattern.compile("^https://[^/]+/pic/([^/?]+\\.png)$");
	/** Uploaded files; a file's id is its index + 1. */
	static final List<byte[]> FILES = new ArrayList<>();

	static void register(BackendServer server) {
		routePictures(server, Seed.root());
		server.route("common/GetCover", req -> {
			JsonObject cover = Seed.object("cover");
			return ok("picurl", cover.get("picurl"), "time", cover.get("time"));
		});
		server.route("common/Version", CommonApi::version);
		server.route("apk/idongyang.apk", req -> ("idongyang " + Seed.object("version").get("version_code").getAsString())
				.getBytes(StandardCharsets.UTF_8));
		server.route("common/UploadClientId", CommonApi::uploadClientId);
		server.route("file/upload", CommonApi::upload);
		server.route("file/show", CommonApi::file);
		server.route("active/GetPCA", req -> ok("plist", Seed.array("pca")));
	}

	// ---- helpers for this side of the server (UserApi, NewsApi) ----

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static int page(BackendServer.Request req) {
		return Math.max(1, req.getInt("page"));
	}

	static <T> List<T> pageOf(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	static int haveMore(List<?> all, int page) {
		return all.size() > page * PAGE_SIZE ? 1 : 0;
	}

	/** The URL of an uploaded file, null if there is none with that id. */
	static String fileUrl(int fileid) {
		synchronized (FILES) {
			return fileid < 1 || fileid > FILES.size() ? null : FILE_URL + fileid;
		}
	}

	// ---- endpoints ----

	/** The version record for the device type asked for (1 = Android); none for another. */
	private static Object version(BackendServer.Request req) {
		JsonObject v = Seed.object("version");
		if (!v.get("devicetype").getAsString().equals(req.get("devicetype"))) {
			return ok("Version", null);
		}
		JsonObject answer = new JsonObject();
		for (Map.Entry<String, JsonElement> e : v.entrySet()) {
			if (!"devicetype".equals(e.getKey())) {
				answer.add(e.getKey(), e.getValue());
			}
		}
		return ok("Version", answer);
	}

	private static Object uploadClientId(BackendServer.Request req) {
		String clientid = req.get("clientid");
		if (clientid.isEmpty()) {
			return error(2, "clientid不能为空");
		}
		synchronized (UserApi.CLIENT_IDS) {
			UserApi.CLIENT_IDS.put(clientid, req.get("userid"));
		}
		return ok();
	}

	private static Object upload(BackendServer.Request req) {
		byte[] file = req.files.get("file");
		if (file == null || file.length == 0) {
			return error(2, "请选择要上传的文件");
		}
		synchronized (FILES) {
			FILES.add(file);
			return ok("fileid", FILES.size(), "fileurl", FILE_URL + FILES.size());
		}
	}

	private static Object file(BackendServer.Request req) {
		int id = req.getInt("id");
		synchronized (FILES) {
			return id < 1 || id > FILES.size() ? error(2, "文件不存在") : FILES.get(id - 1);
		}
	}

	private static void routePictures(BackendServer server, JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> child : e.getAsJsonObject().entrySet()) {
				routePictures(server, child.getValue());
			}
		} else if (e.isJsonArray()) {
			for (JsonElement child : e.getAsJsonArray()) {
				routePictures(server, child);
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = PIC.matcher(e.getAsString());
			if (m.matches()) {
				String name = m.group(1);
				server.route("pic/" + name, req -> png(name));
			}
		}
	}

	/** A small picture of one colour, told apart by its name. */
	static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
