/*
 * Registers token-protected handlers that read and change the calling account's in-memory tables
 * for firewalls, firewall rules, schedules, schedule tasks and schedule logs, and that sum the
 * account's pays rows to find what is owed. The shared helpers rule, schedule and task run every
 * check before writing any field, and return error text or null. An add therefore appends its row
 * only after a null result, and a failed update leaves the row as it was. Each schedule or task
 * change appends a log row keyed by the schedule id. Deleting schedules also drops their tasks and
 * logs. Unlike the real backend, this stub reaches no other machine: joining a firewall only sets
 * a field on the instance row, and stored rules and tasks are never applied or carried out.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Firewalls (list, add, update, delete, join/leave instances) and their rules, schedules and
 * their tasks and logs, and overdue instances and disks (those with unpaid bills) with the
 * amounts owed. Rule status 0 off, 1 on. Schedule type 1 repeated (cycle day/week/month),
 * 0 once. The stand-in runs no schedule: a schedule's log records what was set on it.
 */
final class FirewallScheduleApi {
	private FirewallScheduleApi() {
	}

	static void install(StubServer s) {
		Store st = s.store;

		// ---- firewalls
		s.on("instance/firewallList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int node = r.num("nodeid", 0);
			for (JsonObject f : Api.newestFirst(r.acc.table("firewalls"))) {
				if (node == 0 || node == f.getAsJsonObject("node").get("id").getAsInt()) {
					JsonObject c = f.deepCopy();
					c.addProperty("num", DnsDiskNetworkApi.members(r.acc, "firewall", Api.text(f.get("id"))).size());
					rows.add(c);
				}
			}
			return Api.page(r, rows);
		});

		s.on("instance/firewallAdd", r -> {
			JsonObject node = Api.byId(st.nodes, r.str("nodeid", ""));
			if (node == null) {
				return Api.fail("请选择数据中心");
			}
			int id = st.nextId();
			JsonObject f = Api.obj("id", id, "firewall_id", "sg-" + InstanceApi.hex(id), "name", r.str("name", ""), "note", r.str("note", ""),
					"num", 0, "createtime", Api.now());
			f.add("node", Api.obj("id", node.get("id"), "areaname", node.get("areaname")));
			r.acc.table("firewalls").add(f);
			return Api.ok("创建成功");
		});

		s.on("instance/firewallUpdate", r -> {
			JsonObject f = r.acc.find("firewalls", r.str("id"));
			if (f == null) {
				return Api.fail("防火墙不存在");
			}
			Api.copy(r, f, "name", "note");
			return Api.ok("更新成功");
		});

		s.on("instance/firewallDelete", r -> {
			JsonObject f = r.acc.find("firewalls", r.str("id"));
			if (f == null) {
				return Api.fail("防火墙不存在");
			}
			if (!DnsDiskNetworkApi.members(r.acc, "firewall", r.str("id")).isEmpty()) {
				return Api.fail("请先移除防火墙中的主机");
			}
			r.acc.table("firewalls").remove(f);
			r.acc.table("firewallRules").removeIf(x -> r.str("id").equals(Api.text(x.get("fid"))));
			return Api.ok("删除成功");
		});

		s.on("instance/joinFirewall", r -> {
			JsonObject f = r.acc.find("firewalls", r.str("fid"));
			List<String> iid = new ArrayList<String>();
			iid.add(r.str("iid", ""));
			List<JsonObject> hosts = InstanceApi.live(r.acc, iid);
			if (f == null || hosts.isEmpty()) {
				return Api.fail("防火墙或主机不存在");
			}
			JsonObject host = hosts.get(0);
			if (host.get("nodeid").getAsInt() != f.getAsJsonObject("node").get("id").getAsInt()) {
				return Api.fail("主机和防火墙不在同一数据中心");
			}
			host.addProperty("firewall", Api.text(f.get("id")));
			return Api.ok("绑定成功");
		});

		s.on("instance/leaveFirewall", r -> {
			JsonObject host = r.acc.find("instances", r.str("id"));
			if (host == null || !host.has("firewall")) {
				return Api.fail("主机未加入防火墙");
			}
			host.remove("firewall");
			return Api.ok("移除成功");
		});

