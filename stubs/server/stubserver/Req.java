package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: its fields (JSON body, form body, multipart text parts and query string, all
 * in one JsonObject), its uploaded files, and the account its token names.
 */
public final class Req {
	final String path;
	final JsonObject body = new JsonObject();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Scheme and host:port this server was reached at, for the URLs it hands out. */
	final String origin;
	final Store store;
	Account acc;

	Req(HttpExchange ex, String path, byte[] raw, Store store) {
		this.path = path;
		this.store = store;
		String host = ex.getRequestHeaders().getFirst("Host");
		this.origin = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(raw, type);
		} else if (text.startsWith("{")) {
			JsonObject o = JsonParser.parseString(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				body.add(e.getKey(), e.getValue());
			}
		} else if (!text.isEmpty()) {
			form(text);
		}
	}

	private void form(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			body.addProperty(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// a raw (unencoded) query such as the demos' Chinese class name
			return s;
		}
	}

	/** Splits a multipart/form-data body: text parts become fields, file parts go to files. */
	private void multipart(byte[] raw, String type) {
		int b = type.toLowerCase().indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		// ISO-8859-1 keeps one char per byte, so offsets in the string are offsets in raw.
		String all = new String(raw, StandardCharsets.ISO_8859_1);
		String mark = "--" + boundary;
		int at = all.indexOf(mark);
		while (at >= 0) {
			int start = at + mark.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + mark, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = all.substring(start, headEnd);
			byte[] content = new byte[next - headEnd - 4];
			System.arraycopy(raw, headEnd + 4, content, 0, content.length);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					files.put(name, content);
				} else {
					body.addProperty(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	private static String attr(String head, String key) {
		String k = " " + key + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int end = head.indexOf('"', i + k.length());
		return end < 0 ? null : head.substring(i + k.length(), end);
	}

	boolean has(String key) {
		JsonElement e = body.get(key);
		return e != null && !e.isJsonNull();
	}

	/** The field as text (a number as its digits, an object or array as JSON), or null. */
	String str(String key) {
		JsonElement e = body.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	String str(String key, String def) {
		String s = str(key);
		return s == null ? def : s;
	}

	/** The field as a whole number (from a number or from digit text), else def. */
	int num(String key, int def) {
		String s = str(key);
		if (s == null) {
			return def;
		}
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	JsonElement raw(String key) {
		return body.get(key);
	}

	/** A list of ids sent as "3,7" or as a JSON array of numbers or strings. */
	List<String> ids(String key) {
		List<String> out = new ArrayList<String>();
		JsonElement e = body.get(key);
		if (e == null || e.isJsonNull()) {
			return out;
		}
		if (e.isJsonArray()) {
			for (JsonElement i : (JsonArray) e) {
				out.add(Api.text(i));
			}
		} else {
			for (String s : e.getAsString().split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}
}
