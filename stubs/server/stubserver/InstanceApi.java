/*
 * Registers the instance routes on the given StubServer, each a lambda that reads fields from the
 * Req, reads or changes JsonObject rows in the requesting account's tables and returns an Api
 * result. checkConfig must pass before price runs, because price uses the CPU and memory rows it
 * looks up without a null check. create takes each id from Store.nextId, deep-copies the image,
 * CPU and memory rows into the instance, and charges each instance through AccountApi.pay. status
 * and monitor average the samples posted to instance/usage, which are kept in Store.usage with
 * times in epoch seconds, over a window in milliseconds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Instances: the reference lists (nodes, CPU, memory, plans, lines, images), list, create and
 * its price, start/stop/restart, delete (to the recycle bin) and restore, rename, status and
 * monitor figures (from the usage samples handed to instance/usage, as the hosts' agents would
 * report them), the instance's disks, snapshots, backups and spending records.
 * Instance status: 1 running, 2 stopped, 9 recycled (the app's console_instance_status2_arr).
 * Backup status: 0 running, 1 done, 2 failed, 4 recycled.
 */
final class InstanceApi {
	static final int RUNNING = 1;
	static final int STOPPED = 2;
	static final int RECYCLED = 9;

	private InstanceApi() {
	}

	static void install(StubServer s) {
		Store st = s.store;

		s.on("instance/nodeList", r -> Api.ok("获取成功", st.nodes));
		s.on("instance/cpuResourceList", r -> Api.ok("获取成功", st.cpus));
		s.on("instance/memResourceList", r -> Api.ok("获取成功", st.mems));
		s.on("instance/planList", r -> Api.ok("获取成功", st.instancePlans));
		s.on("instance/networkResourceList", r -> Api.ok("获取成功", st.lines));
		s.on("instance/imageList", r -> Api.ok("获取成功", st.images));

		s.on("instance/list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String id = r.str("id");
			int node = r.num("nodeid", 0);
			int status = r.num("status", -1);
			for (JsonObject i : r.acc.table("instances")) {
				int is = i.get("status").getAsInt();
				if ((id == null || id.equals(Api.text(i.get("id")))) && (node == 0 || node == i.get("nodeid").getAsInt())
						&& (status == -1 ? is != RECYCLED : is == status)) {
					rows.add(i);
				}
			}
			return Api.page(r, Api.newestFirst(rows));
		});

		s.onPublic("instance/calculatePrice", r -> {
			String err = checkConfig(st, r.num("nodeid", 0), r.num("cpuid", 0), r.num("memid", 0), r.num("linetype", 0));
			if (err != null) {
				return Api.fail(err);
			}
			double unit = price(st, r.num("cpuid", 0), r.num("memid", 0), r.str("disktype", ""), r.num("disk", 0),
					r.num("linetype", 0), r.num("networkvalue", 0), r.num("paytype", 1));
			return Api.obj("code", 1, "message", "计算成功", "totalprice", Api.money(unit * Math.max(1, r.num("num", 1))));
		});

