package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CDN: channel (domain) types, the account's storage setting and buckets, channels (list, add,
 * update, start/stop/delete, ICP lookup), cache refreshes, and the statistics. Channel status:
 * 1 running, 0 stopped (the app's status filter: 99 all, 1 启用, 6 配置中, 0 停用). The stand-in
 * carries no traffic, so every counter is zero: the bandwidth report has a zero row a period, and
 * the traffic, ISP and area figures are empty.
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

		s.on("cdn/domainBandwidth", r -> {
			long[] range = range(r);
			JsonArray report = new JsonArray();
			JsonArray band = new JsonArray();
			if (!domainsOf(r, true).isEmpty()) {
				boolean hourly = range[1] - range[0] <= 24L * 3600_000;
				Calendar c = Calendar.getInstance();
				for (long t = range[0]; t < range[1]; t = next(c, t, hourly)) {
					report.add(Api.obj("logtime", Api.time(hourly ? "MM-dd HH:00" : "yyyy-MM-dd", t), "maxtx", "0", "sumrxtx", "0"));
				}
				long step = Math.max(300_000L, (range[1] - range[0]) / 288 / 300_000 * 300_000);
				for (long t = range[0]; t < Math.min(range[1], System.currentTimeMillis()); t += step) {
					band.add(Api.obj("logtime", String.valueOf(t / 1000), "tx", "0"));
				}
			}
			return Api.ok("获取成功", Api.obj("report", report, "bandwidth", band));
		});

		s.on("cdn/domainLogstat", r -> {
			// no traffic went through the stand-in: no cache hits, status codes, ISPs or regions
			JsonObject d = new JsonObject();
			for (String t : r.str("types", "").split(",")) {
				switch (t) {
				case "cache":
					d.add("cacheGraph", new JsonArray());
					d.add("cache", Api.obj("hit", Api.obj("reqs", 0, "tx", 0), "miss", Api.obj("reqs", 0, "tx", 0)));
					break;
				case "code":
					d.add("code", new JsonObject());
					break;
				case "isp":
					d.add("ispGraph", new JsonArray());
					d.add("isp", new JsonObject());
					break;
				case "country":
					d.add("country", new JsonObject());
					break;
				case "province":
					d.add("provinceGraphX", new JsonArray());
					d.add("provinceGraphY", new JsonArray());
					d.add("province", new JsonObject());
					break;
				case "summary":
					d.add("summary", Api.obj("reqs", "0", "tx", "0"));
					break;
				default:
				}
			}
			return Api.ok("获取成功", d);
		});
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

	/** The account's channels; with byIds those named by domain_ids and of the serviceTypes ("" or absent = all). */
	private static List<JsonObject> domainsOf(Req r, boolean byIds) {
		List<String> ids = byIds ? ids(r.str("domain_ids", "")) : new ArrayList<String>();
		List<String> types = byIds ? ids(r.str("serviceTypes", "")) : new ArrayList<String>();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : r.acc.table("domains")) {
			if ((ids.isEmpty() || ids.contains(Api.text(d.get("id")))) && (types.isEmpty() || types.contains(Api.text(d.get("type"))))) {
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
