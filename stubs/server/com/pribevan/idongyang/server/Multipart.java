/*
 * Part of the backend replacement (see BackendServer): splits a multipart/form-data body into
 * its text fields and its files.
 */
package com.pribevan.idongyang.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

class Multipart {

	static void parse(String contentType, byte[] body, Map<String, String> form, Map<String, byte[]> files) {
		int at = contentType.indexOf("boundary=");
		if (at < 0 || body == null) {
			return;
		}
		String boundaryText = contentType.substring(at + 9).replace("\"", "");
		int semi = boundaryText.indexOf(';');
		if (semi >= 0) {
			boundaryText = boundaryText.substring(0, semi);
		}
		byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headerStart);
			if (next < 0 || headerStart >= body.length) {
				return;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			if (headerEnd < 0 || headerEnd > next) {
				return;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name, content);
				} else {
					form.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		String marker = " " + key + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int end = headers.indexOf('"', at + marker.length());
		return headers.substring(at + marker.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
