// Part of the backend stand-in: an HTTP reply (the JSON envelope {"status","error","data"}, bare JSON, text or bytes).
package stubs.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Reply {

	public final int code;
	public final String contentType;
	public final byte[] body;

	public Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply ok(Object data) {
		return envelope("OK", "", data);
	}

	public static Reply error(String error) {
		return envelope("ERROR", error, "");
	}

	public static Reply envelope(String status, String error, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", status);
			o.put("error", error);
			o.put("data", data == null ? JSONObject.NULL : data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json(o.toString());
	}

	/** JSON text; characters beyond ASCII are written as \\u escapes, whatever charset the reader uses. */
	public static Reply json(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 0x80) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return new Reply(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
	}

	public static Reply text(String text) {
		return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] data) {
		return new Reply(200, contentType, data);
	}

	public static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
	}
}