		s.on("instance/create", r -> {
			int nodeId = r.num("nodeid", 0);
			int cpuId = r.num("cpuid", 0);
			int memId = r.num("memid", 0);
			int line = r.num("networkid", 0);
			String err = checkConfig(st, nodeId, cpuId, memId, line);
			if (err != null) {
				return Api.fail(err);
			}
			JsonObject node = Api.byId(st.nodes, String.valueOf(nodeId));
			JsonObject image = Api.byId(st.images, r.str("imageid", ""));
			int num = r.num("num", 1);
			int payType = r.num("type", 1);
			String pass = r.str("pass", "");
			if (image == null) {
				return Api.fail("请选择系统镜像");
			}
			if (num < 1 || num > node.get("maxapply").getAsInt()) {
				return Api.fail("购买数量超出范围");
			}
			if (payType < 1 || payType > 3) {
				return Api.fail("计费方式错误");
			}
			if (pass.length() < 8 || pass.length() > 20) {
				return Api.fail("密码长度为8-20位");
			}
			if (Api.blank(r.str("name"))) {
				return Api.fail("主机名称不能为空");
			}
			String diskType = r.str("disktype", "");
			int diskValue = r.num("diskvalue", 0);
			int bandwidth = line == 1 ? 0 : r.num("networkvalue", 0);
			double coupon = 0;
			try {
				coupon = r.has("couponprice") ? useCoupons(r.acc, Double.parseDouble(r.str("couponprice"))) : 0;
			} catch (NumberFormatException e) {
				return Api.fail("代金券金额不正确");
			}
			for (int n = 0; n < num; n++) {
				int id = st.nextId();
				JsonObject i = Api.obj("id", id, "instance_id", "i-" + hex(id), "name", r.str("name").trim() + (num > 1 ? "-" + (n + 1) : ""),
						"status", RUNNING, "nodeid", nodeId, "node_zh", Api.text(node.get("areaname")), "paytype", payType,
						"linetype", line, "networkvalue", String.valueOf(bandwidth), "disktype", diskType, "diskvalue", diskValue,
						"innerip", "10." + nodeId + "." + (id / 250 % 250) + "." + (id % 250 + 2),
						"mac", String.format("52:54:00:%02x:%02x:%02x", id >> 16 & 0xff, id >> 8 & 0xff, id & 0xff),
						"note", r.str("note", ""), "createtime", Api.now(), "started", System.currentTimeMillis());
				for (int p = 1; p <= 3; p++) {
					i.addProperty(p == 1 ? "price_hour" : p == 2 ? "price_month" : "price_year",
							Api.money(price(st, cpuId, memId, diskType, diskValue, line, bandwidth, p)));
				}
				i.add("image", image.deepCopy());
				i.add("cpu", Api.byId(st.cpus, String.valueOf(cpuId)).deepCopy());
				i.add("mem", Api.byId(st.mems, String.valueOf(memId)).deepCopy());
				i.add("net", new JsonArray());
				JsonArray ips = new JsonArray();
				if (line != 1) {
					ips.add(Api.obj("value", "203.0." + (id / 250 % 250) + "." + (id % 250 + 2)));
				}
				i.add("ips", ips);
				// the instance's own disks: the system disk and the data disk chosen in the wizard
				JsonArray disks = new JsonArray();
				disks.add(Api.obj("id", st.nextId(), "type", 1, "disk_id", "os-" + hex(id), "value", "20"));
				if (diskValue > 0) {
					disks.add(Api.obj("id", st.nextId(), "type", 1, "disk_id", "ld-" + hex(id), "value", String.valueOf(diskValue)));
				}
				i.add("disks", disks);
				r.acc.table("instances").add(i);
				double cost = Math.max(0, price(st, cpuId, memId, diskType, diskValue, line, bandwidth, payType) - coupon);
				coupon = Math.max(0, coupon - cost);
				AccountApi.pay(st, r.acc, 1, "云主机 " + Api.text(i.get("instance_id")) + " " + PAY_NAMES[payType - 1], cost, String.valueOf(id));
			}
			return Api.ok("创建成功");
		});

		s.on("instance/update", r -> {
			String op = r.str("op", "");
			if (!"start".equals(op) && !"stop".equals(op) && !"reset".equals(op)) {
				return Api.fail("不支持的操作");
			}
			List<JsonObject> rows = live(r.acc, r.ids("id"));
			if (rows.isEmpty()) {
				return Api.fail("主机不存在");
			}
			for (JsonObject i : rows) {
				if (!"stop".equals(op) && i.get("status").getAsInt() != RUNNING || "reset".equals(op)) {
					i.addProperty("started", System.currentTimeMillis());
				}
				i.addProperty("status", "stop".equals(op) ? STOPPED : RUNNING);
			}
			return Api.ok("start".equals(op) ? "开机成功" : "stop".equals(op) ? "关机成功" : "重启成功");
		});

		s.on("instance/delete", r -> {
			List<JsonObject> rows = Api.byIds(r.acc.table("instances"), r.ids("id"));
			if (rows.isEmpty()) {
				return Api.fail("主机不存在");
			}
			for (JsonObject i : rows) {
				if (i.get("status").getAsInt() == RECYCLED) {
					// deleting from the recycle bin removes it for good, with its cloud disks let go
					r.acc.table("instances").remove(i);
					DnsDiskNetworkApi.releaseDisks(r.acc, Api.text(i.get("id")));
				} else {
					i.addProperty("status", RECYCLED);
					i.addProperty("updatetime_formated", Api.now());
				}
			}
			return Api.ok("删除成功");
		});

		s.on("instance/instanceBack", r -> {
			JsonObject i = r.acc.find("instances", r.str("id"));
			if (i == null || i.get("status").getAsInt() != RECYCLED) {
				return Api.fail("主机不在回收站");
			}
			i.addProperty("status", STOPPED);
			return Api.ok("恢复成功");
		});

