package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Envelope helpers and small JSON tools shared by the areas. The app's envelope is
 * {code, message, data} (lists add total); code 0 = failure with message shown, -1 = no rows,
 * other codes = success. A normal answer never carries "error" (the app reads error 0 as an
 * expired session); only expired() does.
 */
final class Api {
	private Api() {
	}

	/** success with data: {code:1, message, data} */
	static JsonObject ok(String message, Object data) {
		JsonObject o = obj("code", 1, "message", message);
		o.add("data", json(data));
		return o;
	}

	static JsonObject ok(String message) {
		return obj("code", 1, "message", message);
	}

	static JsonObject fail(String message) {
		return obj("code", 0, "message", message);
	}

	/** The answer to an unknown or expired token. */
	static JsonObject expired() {
		JsonObject o = fail("登录凭证失效，请重新登录");
		o.addProperty("error", 0);
		return o;
	}

	/**
	 * One page of a list, by the request's page (from 1) and limit (absent: the whole list):
	 * {code:1, message, total:"n", data:[...]}, or code -1 with data [] when the page is empty.
	 */
	static JsonObject page(Req req, List<JsonObject> rows) {
		int limit = req.num("limit", 0);
		int page = Math.max(1, req.num("page", 1));
		List<JsonObject> part = rows;
		if (limit > 0) {
			int from = Math.min(rows.size(), (page - 1) * limit);
			part = rows.subList(from, Math.min(rows.size(), from + limit));
		}
		JsonObject o = obj("code", part.isEmpty() ? -1 : 1, "message", part.isEmpty() ? "暂无数据" : "获取成功",
				"total", String.valueOf(rows.size()));
		o.add("data", json(part));
		return o;
	}

	/** The rows whose field (as text) equals the request's field of the same name; all when the request has none or 99/-1/"". */
	static List<JsonObject> filter(Req req, List<JsonObject> rows, String reqKey, String rowKey) {
		String want = req.str(reqKey);
		if (want == null || want.isEmpty() || "99".equals(want) || "-1".equals(want)) {
			return rows;
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (want.equals(text(r.get(rowKey)))) {
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * Keeps the records of a report of edge nodes or host agents ({key: [...]}), each made by take
	 * with the id of its row in the table of whichever account owns it; all of them or, when one is
	 * unreadable or names no such row, none.
	 */
	static JsonObject report(Req req, String key, String table, String name, List<JsonObject> to, Function<JsonObject, JsonObject> take) {
		List<JsonObject> add = new ArrayList<JsonObject>();
		try {
			for (JsonElement e : req.raw(key).getAsJsonArray()) {
				JsonObject x = take.apply(e.getAsJsonObject());
				if (req.store.anyRow(table, text(x.get("id"))) == null) {
					return fail(name + "不存在: " + text(x.get("id")));
				}
				add.add(x);
			}
		} catch (RuntimeException e) {
			return fail("记录不完整");
		}
		to.addAll(add);
		return ok("已记录" + add.size() + "条");
	}

	/** Newest first, as lists are shown. */
	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		java.util.Collections.reverse(out);
		return out;
	}

	/** Builds an object from key, value pairs (values: String, Number, Boolean, JsonElement, null). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object i : (Collection<?>) v) {
				a.add(json(i));
			}
			return a;
		}
		return new JsonPrimitive(v.toString());
	}

	static JsonArray strings(String... values) {
		JsonArray a = new JsonArray();
		for (String s : values) {
			a.add(s);
		}
		return a;
	}

	/** A scalar as text ("3" for 3 or "3"), JSON text for anything else, null for null. */
	static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			if (p.isNumber()) {
				double d = p.getAsDouble();
				if (d == Math.rint(d) && !Double.isInfinite(d)) {
					return String.valueOf((long) d);
				}
			}
			return p.getAsString();
		}
		return e.toString();
	}

	static JsonObject byId(Iterable<? extends JsonElement> rows, String id) {
		for (JsonElement e : rows) {
			if (e.isJsonObject() && id.equals(text(e.getAsJsonObject().get("id")))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The rows with one of the ids. */
	static List<JsonObject> byIds(List<JsonObject> rows, List<String> ids) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (ids.contains(text(r.get("id")))) {
				out.add(r);
			}
		}
		return out;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** now as "yyyy-MM-dd HH:mm:ss" (or another pattern) */
	static String now() {
		return time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	static String time(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** Copies the request's text fields named in keys onto the row (only those sent). */
	static void copy(Req req, JsonObject row, String... keys) {
		for (String k : keys) {
			if (req.has(k)) {
				row.add(k, req.raw(k));
			}
		}
	}

	static String money(double yuan) {
		return String.format("%.2f", yuan);
	}
}
