/*
 * Sends SDK data by HTTP POST, starting a new thread for each request. Device ids go as a
 * URL-encoded form with no result. Events go as a JSON array, and the outcome is handed back on
 * the main thread. Both paths share the private post helper, which writes the body as UTF-8 and
 * reads the whole response as a string.
 */
package com.calbedor.tasdk.httpservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * sdk的http通讯：每个请求在后台线程执行，结果回到主线程交给监听
 */
public class TAHttpServiceImpl {
	private static final int TIMEOUT = 10000;

	private Handler mHandler;

	public TAHttpServiceImpl(Context context) {
		// A Handler on the main looper, so listener callbacks run on the UI thread whichever
		// thread finished the request.
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 以表单POST上传设备ID，结果不需要
	 */
	public void sendDeviceId(final HashMap<String, String> params, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						// Keys and values are encoded as UTF-8. A null value makes the encoder
						// throw; the catch below swallows that, so nothing is sent.
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/x-www-form-urlencoded");
					post(url, headers, form.toString());
				} catch (Exception e) {
					// 设备ID上传失败不影响数据统计
				}
			}
		}.start();
	}

	/**
	 * 以JSON数组POST上传统计数据，带上 TACODE、TAAPPKEY 头
	 */
	public void sendTaDate(final JSONArray body, final HashMap<String, String> headers, final String url,
			final HttpStringRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				Exception error = null;
				try {
					// Copies the caller's headers, so adding Content-Type leaves their map
					// unchanged; any Content-Type they passed is replaced.
					HashMap<String, String> all = new HashMap<String, String>(headers);
					all.put("Content-Type", "application/json; charset=utf-8");
					response = post(url, all, body.toString());
				} catch (Exception e) {
					error = e;
				}
				final String result = response;
				final Exception exception = error;
				// When the listener runs, exactly one of result and exception is non-null.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCompletion(result, exception);
					}
				});
			}
		}.start();
	}

	private static String post(String url, Map<String, String> headers, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For HTTP error status codes, getInputStream throws, so such a response reaches the
			// listener as an exception rather than as a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
