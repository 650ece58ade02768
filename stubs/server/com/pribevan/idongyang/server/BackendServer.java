/*
 * Backend replacement (stand-in for the app's server, which can't be had): a small in-memory
 * HTTPS server on 127.0.0.1:8080 built on the JDK's com.sun.net.httpserver. Its TLS key and
 * certificate are the JVM's default key store, which stubs/keystore.sh makes for the tests' JVM
 * (surefire names it as the key and trust store). It routes on the
 * path's last two segments ("user/Login", "news/GetComment", ...) whatever the host and prefix,
 * since the app calls one backend under several base URLs. Each area registers its endpoints
 * from its own class (CollectorApi, CommonApi, UserApi, NewsApi, ForumApi, ActiveApi); content
 * that no job of the app creates comes from seed.json beside this file.
 */
package com.pribevan.idongyang.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class BackendServer {

	public static final int PORT = 8080;

	/** One endpoint: gets the request, answers a JSON-able object, a String or a byte[]. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** What an endpoint receives: the path, headers, form fields, uploaded files and raw body. */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> headers = new HashMap<>();
		public Map<String, String> form = new LinkedHashMap<>();
		public Map<String, byte[]> files = new LinkedHashMap<>();
		public byte[] body;

		public String get(String name) {
			String value = form.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name)) {
					return e.getValue();
				}
			}
			return null;
		}

		public String bodyText() {
			return body == null ? "" : new String(body, StandardCharsets.UTF_8);
		}
	}

	private static BackendServer sInstance;

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpsServer mServer;
	private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();
	/** Every request received, oldest first ("user/Login"), for tests that check what was sent. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/** Starts the server once per process; later calls return the running one. */
	public static synchronized BackendServer start() throws Exception {
		if (sInstance == null) {
			sInstance = new BackendServer();
		}
		return sInstance;
	}

	private BackendServer() throws Exception {
		CollectorApi.register(this);
		CommonApi.register(this);
		UserApi.register(this);
		NewsApi.register(this);
		ForumApi.register(this);
		ActiveApi.register(this);
		MineApi.register(this);
		// TCP_NODELAY: without it each TLS handshake's small writes wait on delayed ACKs
		System.setProperty("sun.net.httpserver.nodelay", "true");
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		mServer.setExecutor(Executors.newFixedThreadPool(4));
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	/** Sets the route's handler and returns the one it replaces (a test may put it back). */
	public Handler route(String lastTwoSegments, Handler handler) {
		return mRoutes.put(lastTwoSegments, handler);
	}

	/** The last two path segments, which is what the routes are keyed on. */
	static String routeOf(String path) {
		String[] parts = path.split("/");
		List<String> segments = new ArrayList<>();
		for (String p : parts) {
			if (!p.isEmpty()) {
				segments.add(p);
			}
		}
		int n = segments.size();
		if (n == 0) {
			return "";
		}
		return n == 1 ? segments.get(0) : segments.get(n - 2) + "/" + segments.get(n - 1);
	}

	/** A success envelope with the given keys. */
	public static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("code", 1);
		result.put("message", "");
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			result.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return result;
	}

	/** An error envelope: another code with its message. */
	public static Map<String, Object> error(int code, String message) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("code", code);
		result.put("message", message);
		return result;
	}

	/**
	 * The verification code last sent to phone for type (1 register, 2 SMS login, 3 change
	 * password) and not yet used: what its owner reads in the SMS. Null if none.
	 */
	public static String sms(String phone, String type) {
		synchronized (UserApi.USERS) {
			return UserApi.CODES.get(phone + "/" + type);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		try {
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				request.headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
			}
			request.body = readAll(exchange.getRequestBody());
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, request.form);
			}
			String type = request.header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(request.bodyText(), request.form);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(type, request.body, request.form, request.files);
			}
			requests.add(request);
			Handler handler = mRoutes.get(routeOf(request.path));
			if (handler == null) {
				handler = mRoutes.get(routeOf(request.path).replaceAll("^.*/", ""));
			}
			if (handler == null) {
				send(exchange, 404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer = handler.handle(request);
			if (answer instanceof byte[]) {
				send(exchange, 200, "application/octet-stream", (byte[]) answer);
			} else if (answer instanceof String) {
				send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String text, Map<String, String> into) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
