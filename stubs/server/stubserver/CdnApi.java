package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * CDN: channel (domain) types, the account's storage setting and buckets, channels (list, add,
 * update, start/stop/delete, ICP lookup), cache refreshes, and the statistics. Channel status:
 * 1 running, 0 stopped (the app's status filter: 99 all, 1 启用, 6 配置中, 0 停用). The stand-in
 * carries no traffic: the statistics are summed from the access records handed to cdn/accessLog,
 * as the edge nodes would report them (none: a zero report row a period, empty figures).
 */
final class CdnApi {
	static final int RUNNING = 1;
	static final int STOPPED = 0;

	private CdnApi() {
	}

	static void install(StubServer s) {
		Store st = s.store;

		s.on("cdn/profileDetail", r -> Api.ok("获取成功", st.domainTypes));
		// object storage counts as opened (status "1") once the account has a bucket
		s.on("vss/userSetting", r -> Api.ok("获取成功", Api.obj("uid", r.acc.uid, "status", r.acc.table("buckets").isEmpty() ? "0" : "1")));
		s.on("vss/listBuckets", r -> Api.ok("获取成功", r.acc.table("buckets")));
		// the storage console (another client) creates buckets; the app only lists them
		s.on("vss/createBucket", r -> {
			String name = r.str("bucket", "").trim();
			if (!name.matches("[a-z0-9][a-z0-9-]{2,62}")) {
				return Api.fail("Bucket名称不正确");
			}
			for (JsonObject b : r.acc.table("buckets")) {
				if (name.equals(Api.text(b.get("bucket")))) {
					return Api.fail("该Bucket已存在");
				}
			}
			r.acc.table("buckets").add(Api.obj("id", String.valueOf(st.nextId()), "bucket", name, "owner", r.acc.username));
			return Api.ok("创建成功");
		});

		s.on("cdn/domainList", r -> {
			List<JsonObject> rows = Api.filter(r, r.acc.table("domains"), "search_status", "status");
			return Api.page(r, Api.newestFirst(Api.filter(r, rows, "id", "id")));
		});

		s.on("cdn/icp", r -> {
			String domain = r.str("domain", "").trim().toLowerCase();
			if (!isDomain(domain)) {
				return Api.fail("域名格式不正确");
			}
			return Api.obj("code", 1, "message", "已备案", "icp", icp(domain));
		});

		s.on("cdn/domainAdd", r -> {
			String name = r.str("name", "").trim().toLowerCase();
			String type = r.str("type", "cloud");
			String origin = r.str("origintype", "");
			JsonObject dt = null;
			for (JsonElement e : st.domainTypes) {
				if (type.equals(Api.text(e.getAsJsonObject().get("type")))) {
					dt = e.getAsJsonObject();
				}
			}
			if (!isDomain(name)) {
				return Api.fail("域名格式不正确");
			}
			for (JsonObject d : r.acc.table("domains")) {
				if (name.equals(Api.text(d.get("name")))) {
					return Api.fail("该域名已添加");
				}
			}
			if (dt == null) {
				return Api.fail("加速类型不正确");
			}
			int id = st.nextId();
			JsonObject d = Api.obj("id", id, "uid", r.acc.uid, "username", r.acc.username, "name", name, "type", type,
					"type_zh", dt.get("type_zh"), "icp", icp(name), "cname", name + ".cdn.example", "siteinfo", "",
					"note", "", "monitorurl", "http://" + name + "/", "cachetype", "followOrigin", "cacheconf", new JsonArray(),
					"createtime", Api.now(), "updatetime", Api.now());
			String err = origin(r, d, origin);
			if (err != null) {
				return Api.fail(err);
			}
			status(d, RUNNING);
			r.acc.table("domains").add(d);
			return Api.ok("添加成功");
		});

		s.on("cdn/domainUpdate", r -> {
			JsonObject d = r.acc.find("domains", r.str("id"));
			if (d == null) {
				return Api.fail("频道不存在");
			}
			if (r.has("origintype")) {
				String err = origin(r, d, r.str("origintype"));
				if (err != null) {
					return Api.fail(err);
				}
			}
			Api.copy(r, d, "monitorurl", "siteinfo", "note");
			if (r.has("cachetype")) {
				String type = r.str("cachetype");
				if (!"followOrigin".equals(type) && !"cacheStatic".equals(type) && !"custom".equals(type)) {
					return Api.fail("缓存策略不正确");
				}
				JsonArray conf = new JsonArray();
				JsonElement sent = r.raw("cacheconf");
				if (sent != null && sent.isJsonArray()) {
					for (JsonElement c : sent.getAsJsonArray()) {
						// each rule comes as JSON text (or as an object)
						conf.add(c.isJsonPrimitive() ? JsonParser.parseString(c.getAsString()) : c);
					}
				}
				d.addProperty("cachetype", type);
				d.add("cacheconf", conf);
			}
			d.addProperty("updatetime", Api.now());
			return Api.ok("更新成功");
		});

		s.on("cdn/domainStart", r -> setStatus(r, RUNNING, "启动成功"));
		s.on("cdn/domainClose", r -> setStatus(r, STOPPED, "停用成功"));
		s.on("cdn/domainDelete", r -> {
			List<JsonObject> rows = Api.byIds(r.acc.table("domains"), r.ids("domain_ids"));
			if (rows.isEmpty()) {
				return Api.fail("请选择频道");
			}
			r.acc.table("domains").removeAll(rows);
			return Api.ok("删除成功");
		});

		s.on("cdn/refreshList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("refreshes"), "type", "type"))));

		s.on("cdn/refresh", r -> {
			String type = r.str("type", "");
			List<String> urls = new ArrayList<String>();
			for (String u : r.str("urls", "").split("[,\\n]")) {
				if (!u.trim().isEmpty()) {
					urls.add(u.trim());
				}
			}
			if (!"file".equals(type) && !"dir".equals(type)) {
				return Api.fail("刷新类型不正确");
			}
			if (urls.isEmpty()) {
				return Api.fail("请填写要刷新的URL");
			}
			// the stand-in has no cache to purge: a refresh is done at once (status 1)
			r.acc.table("refreshes").add(Api.obj("id", st.nextId(), "type", type, "urls", urls, "objectnum", urls.size(),
					"status", 1, "createtime", Api.now()));
			return Api.ok("提交成功");
		});

		// submitting a task again refreshes its URLs once more: a new task, listed first
		s.on("cdn/refreshById", r -> {
			JsonObject f = r.acc.find("refreshes", r.str("id"));
			if (f == null) {
				return Api.fail("刷新记录不存在");
			}
			JsonObject again = f.deepCopy();
			again.addProperty("id", st.nextId());
			again.addProperty("status", 1);
			again.addProperty("createtime", Api.now());
			r.acc.table("refreshes").add(again);
			return Api.ok("提交成功");
		});

		s.on("cdn/refreshDelete", r -> {
			List<JsonObject> rows = Api.byIds(r.acc.table("refreshes"), r.ids("ids"));
			if (rows.isEmpty()) {
				return Api.fail("请选择刷新记录");
			}
			r.acc.table("refreshes").removeAll(rows);
			return Api.ok("删除成功");
		});

		s.on("cdn/cdnUsers", r -> {
			JsonObject out = new JsonObject();
			List<JsonObject> domains = domainsOf(r, false);
			if ("serviceType".equals(r.str("type"))) {
				JsonObject types = new JsonObject();
				for (JsonObject d : domains) {
					types.add(Api.text(d.get("type")), d.get("type_zh"));
				}
				out.add("serviceTypes", types);
				return types.size() == 0 ? Api.obj("code", -1, "message", "暂无数据", "data", out) : Api.ok("获取成功", out);
			}
			List<String> wanted = ids(r.str("serviceType", ""));
			JsonObject names = new JsonObject();
			for (JsonObject d : domains) {
				if (wanted.isEmpty() || wanted.contains(Api.text(d.get("type")))) {
					names.add(Api.text(d.get("id")), d.get("name"));
				}
			}
			out.add("domains", names);
			return names.size() == 0 ? Api.obj("code", -1, "message", "暂无数据", "data", out) : Api.ok("获取成功", out);
		});

		// an edge node's access records: {logs: [{domain_id, time (epoch s), bytes, code (HTTP),
		// cache (hit | miss), isp, country, province}]}
		s.onPublic("cdn/accessLog", r -> Api.report(r, "logs", "domains", "频道", st.accessLogs, l -> Api.obj("id", Api.text(l.get("domain_id")),
				"time", l.get("time").getAsLong(), "bytes", l.get("bytes").getAsLong(), "code", Api.text(l.get("code")),
				"cache", "hit".equals(Api.text(l.get("cache"))) ? "hit" : "miss", "isp", l.get("isp").getAsString(),
				"country", l.get("country").getAsString(), "province", l.get("province").getAsString())));

		s.on("cdn/domainBandwidth", r -> {
			long[] range = range(r);
			JsonArray report = new JsonArray();
			JsonArray band = new JsonArray();
			if (!domainsOf(r, true).isEmpty()) {
				// bytes a 5-minute slot (start in ms)
				TreeMap<Long, Long> slots = new TreeMap<Long, Long>();
				for (JsonObject l : logs(st, r, range)) {
					slots.merge(l.get("time").getAsLong() / 300 * 300_000, l.get("bytes").getAsLong(), Long::sum);
				}
				boolean hourly = range[1] - range[0] <= 24L * 3600_000;
				Calendar c = Calendar.getInstance();
				for (long t = range[0], end; t < range[1]; t = end) {
					end = next(c, t, hourly);
					long[] p = peakAndSum(slots, t, end);
					report.add(Api.obj("logtime", Api.time(hourly ? "MM-dd HH:00" : "yyyy-MM-dd", t), "maxtx", String.valueOf(p[0]),
							"sumrxtx", String.valueOf(p[1])));
				}
				// a point a 5 minutes, or fewer on long ranges: each the busiest 5 minutes of its step
				long step = Math.max(300_000L, (range[1] - range[0]) / 288 / 300_000 * 300_000);
				for (long t = range[0]; t < Math.min(range[1], System.currentTimeMillis()); t += step) {
					band.add(Api.obj("logtime", String.valueOf(t / 1000), "tx", String.valueOf(peakAndSum(slots, t, t + step)[0])));
				}
			}
			return Api.ok("获取成功", Api.obj("report", report, "bandwidth", band));
		});

		s.on("cdn/domainLogstat", r -> {
			List<JsonObject> logs = logs(st, r, range(r));
			long reqs = logs.size();
			long tx = 0;
			for (JsonObject l : logs) {
				tx += l.get("bytes").getAsLong();
			}
			JsonObject d = new JsonObject();
			for (String t : r.str("types", "").split(",")) {
				switch (t) {
				case "cache":
					JsonObject cache = group(logs, "cache");
					JsonArray graph = new JsonArray();
					for (String k : new String[] { "hit", "miss" }) {
						if (!cache.has(k)) {
							cache.add(k, Api.obj("reqs", 0, "tx", 0));
						}
						if (!logs.isEmpty()) {
							graph.add(Api.strings("hit".equals(k) ? "cdn" : "回源", Api.text(cache.getAsJsonObject(k).get("tx"))));
						}
					}
					d.add("cacheGraph", graph);
					d.add("cache", cache);
					break;
				case "code":
				case "isp":
				case "country":
				case "province":
					d.add(t, group(logs, t));
					break;
				case "summary":
					d.add("summary", Api.obj("reqs", reqs, "tx", tx));
					break;
				default:
				}
			}
			if (d.has("isp")) {
				d.add("ispGraph", graph(d.getAsJsonObject("isp"), 0));
			}
			if (d.has("province")) {
				// percents of all traffic; the app reads a country's percent from this graph by its
				// name, so the countries follow the provinces
				JsonArray y = graph(d.getAsJsonObject("province"), tx);
				if (d.has("country")) {
					for (JsonElement row : graph(d.getAsJsonObject("country"), tx)) {
						if (!d.getAsJsonObject("province").has(row.getAsJsonArray().get(0).getAsString())) {
							y.add(row);
						}
					}
				}
				d.add("provinceGraphY", y);
			}
			return Api.ok("获取成功", d);
		});
	}

	/** The access records of the chosen channels (domainsOf) in [from, to). */
	private static List<JsonObject> logs(Store st, Req r, long[] range) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject d : domainsOf(r, true)) {
			ids.add(Api.text(d.get("id")));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : st.accessLogs) {
			long t = l.get("time").getAsLong() * 1000;
			if (ids.contains(Api.text(l.get("id"))) && t >= range[0] && t < range[1]) {
				out.add(l);
			}
		}
		return out;
	}

	/** The busiest 5 minutes' bytes and all bytes of the slots in [from, to). */
	private static long[] peakAndSum(TreeMap<Long, Long> slots, long from, long to) {
		long[] p = new long[2];
		for (long b : slots.subMap(from, to).values()) {
			p[0] = Math.max(p[0], b);
			p[1] += b;
		}
		return p;
	}

	/** {value of the field: {reqs, tx}} over the records, most traffic first. */
	private static JsonObject group(List<JsonObject> logs, String field) {
		Map<String, long[]> m = new HashMap<String, long[]>();
		for (JsonObject l : logs) {
			long[] v = m.computeIfAbsent(Api.text(l.get(field)), k -> new long[2]);
			v[0]++;
			v[1] += l.get("bytes").getAsLong();
		}
		List<Map.Entry<String, long[]>> rows = new ArrayList<Map.Entry<String, long[]>>(m.entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]));
		JsonObject out = new JsonObject();
		for (Map.Entry<String, long[]> e : rows) {
			out.add(e.getKey(), Api.obj("reqs", e.getValue()[0], "tx", e.getValue()[1]));
		}
		return out;
	}

	/** [[name, tx], ...] of a group; with a total above 0, [[name, percent of the total], ...]. */
	private static JsonArray graph(JsonObject group, long total) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, JsonElement> e : group.entrySet()) {
			long tx = e.getValue().getAsJsonObject().get("tx").getAsLong();
			a.add(Api.strings(e.getKey(), total > 0 ? String.format(Locale.ROOT, "%.2f", tx * 100.0 / total) : String.valueOf(tx)));
		}
		return a;
	}

	/** Sets the origin of a channel from the request: ip / domain ({host: port}) or bucket (bucketname). */
	private static String origin(Req r, JsonObject d, String type) {
		if ("ip".equals(type) || "domain".equals(type)) {
			JsonElement ip = r.raw("ip");
			if (ip == null || !ip.isJsonObject() || ip.getAsJsonObject().size() == 0) {
				return "请填写源站地址";
			}
			d.add("ip", ip.deepCopy());
			d.remove("bucketname");
		} else if ("bucket".equals(type)) {
			String bucket = r.str("bucketname", "");
			boolean found = false;
			for (JsonObject b : r.acc.table("buckets")) {
				found |= bucket.equals(Api.text(b.get("bucket")));
			}
			if (!found) {
				return "Bucket不存在";
			}
			d.addProperty("bucketname", bucket);
			d.add("ip", new JsonObject());
		} else {
			return "源站类型不正确";
		}
		d.addProperty("origintype", type);
		return null;
	}

	private static JsonObject setStatus(Req r, int status, String message) {
		List<JsonObject> rows = Api.byIds(r.acc.table("domains"), r.ids("domain_ids"));
		if (rows.isEmpty()) {
			return Api.fail("请选择频道");
		}
		for (JsonObject d : rows) {
			status(d, status);
			d.addProperty("updatetime", Api.now());
		}
		return Api.ok(message);
	}

	private static void status(JsonObject d, int status) {
		d.addProperty("status", status);
		d.addProperty("status_zh", status == RUNNING ? "运行中" : "已停用");
	}

	/** The account's channels; with byIds those named by domain_ids, of the serviceTypes and added by the users ("" or absent = all). */
	private static List<JsonObject> domainsOf(Req r, boolean byIds) {
		List<String> ids = byIds ? ids(r.str("domain_ids", "")) : new ArrayList<String>();
		List<String> types = byIds ? ids(r.str("serviceTypes", "")) : new ArrayList<String>();
		List<String> users = byIds ? ids(r.str("users", "")) : new ArrayList<String>();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : r.acc.table("domains")) {
			if ((ids.isEmpty() || ids.contains(Api.text(d.get("id")))) && (types.isEmpty() || types.contains(Api.text(d.get("type"))))
					&& (users.isEmpty() || users.contains(Api.text(d.get("uid"))))) {
				out.add(d);
			}
		}
		return out;
	}

	private static List<String> ids(String joined) {
		List<String> out = new ArrayList<String>();
		for (String s : joined.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** [from, to) in millis for viewtype today | yesterday | week | month | last_month | custom. */
	private static long[] range(Req r) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis();
		long day = 24L * 3600_000;
		switch (r.str("viewtype", "today")) {
		case "yesterday":
			return new long[] { today - day, today };
		case "week":
			return new long[] { today - 6 * day, today + day };
		case "month":
			c.set(Calendar.DAY_OF_MONTH, 1);
			return new long[] { c.getTimeInMillis(), today + day };
		case "last_month":
			c.set(Calendar.DAY_OF_MONTH, 1);
			long end = c.getTimeInMillis();
			c.add(Calendar.MONTH, -1);
			return new long[] { c.getTimeInMillis(), end };
		case "custom":
			try {
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
				long from = f.parse(r.str("begintime", "")).getTime();
				long to = f.parse(r.str("endtime", "")).getTime() + day;
				if (from < to) {
					return new long[] { from, to };
				}
			} catch (java.text.ParseException e) {
				// an unreadable range falls back to today
			}
			return new long[] { today, today + day };
		default:
			return new long[] { today, today + day };
		}
	}

	private static long next(Calendar c, long t, boolean hourly) {
		c.setTimeInMillis(t);
		c.add(hourly ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	static boolean isDomain(String s) {
		return s.matches("([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}");
	}

	/** The stand-in has no filing registry: every well-formed domain counts as filed, under a number made from its name. */
	private static String icp(String domain) {
		return "ICP备" + String.format("%08d", (domain.hashCode() & 0x7fffffff) % 100000000) + "号";
	}
}