		// ---- rules
		s.on("instance/firewallRuleList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : r.acc.table("firewallRules")) {
				if (r.str("fid", "").equals(Api.text(x.get("fid")))) {
					rows.add(x);
				}
			}
			return Api.page(r, Api.filter(r, rows, "status", "status"));
		});

		s.on("instance/firewallRuleAdd", r -> {
			JsonObject f = r.acc.find("firewalls", r.str("fid"));
			if (f == null) {
				return Api.fail("防火墙不存在");
			}
			JsonObject rule = Api.obj("id", st.nextId(), "fid", f.get("id").getAsInt());
			String err = rule(r, rule);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("firewallRules").add(rule);
			return Api.ok("添加成功");
		});

		s.on("instance/firewallRuleUpdate", r -> {
			JsonObject rule = r.acc.find("firewallRules", r.str("id"));
			if (rule == null) {
				return Api.fail("规则不存在");
			}
			String err = rule(r, rule);
			return err != null ? Api.fail(err) : Api.ok("更新成功");
		});

		s.on("instance/firewallRuleDelete", r -> {
			List<JsonObject> rows = Api.byIds(r.acc.table("firewallRules"), r.ids("id"));
			if (rows.isEmpty()) {
				return Api.fail("请选择规则");
			}
			r.acc.table("firewallRules").removeAll(rows);
			return Api.ok("删除成功");
		});

		// ---- schedules
		s.on("instance/scheduleList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("schedules"), "type", "type"))));

		s.on("instance/scheduleAdd", r -> {
			int id = st.nextId();
			JsonObject sc = Api.obj("id", id, "schedule_id", "sch-" + InstanceApi.hex(id), "createtime", Api.now());
			String err = schedule(r, sc);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("schedules").add(sc);
			log(st, r.acc, id, "创建定时器 " + Api.text(sc.get("name")));
			return Api.ok("创建成功");
		});

		s.on("instance/scheduleUpdate", r -> {
			JsonObject sc = r.acc.find("schedules", r.str("id"));
			if (sc == null) {
				return Api.fail("定时器不存在");
			}
			String err = schedule(r, sc);
			if (err != null) {
				return Api.fail(err);
			}
			log(st, r.acc, sc.get("id").getAsInt(), "修改定时器 " + Api.text(sc.get("name")));
			return Api.ok("更新成功");
		});

		s.on("instance/scheduleDelete", r -> {
			List<String> ids = r.ids("ids");
			List<JsonObject> rows = Api.byIds(r.acc.table("schedules"), ids);
			if (rows.isEmpty()) {
				return Api.fail("请选择定时器");
			}
			r.acc.table("schedules").removeAll(rows);
			for (String t : new String[] { "scheduleTasks", "scheduleLogs" }) {
				r.acc.table(t).removeIf(x -> ids.contains(Api.text(x.get("sid"))));
			}
			return Api.ok("删除成功");
		});

		s.on("instance/scheduleTaskList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("scheduleTasks"), "sid", "sid"))));

		s.on("instance/scheduleTaskAdd", r -> {
			JsonObject sc = r.acc.find("schedules", r.str("sid"));
			if (sc == null) {
				return Api.fail("定时器不存在");
			}
			int id = st.nextId();
			JsonObject t = Api.obj("id", id, "task_id", "task-" + InstanceApi.hex(id), "sid", sc.get("id").getAsInt());
			String err = task(r, t);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("scheduleTasks").add(t);
			log(st, r.acc, sc.get("id").getAsInt(), "添加任务 " + Api.text(t.get("name")) + "（" + Api.text(t.get("type")) + "）");
			return Api.ok("添加成功");
		});

		s.on("instance/scheduleTaskUpdate", r -> {
			JsonObject t = r.acc.find("scheduleTasks", r.str("id"));
			if (t == null) {
				return Api.fail("任务不存在");
			}
			String err = task(r, t);
			if (err != null) {
				return Api.fail(err);
			}
			log(st, r.acc, t.get("sid").getAsInt(), "修改任务 " + Api.text(t.get("name")));
			return Api.ok("更新成功");
		});

		s.on("instance/scheduleTaskDelete", r -> {
			List<JsonObject> rows = Api.byIds(r.acc.table("scheduleTasks"), r.ids("ids"));
			if (rows.isEmpty()) {
				return Api.fail("请选择任务");
			}
			for (JsonObject t : rows) {
				log(st, r.acc, t.get("sid").getAsInt(), "删除任务 " + Api.text(t.get("name")));
			}
			r.acc.table("scheduleTasks").removeAll(rows);
			return Api.ok("删除成功");
		});

		s.on("instance/scheduleTaskHistoryList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("scheduleLogs"), "sid", "sid"))));

		// ---- overdue: live instances and disks with unpaid bills
		s.on("instance/overdueList", r -> Api.page(r, overdue(r.acc, "instances", "iid")));
		s.on("instance/cloudDiskOverdueList", r -> Api.page(r, overdue(r.acc, "disks", "disk")));
		s.on("instance/overdueMoney", r -> money(r, "iid"));
		s.on("instance/cloudDiskOverdueMoney", r -> money(r, "disk"));
	}

	private static String rule(Req r, JsonObject rule) {
		for (String k : new String[] { "direction", "action", "protocol" }) {
			if (Api.blank(r.str(k))) {
				return "请填写完整的规则";
			}
		}
		int status = r.num("status", 1);
		if (status != 0 && status != 1) {
			return "状态不正确";
		}
		for (String k : new String[] { "direction", "action", "protocol", "source", "sourceport", "destination", "destport", "note" }) {
			rule.addProperty(k, r.str(k, ""));
		}
		rule.addProperty("status", status);
		return null;
	}

	private static String schedule(Req r, JsonObject sc) {
		int type = r.num("type", 1);
		String cycle = r.str("cycle", "");
		int hour = r.num("execute_hour", -1);
		int minute = r.num("execute_minute", -1);
		if (type != 0 && type != 1) {
			return "定时器类型不正确";
		}
		if (type == 1 && !cycle.matches("day|week|month")) {
			return "请选择执行周期";
		}
		if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
			return "执行时间不正确";
		}
		List<String> days = r.ids("execute_day");
		if (type == 1 && !"day".equals(cycle) && days.isEmpty()) {
			return "请选择执行日期";
		}
		sc.addProperty("name", r.str("name", ""));
		sc.addProperty("type", type);
		sc.addProperty("cycle", type == 1 ? cycle : "");
		sc.addProperty("execute_hour", String.valueOf(hour));
		sc.addProperty("execute_minute", String.valueOf(minute));
		sc.add("execute_day", Api.json(type == 1 && !"day".equals(cycle) ? days : new ArrayList<String>()));
		sc.add("notice_type", Api.json(r.ids("notice_type")));
		return null;
	}

	/** Fills a task: resources "instance#12:i-abc,15:i-def", params "delete_old,1". */
	private static String task(Req r, JsonObject t) {
		String type = r.str("type", "");
		if (!type.matches("backup|snapshot|start|stop")) {
			return "请选择任务类型";
		}
		String res = r.str("resources", "");
		int hash = res.indexOf('#');
		JsonObject instances = new JsonObject();
		if (hash > 0) {
			for (String pair : res.substring(hash + 1).split(",")) {
				int colon = pair.indexOf(':');
				JsonObject host = colon > 0 ? r.acc.find("instances", pair.substring(0, colon).trim()) : null;
				if (host != null) {
					instances.addProperty(Api.text(host.get("id")), Api.text(host.get("instance_id")));
				}
			}
		}
		if (instances.size() == 0) {
			return "请选择主机";
		}
		JsonObject params = new JsonObject();
		String[] kv = r.str("params", "").split(",");
		if (kv.length == 2) {
			params.addProperty(kv[0].trim(), kv[1].trim());
		}
		t.addProperty("name", r.str("name", ""));
		t.addProperty("type", type);
		t.addProperty("status", r.num("status", 1) == 0 ? 0 : 1);
		t.add("params", params);
		JsonObject resources = new JsonObject();
		resources.add(res.substring(0, hash), instances);
		t.add("resources", resources);
		return null;
	}

	private static void log(Store st, Account a, int sid, String content) {
		a.table("scheduleLogs").add(Api.obj("id", st.nextId(), "sid", sid, "content", content, "createtime", Api.now()));
	}

	/** Live rows of a table (instances or disks) with an unpaid bill naming them under key. */
	private static List<JsonObject> overdue(Account a, String table, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : Api.newestFirst(a.table(table))) {
			int status = x.get("status").getAsInt();
			boolean live = "instances".equals(table) ? status != InstanceApi.RECYCLED : status != DnsDiskNetworkApi.DISK_RECYCLED;
			if (live && owed(a, key, Api.text(x.get("id"))) > 0) {
				out.add(x);
			}
		}
		return out;
	}

	private static double owed(Account a, String key, String id) {
		double sum = 0;
		for (JsonObject p : a.table("pays")) {
			if (id.equals(Api.text(p.get(key))) && "0".equals(Api.text(p.get("status")))) {
				sum += Double.parseDouble(Api.text(p.get("price")));
			}
		}
		return sum;
	}

	private static JsonObject money(Req r, String key) {
		JsonArray out = new JsonArray();
		for (String id : r.ids("ids")) {
			double owed = owed(r.acc, key, id);
			if (owed > 0) {
				out.add(Api.obj("id", Integer.parseInt(id), "money", Api.money(owed)));
			}
		}
		return out.size() == 0 ? Api.obj("code", -1, "message", "暂无欠费", "data", out) : Api.ok("获取成功", out);
	}
}