		s.on("instance/updateBasicinfo", r -> {
			JsonObject i = one(r);
			if (i == null) {
				return Api.fail("主机不存在");
			}
			if (Api.blank(r.str("name"))) {
				return Api.fail("主机名称不能为空");
			}
			i.addProperty("name", r.str("name").trim());
			return Api.ok("修改成功");
		});

		// a host agent's usage samples: {samples: [{id, time (epoch s), cpu (%), mem (bytes used),
		// netin, netout (bit/s), diskread, diskwrite (B/s)}]}
		s.onPublic("instance/usage", r -> Api.report(r, "samples", "instances", "主机", st.usage, x -> {
			JsonObject u = Api.obj("id", Api.text(x.get("id")), "time", x.get("time").getAsLong());
			for (String k : SERIES) {
				u.addProperty(k, x.get(k).getAsDouble());
			}
			return u;
		}));

		s.on("instance/status", r -> {
			JsonObject i = one(r);
			if (i == null) {
				return Api.fail("主机不存在");
			}
			boolean on = i.get("status").getAsInt() == RUNNING;
			// the samples of the last 5 minutes
			long now = System.currentTimeMillis();
			double[] u = average(st, r.str("id"), now - 300_000, now + 1);
			JsonObject f = Api.obj("cpurate", num(u[0]), "memrate", num(u[1] * 100 / (i.getAsJsonObject("mem").get("volume").getAsLong() << 20)),
					"diskread", rate(u[4], "B/s"), "diskwrite", rate(u[5], "B/s"), "netin", rate(u[2], "bps"), "netout", rate(u[3], "bps"),
					"uptime", on ? duration(now - i.get("started").getAsLong()) : "0分钟");
			List<JsonObject> data = new ArrayList<JsonObject>();
			data.add(f);
			return Api.ok("获取成功", data);
		});

		s.on("instance/monitor", r -> {
			JsonObject i = one(r);
			if (i == null) {
				return Api.fail("主机不存在");
			}
			long span;
			switch (r.str("type", "hour")) {
			case "day":
				span = 24L * 3600_000;
				break;
			case "week":
				span = 7L * 24 * 3600_000;
				break;
			case "month":
				span = 30L * 24 * 3600_000;
				break;
			case "year":
				span = 365L * 24 * 3600_000;
				break;
			default:
				span = 3600_000L;
			}
			long now = System.currentTimeMillis();
			long step = span / 12;
			String maxMem = String.valueOf(i.getAsJsonObject("mem").get("volume").getAsLong() * 1024 * 1024);
			JsonObject d = new JsonObject();
			d.add("maxmem", new JsonArray());
			for (String k : SERIES) {
				d.add(k, new JsonArray());
			}
			// a point a twelfth of the range: the average of the samples of its step (0 when none)
			for (long t = now - span - (now - span) % step; t <= now; t += step) {
				double[] u = average(st, r.str("id"), t, t + step);
				d.getAsJsonArray("maxmem").add(Api.strings(String.valueOf(t), maxMem));
				for (int k = 0; k < SERIES.length; k++) {
					d.getAsJsonArray(SERIES[k]).add(Api.strings(String.valueOf(t), num(u[k])));
				}
			}
			return Api.ok("获取成功", d);
		});

		s.on("instance/diskList", r -> {
			JsonObject i = r.acc.find("instances", r.str("iid"));
			if (i == null) {
				return Api.fail("主机不存在");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : i.getAsJsonArray("disks")) {
				rows.add(e.getAsJsonObject());
			}
			for (JsonObject d : r.acc.table("disks")) {
				JsonElement owner = d.get("instance");
				if (owner != null && owner.isJsonObject() && r.str("iid").equals(Api.text(owner.getAsJsonObject().get("id")))) {
					rows.add(Api.obj("id", d.get("id"), "type", 2, "disk_id", d.get("disk_id"), "value", Api.text(d.get("value"))));
				}
			}
			return Api.page(r, rows);
		});

