// Part of the backend stand-in: one HTTP request as the handlers see it (host, path, query, form or multipart body, session user).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	/** One part of a multipart/form-data body. */
	public static class Part {
		public String name, fileName, contentType;
		public byte[] data;

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	public final String method, host, path, rawQuery, contentType;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> parts = new LinkedHashMap<>();
	public final String sessid;
	public Store.User user;

	public Request(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		method = ex.getRequestMethod();
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') >= 0) h = h.substring(0, h.indexOf(':'));
		}
		host = h == null ? "" : h.toLowerCase();
		path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		rawQuery = uri.getRawQuery();
		contentType = ex.getRequestHeaders().getFirst("Content-Type");
		sessid = ex.getRequestHeaders().getFirst("sessid");

		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
		body = buf.toByteArray();

		parseForm(rawQuery);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart();
		} else if (body.length > 0 && (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	/** The parameter, or "" when it is missing. */
	public String text(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart() {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) break;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
			if (next < 0) break;
			Part part = new Part();
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.fileName = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			part.data = new byte[next - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
			if (part.name != null) {
				parts.put(part.name, part);
				if (part.fileName == null) params.put(part.name, part.text());
			}
			pos = next + 2;
		}
	}

	private static String attribute(String header, String name) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