		s.on("instance/snapshotList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : Api.newestFirst(Api.filter(r, r.acc.table("snapshots"), "iid", "iid"))) {
				rows.add(withAgo(x));
			}
			return Api.page(r, rows);
		});

		s.on("instance/snapshotAdd", r -> {
			JsonObject i = r.acc.find("instances", r.str("iid"));
			if (i == null || i.get("status").getAsInt() == RECYCLED) {
				return Api.fail("主机不存在");
			}
			if (Api.blank(r.str("name"))) {
				return Api.fail("快照名称不能为空");
			}
			int id = st.nextId();
			r.acc.table("snapshots").add(Api.obj("id", id, "snapshot_id", "ss-" + hex(id), "name", r.str("name").trim(),
					"note", r.str("note", ""), "iid", Api.text(i.get("id")), "createtime", Api.now(), "created", System.currentTimeMillis()));
			return Api.ok("快照创建成功");
		});

		s.on("instance/snapshotUpdate", r -> note(r, "snapshots"));
		s.on("instance/snapshotRollback", r -> r.acc.find("snapshots", r.str("id")) == null ? Api.fail("快照不存在") : Api.ok("云主机已恢复到该快照"));
		s.on("instance/snapshotDelete", r -> r.acc.remove("snapshots", r.str("id")) ? Api.ok("删除成功") : Api.fail("快照不存在"));

		s.on("instance/backupList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			boolean bin = r.num("status", -1) == 4;
			if (!bin && r.has("iid") && r.acc.find("instances", r.str("iid")) == null) {
				return Api.fail("主机不存在");
			}
			for (JsonObject b : Api.newestFirst(r.acc.table("backups"))) {
				boolean recycled = b.get("status").getAsInt() == 4;
				if (bin ? recycled : !recycled && (!r.has("iid") || r.str("iid").equals(Api.text(b.get("iid"))))) {
					rows.add(withAgo(b));
				}
			}
			return Api.page(r, rows);
		});

		s.on("instance/backupAdd", r -> {
			JsonObject i = r.acc.find("instances", r.str("iid"));
			if (i == null || i.get("status").getAsInt() == RECYCLED) {
				return Api.fail("主机不存在");
			}
			int type = r.num("backup_type", 0);
			if (Api.blank(r.str("name")) || type != 1 && type != 2) {
				return Api.fail("请填写备份名称并选择备份类型");
			}
			int size = 0;
			for (JsonElement d : i.getAsJsonArray("disks")) {
				size += Integer.parseInt(Api.text(d.getAsJsonObject().get("value")));
				if (type == 1) {
					break;
				}
			}
			int id = st.nextId();
			JsonObject b = Api.obj("id", id, "backup_id", "bk-" + hex(id), "name", r.str("name").trim(), "backup_type", type,
					"status", 1, "progress", "100%", "value", String.valueOf(size), "note", r.str("note", ""),
					"iid", Api.text(i.get("id")), "createtime", Api.now(), "created", System.currentTimeMillis());
			b.add("instance", Api.obj("id", i.get("id"), "name", i.get("name"), "instance_id", i.get("instance_id")));
			r.acc.table("backups").add(b);
			return Api.ok("备份新建成功");
		});

		s.on("instance/backupUpdate", r -> note(r, "backups"));
		s.on("instance/backupRestore", r -> {
			JsonObject b = r.acc.find("backups", r.str("id"));
			return b == null || b.get("status").getAsInt() != 1 ? Api.fail("备份不可用") : Api.ok("云主机已恢复到该备份");
		});
		s.on("instance/backupDelete", r -> {
			JsonObject b = r.acc.find("backups", r.str("id"));
			if (b == null) {
				return Api.fail("备份不存在");
			}
			if (b.get("status").getAsInt() == 4) {
				r.acc.table("backups").remove(b);
			} else {
				b.addProperty("status", 4);
				b.addProperty("deletetime", Api.now());
			}
			return Api.ok("删除成功");
		});
		s.on("instance/backupBack", r -> {
			JsonObject b = r.acc.find("backups", r.str("id"));
			if (b == null || b.get("status").getAsInt() != 4) {
				return Api.fail("备份不在回收站");
			}
			b.addProperty("status", 1);
			return Api.ok("恢复成功");
		});

		s.on("instance/payList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("pays"), "iid", "iid"))));
	}

	static final String[] PAY_NAMES = { "按需", "包月", "包年" };
	/** the figures of a usage sample, as the monitor names its series */
	static final String[] SERIES = { "cpu", "mem", "netin", "netout", "diskread", "diskwrite" };

	/** The averages of the instance's samples taken in [from, to), in the order of SERIES (zeros when none). */
	static double[] average(Store st, String id, long from, long to) {
		double[] sum = new double[SERIES.length];
		int n = 0;
		for (JsonObject x : st.usage) {
			long at = x.get("time").getAsLong() * 1000;
			if (id.equals(Api.text(x.get("id"))) && at >= from && at < to) {
				n++;
				for (int k = 0; k < sum.length; k++) {
					sum[k] += x.get(SERIES[k]).getAsDouble();
				}
			}
		}
		for (int k = 0; n > 0 && k < sum.length; k++) {
			sum[k] /= n;
		}
		return sum;
	}

	/** A figure as text: whole numbers without decimals, others with two. */
	static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	/** A rate in K/M/G of 1024 before the unit, as the app's storageTrans counts: 1572864, "bps" gives 1.50Mbps. */
	static String rate(double v, String unit) {
		int i = 0;
		for (; v >= 1024 && i < 3; i++) {
			v /= 1024;
		}
		return num(v) + " KMG".substring(i, i + 1).trim() + unit;
	}

	/** Null when node, CPU, memory (one of the CPU's) and line type go together, else the reason. */
	static String checkConfig(Store st, int nodeId, int cpuId, int memId, int line) {
		JsonObject cpu = Api.byId(st.cpus, String.valueOf(cpuId));
		if (Api.byId(st.nodes, String.valueOf(nodeId)) == null) {
			return "请选择数据中心";
		}
		if (cpu == null || Api.byId(st.mems, String.valueOf(memId)) == null
				|| !("," + Api.text(cpu.get("relate_mem")) + ",").contains("," + memId + ",")) {
			return "请选择CPU和内存";
		}
		if (!st.lineTypes.containsKey(line)) {
			return "请选择线路类型";
		}
		return null;
	}

	/** Price of one instance for one period (1 hour, 2 month, 3 year), in yuan. */
	static double price(Store st, int cpuId, int memId, String diskType, int disk, int line, int bandwidth, int period) {
		double hour = Api.byId(st.cpus, String.valueOf(cpuId)).get("volume").getAsInt() * 0.06
				+ Api.byId(st.mems, String.valueOf(memId)).get("volume").getAsInt() / 1024.0 * 0.03
				+ disk * ("ssd".equals(diskType) ? 0.0015 : 0.0005) + (line == 1 ? 0 : bandwidth * 0.03);
		double month = hour * 720 * 0.85;
		return period == 3 ? month * 12 * 0.83 : period == 2 ? month : hour;
	}

	/** Marks activated coupons used, up to the amount; returns the amount covered. */
	private static double useCoupons(Account a, double amount) {
		double used = 0;
		for (JsonObject c : a.table("coupons")) {
			if (used < amount && "1".equals(Api.text(c.get("status")))) {
				used += Double.parseDouble(Api.text(c.get("price")));
				c.addProperty("status", "2");
			}
		}
		return Math.min(used, amount);
	}

	/** The account's instances with the ids that are not in the recycle bin. */
	static List<JsonObject> live(Account a, List<String> ids) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject i : Api.byIds(a.table("instances"), ids)) {
			if (i.get("status").getAsInt() != RECYCLED) {
				out.add(i);
			}
		}
		return out;
	}

	private static JsonObject one(Req r) {
		JsonObject i = r.acc.find("instances", r.str("id"));
		return i == null || i.get("status").getAsInt() == RECYCLED ? null : i;
	}

	private static JsonObject note(Req r, String table) {
		JsonObject x = r.acc.find(table, r.str("id"));
		if (x == null) {
			return Api.fail("记录不存在");
		}
		x.addProperty("note", r.str("note", ""));
		return Api.ok("更新成功");
	}

	/** A copy of the row with createtime_ago worked out from its "created" millis. */
	static JsonObject withAgo(JsonObject row) {
		JsonObject c = row.deepCopy();
		long ms = System.currentTimeMillis() - row.get("created").getAsLong();
		c.addProperty("createtime_ago", ms < 60_000 ? "刚刚" : ms < 3600_000 ? ms / 60_000 + "分钟前"
				: ms < 86400_000 ? ms / 3600_000 + "小时前" : ms / 86400_000 + "天前");
		return c;
	}

	static String duration(long ms) {
		long m = ms / 60_000;
		return (m >= 1440 ? m / 1440 + "天" : "") + (m >= 60 ? m / 60 % 24 + "小时" : "") + m % 60 + "分钟";
	}

	static String hex(int id) {
		return String.format("%08x", id * 2654435761L & 0xffffffffL);
	}
}
