/*
 * Registers handlers, via install, that serve DNS, cloud-disk and private-network requests by
 * editing the account's JSON tables in place and answering with Api.ok or Api.fail. Ids come from
 * the shared Store, which also holds the DNS plans and data-center nodes, and charges go through
 * AccountApi.pay. Apart from monitorRecordList and monitorRecordStatus, the record, strategy and
 * monitor handlers look rows up only among those whose did matches the request's did, and deleting
 * a domain drops its rows from those three tables. A disk goes from free to in use on bind and
 * back on unbind, and from free to recycled on a first delete; a second delete removes it, and
 * diskBack returns it to free.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS (plans, domains, records, strategies and their templates, monitors and the per-IP checks),
 * cloud disks (list, add and price, rename/note, bind/unbind, enlarge, delete to the recycle bin
 * and restore) and private networks (list, add, update, delete, join/leave, members).
 * Statuses: DNS domain 1 normal, 2 paused; record 0 paused, 1 enabled; strategy and monitor
 * 0 paused, 1 on; disk 0 in use, 1 free, 2 recycled.
 */
final class DnsDiskNetworkApi {
	static final int DISK_USED = 0;
	static final int DISK_FREE = 1;
	static final int DISK_RECYCLED = 2;

	/** strategy templates: plain reference rows */
	private static final JsonArray TEMPLATES = new JsonArray();

	static {
		String[] names = { "电信优先", "联通优先", "移动优先", "海外用户分流" };
		for (int i = 0; i < names.length; i++) {
			TEMPLATES.add(Api.obj("id", i + 1, "name", names[i]));
		}
	}

	private DnsDiskNetworkApi() {
	}

	static void install(StubServer s) {
		Store st = s.store;

		s.on("dns/planList", r -> Api.ok("获取成功", st.dnsPlans));

		// ---- domains
		s.on("dns/domainList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("dnsDomains"), "status", "status"))));

		s.on("dns/domainAdd", r -> {
			String name = r.str("domain", "").trim().toLowerCase();
			JsonObject plan = Api.byId(st.dnsPlans, r.str("pid", ""));
			int years = r.num("period", 1);
			if (!CdnApi.isDomain(name)) {
				return Api.fail("域名格式不正确");
			}
			if (plan == null) {
				return Api.fail("请选择套餐");
			}
			if (years < 1 || years > 10) {
				return Api.fail("购买年限为1-10年");
			}
			for (JsonObject d : r.acc.table("dnsDomains")) {
				if (name.equals(Api.text(d.get("name")))) {
					return Api.fail("该域名已添加");
				}
			}
			int id = st.nextId();
			r.acc.table("dnsDomains").add(Api.obj("id", id, "name", name, "note", r.str("note", ""), "status", 1,
					"plan_id", plan.get("id").getAsInt(), "plan_enable_strategy", years, "createtime", Api.now()));
			// a new zone starts with the stand-in's name servers
			for (int n = 1; n <= 2; n++) {
				r.acc.table("dnsRecords").add(record(st, id, name, "@", "NS", "默认", "ns" + n + ".dns.example", "", "86400", "1"));
			}
			double price = Double.parseDouble(Api.text(plan.get("price"))) * years;
			if (price > 0) {
				AccountApi.pay(st, r.acc, 4, "云解析 " + name + " " + Api.text(plan.get("name")) + " " + years + "年", price, null);
			}
			return Api.ok("创建成功");
		});

		s.on("dns/domainStatus", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("id"));
			int status = r.num("status", 0);
			if (d == null) {
				return Api.fail("域名不存在");
			}
			if (status != 1 && status != 2) {
				return Api.fail("状态不正确");
			}
			d.addProperty("status", status);
			return Api.ok(status == 1 ? "开启成功" : "暂停成功");
		});

		s.on("dns/domainDelete", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("id"));
			if (d == null) {
				return Api.fail("域名不存在");
			}
			r.acc.table("dnsDomains").remove(d);
			for (String t : new String[] { "dnsRecords", "dnsStys", "dnsMonitors" }) {
				r.acc.table(t).removeIf(x -> r.str("id").equals(Api.text(x.get("did"))));
			}
			return Api.ok("删除成功");
		});

		s.on("dns/domainUpgrade", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("id"));
			JsonObject plan = Api.byId(st.dnsPlans, r.str("pid", ""));
			int years = r.num("period", 1);
			if (d == null || plan == null) {
				return Api.fail("域名或套餐不存在");
			}
			if (years < 1 || years > 10) {
				return Api.fail("购买年限为1-10年");
			}
			d.addProperty("plan_id", plan.get("id").getAsInt());
			d.addProperty("plan_enable_strategy", years);
			double price = Double.parseDouble(Api.text(plan.get("price"))) * years;
			if (price > 0) {
				AccountApi.pay(st, r.acc, 4, "云解析 " + Api.text(d.get("name")) + " 升级" + Api.text(plan.get("name")) + " " + years + "年", price, null);
			}
			return Api.ok("升级成功");
		});

		s.on("dns/domainNote", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("id"));
			if (d == null) {
				return Api.fail("域名不存在");
			}
			d.addProperty("note", r.str("note", ""));
			return Api.ok("更新成功");
		});

		// ---- records
		s.on("dns/recordList", r -> {
			List<JsonObject> rows = Api.filter(r, ofDomain(r, "dnsRecords"), "status", "status");
			return Api.page(r, Api.filter(r, rows, "recordtype", "recordtype"));
		});

		s.on("dns/recordAdd", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("did"));
			if (d == null) {
				return Api.fail("域名不存在");
			}
			String[] f = (r.str("records", "") + ";;;;;;").split(";", -1);
			String err = checkRecord(f[1], f[3], f[5]);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("dnsRecords").add(record(st, d.get("id").getAsInt(), Api.text(d.get("name")), f[0].trim().isEmpty() ? "@" : f[0].trim(),
					f[1], f[2].isEmpty() ? "默认" : f[2], f[3].trim(), f[4], f[5], f[6].isEmpty() ? "1" : f[6]));
			return Api.ok("添加成功");
		});

		s.on("dns/recordUpdate", r -> {
			JsonObject rec = recordOf(r);
			if (rec == null) {
				return Api.fail("记录不存在");
			}
			if ("NS".equals(Api.text(rec.get("recordtype")))) {
				return Api.fail("NS记录不能修改");
			}
			String err = checkRecord(r.str("recordtype", ""), r.str("value", ""), r.str("ttl", ""));
			if (err != null) {
				return Api.fail(err);
			}
			Api.copy(r, rec, "subdomain", "recordtype", "recordline", "value", "mx", "ttl", "weight");
			rec.addProperty("locale", Api.text(rec.get("recordline")));
			return Api.ok("更新成功");
		});

		s.on("dns/recordNote", r -> {
			JsonObject rec = recordOf(r);
			if (rec == null) {
				return Api.fail("记录不存在");
			}
			rec.addProperty("note", r.str("note", ""));
			return Api.ok("更新成功");
		});

		s.on("dns/recordStatus", r -> {
			int status = r.num("status", -1);
			if (status != 0 && status != 1) {
				return Api.fail("状态不正确");
			}
			List<JsonObject> rows = records(r);
			if (rows.isEmpty()) {
				return Api.fail("请选择记录");
			}
			for (JsonObject rec : rows) {
				rec.addProperty("status", status);
			}
			return Api.ok(status == 1 ? "启用成功" : "暂停成功");
		});

		s.on("dns/recordDelete", r -> {
			List<JsonObject> rows = records(r);
			if (rows.isEmpty()) {
				return Api.fail("请选择记录");
			}
			r.acc.table("dnsRecords").removeAll(rows);
			return Api.ok("删除成功");
		});

		// ---- strategies
		s.on("dns/tempList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : TEMPLATES) {
				rows.add(e.getAsJsonObject());
			}
			return Api.page(r, rows);
		});

		s.on("dns/styList", r -> Api.page(r, Api.filter(r, ofDomain(r, "dnsStys"), "search_status", "status")));

		s.on("dns/styAdd", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("did"));
			if (d == null) {
				return Api.fail("域名不存在");
			}
			JsonObject sty = Api.obj("id", st.nextId(), "did", d.get("id").getAsInt(), "domain_name", d.get("name"));
			String err = sty(r, sty);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("dnsStys").add(sty);
			return Api.ok("添加成功");
		});

		s.on("dns/styUpdate", r -> {
			JsonObject sty = ofDomainById(r, "dnsStys", r.str("id"));
			if (sty == null) {
				return Api.fail("策略不存在");
			}
			String err = sty(r, sty);
			return err != null ? Api.fail(err) : Api.ok("更新成功");
		});

		s.on("dns/styStatus", r -> status01(ofDomainById(r, "dnsStys", r.str("id")), r.num("status", -1)));
		s.on("dns/styDelete", r -> r.acc.table("dnsStys").remove(ofDomainById(r, "dnsStys", r.str("id"))) ? Api.ok("删除成功") : Api.fail("策略不存在"));

		// ---- monitors
		s.on("dns/monitorList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : Api.filter(r, ofDomain(r, "dnsMonitors"), "search_status", "status")) {
				JsonObject c = m.deepCopy();
				c.addProperty("recordnum", monitoredRecords(r.acc, m).size());
				rows.add(c);
			}
			return Api.page(r, rows);
		});

		s.on("dns/monitorAdd", r -> {
			JsonObject d = r.acc.find("dnsDomains", r.str("did"));
			if (d == null) {
				return Api.fail("域名不存在");
			}
			JsonObject m = Api.obj("id", st.nextId(), "did", d.get("id").getAsInt(), "domain_name", d.get("name"),
					"status", r.num("status", 1) == 0 ? 0 : 1);
			m.add("ips", new JsonObject());
			String err = monitor(r, m);
			if (err != null) {
				return Api.fail(err);
			}
			r.acc.table("dnsMonitors").add(m);
			return Api.ok("添加成功");
		});

		s.on("dns/monitorUpdate", r -> {
			JsonObject m = ofDomainById(r, "dnsMonitors", r.str("monitor_id"));
			if (m == null) {
				return Api.fail("监控不存在");
			}
			String err = monitor(r, m);
			return err != null ? Api.fail(err) : Api.ok("更新成功");
		});

		s.on("dns/monitorStatus", r -> status01(ofDomainById(r, "dnsMonitors", r.str("monitor_id")), r.num("status", -1)));
		s.on("dns/monitorDelete", r -> r.acc.table("dnsMonitors").remove(ofDomainById(r, "dnsMonitors", r.str("monitor_id")))
				? Api.ok("删除成功") : Api.fail("监控不存在"));

		s.on("dns/monitorRecordList", r -> {
			JsonObject m = r.acc.find("dnsMonitors", r.str("mid"));
			if (m == null) {
				return Api.fail("监控不存在");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject rec : monitoredRecords(r.acc, m)) {
				String id = Api.text(rec.get("id"));
				JsonElement on = m.getAsJsonObject("ips").get(id);
				rows.add(Api.obj("id", rec.get("id"), "ip", rec.get("value"), "status", on == null ? 1 : on.getAsInt()));
			}
			return Api.page(r, rows);
		});

		s.on("dns/monitorRecordStatus", r -> {
			JsonObject m = r.acc.find("dnsMonitors", r.str("mid"));
			int status = r.num("status", -1);
			if (m == null || r.acc.find("dnsRecords", r.str("id")) == null) {
				return Api.fail("记录不存在");
			}
			if (status != 0 && status != 1) {
				return Api.fail("状态不正确");
			}
			m.getAsJsonObject("ips").addProperty(r.str("id"), status);
			return Api.ok("执行成功");
		});

		// ---- cloud disks
		s.on("instance/cloudDiskList", r -> {
			int node = r.num("nodeid", 0);
			int status = r.num("status", -1);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject d : r.acc.table("disks")) {
				int ds = d.get("status").getAsInt();
				if ((node == 0 || node == d.getAsJsonObject("node").get("id").getAsInt()) && (status == -1 ? ds != DISK_RECYCLED : ds == status)) {
					rows.add(d);
				}
			}
			return Api.page(r, Api.newestFirst(rows));
		});

		s.on("instance/calculateDiskPrice", r -> {
			int value = r.num("diskvalue", 0);
			if (Api.byId(st.nodes, r.str("nodeid", "")) == null || value < 10 || value > 2000) {
				return Api.obj("code", 0, "message", "请选择数据中心和10-2000G的容量");
			}
			return Api.obj("code", 1, "message", "计算成功", "price", Api.money(diskHour(r.str("disktype", ""), value)));
		});

		s.on("instance/cloudDiskAdd", r -> {
			JsonObject node = Api.byId(st.nodes, r.str("nodeid", ""));
			int value = r.num("value", 0);
			String type = r.str("disktype", "");
			if (node == null) {
				return Api.fail("请选择数据中心");
			}
			if (value < 10 || value > 2000) {
				return Api.fail("容量为10-2000G");
			}
			boolean typeOk = false;
			for (JsonElement t : node.getAsJsonArray("disktype")) {
				typeOk |= type.equals(t.getAsString());
			}
			if (!typeOk) {
				return Api.fail("请选择硬盘类型");
			}
			int id = st.nextId();
			JsonObject d = Api.obj("id", id, "disk_id", "vol-" + InstanceApi.hex(id), "disk_name", r.str("disk_name", ""),
					"status", DISK_FREE, "value", value, "note", r.str("note", ""), "disktype", type, "instance", null,
					"createtime", Api.now(), "updatetime", Api.now());
			d.add("node", Api.obj("id", node.get("id"), "areaname", node.get("areaname")));
			r.acc.table("disks").add(d);
			AccountApi.pay(st, r.acc, 1, "云硬盘 " + Api.text(d.get("disk_id")) + " 按需", diskHour(type, value), null)
					.addProperty("disk", String.valueOf(id));
			return Api.ok("创建成功");
		});

		s.on("instance/cloudDiskUpdate", r -> {
			JsonObject d = disk(r, r.str("id"));
			if (d == null) {
				return Api.fail("硬盘不存在");
			}
			Api.copy(r, d, "disk_name", "note");
			d.addProperty("updatetime", Api.now());
			return Api.ok("更新成功");
		});

		s.on("instance/cloudDiskBind", r -> {
			JsonObject d = disk(r, r.str("id"));
			List<String> iid = new ArrayList<String>();
			iid.add(r.str("iid", ""));
			List<JsonObject> hosts = InstanceApi.live(r.acc, iid);
			if (d == null || hosts.isEmpty()) {
				return Api.fail("硬盘或主机不存在");
			}
			JsonObject host = hosts.get(0);
			if (d.get("status").getAsInt() != DISK_FREE) {
				return Api.fail("硬盘已绑定");
			}
			if (host.get("nodeid").getAsInt() != d.getAsJsonObject("node").get("id").getAsInt()) {
				return Api.fail("硬盘和主机不在同一数据中心");
			}
			d.addProperty("status", DISK_USED);
			d.add("instance", Api.obj("id", host.get("id"), "instance_id", host.get("instance_id"), "name", host.get("name")));
			d.addProperty("updatetime", Api.now());
			return Api.ok("绑定成功");
		});

		s.on("instance/cloudDiskUnbind", r -> {
			JsonObject d = disk(r, r.str("id"));
			if (d == null || d.get("status").getAsInt() != DISK_USED) {
				return Api.fail("硬盘未绑定");
			}
			d.addProperty("status", DISK_FREE);
			d.add("instance", null);
			d.addProperty("updatetime", Api.now());
			return Api.ok("解绑成功");
		});

		s.on("instance/diskResize", r -> {
			JsonObject d = disk(r, r.str("id"));
			int more = r.num("value", 0);
			if (d == null) {
				return Api.fail("硬盘不存在");
			}
			if (more <= 0 || d.get("value").getAsInt() + more > 2000) {
				return Api.fail("扩容后的容量须大于当前容量且不超过2000G");
			}
			d.addProperty("value", d.get("value").getAsInt() + more);
			d.addProperty("updatetime", Api.now());
			return Api.ok("扩容成功");
		});

		s.on("instance/cloudDiskDelete", r -> {
			JsonObject d = r.acc.find("disks", r.str("id"));
			if (d == null) {
				return Api.fail("硬盘不存在");
			}
			if (d.get("status").getAsInt() == DISK_RECYCLED) {
				r.acc.table("disks").remove(d);
			} else if (d.get("status").getAsInt() == DISK_USED) {
				return Api.fail("请先解绑硬盘");
			} else {
				d.addProperty("status", DISK_RECYCLED);
				d.addProperty("updatetime", Api.now());
			}
			return Api.ok("删除成功");
		});

		s.on("instance/diskBack", r -> {
			JsonObject d = r.acc.find("disks", r.str("id"));
			if (d == null || d.get("status").getAsInt() != DISK_RECYCLED) {
				return Api.fail("硬盘不在回收站");
			}
			d.addProperty("status", DISK_FREE);
			d.addProperty("updatetime", Api.now());
			return Api.ok("恢复成功");
		});

		// ---- private networks
		s.on("instance/networkList", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int node = r.num("nodeid", 0);
			for (JsonObject n : Api.newestFirst(r.acc.table("networks"))) {
				if (node == 0 || node == n.getAsJsonObject("node").get("id").getAsInt()) {
					JsonObject c = n.deepCopy();
					c.addProperty("num", members(r.acc, "net", Api.text(n.get("vxnet_id"))).size());
					rows.add(c);
				}
			}
			return Api.page(r, rows);
		});

		s.on("instance/networkAdd", r -> {
			JsonObject node = Api.byId(st.nodes, r.str("nodeid", ""));
			if (node == null) {
				return Api.fail("请选择数据中心");
			}
			int id = st.nextId();
			JsonObject n = Api.obj("id", id, "vxnet_id", "vxnet-" + InstanceApi.hex(id), "name", r.str("name", ""), "note", r.str("note", ""),
					"num", 0, "createtime", Api.now());
			n.add("node", Api.obj("id", node.get("id"), "areaname", node.get("areaname")));
			r.acc.table("networks").add(n);
			return Api.ok("创建成功");
		});

		s.on("instance/networkUpdate", r -> {
			JsonObject n = r.acc.find("networks", r.str("id"));
			if (n == null) {
				return Api.fail("网络不存在");
			}
			Api.copy(r, n, "name", "note");
			return Api.ok("更新成功");
		});

		s.on("instance/networkDelete", r -> {
			JsonObject n = r.acc.find("networks", r.str("id"));
			if (n == null) {
				return Api.fail("网络不存在");
			}
			if (!members(r.acc, "net", Api.text(n.get("vxnet_id"))).isEmpty()) {
				return Api.fail("请先移除网络中的主机");
			}
			r.acc.table("networks").remove(n);
			return Api.ok("删除成功");
		});

		s.on("instance/joinVxnet", r -> {
			JsonObject n = r.acc.find("networks", r.str("id"));
			List<String> iid = new ArrayList<String>();
			iid.add(r.str("iid", ""));
			List<JsonObject> hosts = InstanceApi.live(r.acc, iid);
			if (n == null || hosts.isEmpty()) {
				return Api.fail("网络或主机不存在");
			}
			JsonObject host = hosts.get(0);
			if (host.get("nodeid").getAsInt() != n.getAsJsonObject("node").get("id").getAsInt()) {
				return Api.fail("主机和网络不在同一数据中心");
			}
			host.add("net", Api.obj("id", n.get("id"), "vxnet_id", n.get("vxnet_id"), "name", n.get("name")));
			return Api.ok("绑定成功");
		});

		s.on("instance/leaveVxnet", r -> {
			JsonObject host = r.acc.find("instances", r.str("id"));
			if (host == null || !host.get("net").isJsonObject()) {
				return Api.fail("主机不在私有网络中");
			}
			host.add("net", new JsonArray());
			return Api.ok("移除成功");
		});

		// members of a network (netid) or of a firewall (fid)
		s.on("instance/netFirewallList", r -> {
			List<JsonObject> rows;
			if (r.has("netid")) {
				JsonObject n = r.acc.find("networks", r.str("netid"));
				rows = n == null ? new ArrayList<JsonObject>() : members(r.acc, "net", Api.text(n.get("vxnet_id")));
			} else {
				rows = members(r.acc, "firewall", r.str("fid", ""));
			}
			return Api.page(r, rows);
		});
	}

	/** Lets the cloud disks of a removed instance go free. */
	static void releaseDisks(Account a, String instanceId) {
		for (JsonObject d : a.table("disks")) {
			JsonElement owner = d.get("instance");
			if (owner != null && owner.isJsonObject() && instanceId.equals(Api.text(owner.getAsJsonObject().get("id")))) {
				d.addProperty("status", DISK_FREE);
				d.add("instance", null);
			}
		}
	}

	/**
	 * Live instances whose key ("net": the vxnet_id of their network object; "firewall": their
	 * firewall id) is the value.
	 */
	static List<JsonObject> members(Account a, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject i : a.table("instances")) {
			if (i.get("status").getAsInt() == InstanceApi.RECYCLED) {
				continue;
			}
			JsonElement e = i.get(key);
			String v = e == null ? null : e.isJsonObject() ? Api.text(e.getAsJsonObject().get("vxnet_id")) : Api.text(e);
			if (value.equals(v)) {
				out.add(i);
			}
		}
		return out;
	}

	static double diskHour(String type, int gb) {
		return gb * ("ssd".equals(type) ? 0.0015 : 0.0005);
	}

	private static JsonObject disk(Req r, String id) {
		JsonObject d = r.acc.find("disks", id);
		return d == null || d.get("status").getAsInt() == DISK_RECYCLED ? null : d;
	}

	private static JsonObject record(Store st, int did, String domain, String sub, String type, String line, String value, String mx,
			String ttl, String weight) {
		return Api.obj("id", st.nextId(), "did", did, "subdomain", sub, "domainname", domain, "recordtype", type, "recordline", line,
				"real_locale", line, "locale", line, "value", value, "mx", mx, "ttl", ttl.isEmpty() ? "600" : ttl, "weight", weight,
				"note", "", "status", 1);
	}

	private static String checkRecord(String type, String value, String ttl) {
		if (!type.matches("A|CNAME|MX|TXT|NS|AAAA")) {
			return "记录类型不正确";
		}
		if (value.trim().isEmpty()) {
			return "记录值不能为空";
		}
		if ("A".equals(type) && !value.trim().matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
			return "A记录的值须为IP地址";
		}
		if (!ttl.isEmpty() && !ttl.matches("\\d+")) {
			return "TTL须为数字";
		}
		return null;
	}

	/** The rows of a table that belong to the request's domain (did). */
	private static List<JsonObject> ofDomain(Req r, String table) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : r.acc.table(table)) {
			if (r.str("did", "").equals(Api.text(x.get("did")))) {
				out.add(x);
			}
		}
		return out;
	}

	private static JsonObject ofDomainById(Req r, String table, String id) {
		return id == null ? null : Api.byId(ofDomain(r, table), id);
	}

	private static JsonObject recordOf(Req r) {
		return ofDomainById(r, "dnsRecords", r.str("record_id"));
	}

	private static List<JsonObject> records(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rec : Api.byIds(ofDomain(r, "dnsRecords"), r.ids("record_id"))) {
			if (!"NS".equals(Api.text(rec.get("recordtype")))) {
				out.add(rec);
			}
		}
		return out;
	}

	private static JsonObject status01(JsonObject row, int status) {
		if (row == null) {
			return Api.fail("记录不存在");
		}
		if (status != 0 && status != 1) {
			return Api.fail("状态不正确");
		}
		row.addProperty("status", status);
		return Api.ok("执行成功");
	}

	private static final String[] STRATEGIES = { "auto", "isp_region", "isp_province", "isp_city", "null" };
	private static final String[] STRATEGY_NAMES = { "智能分区", "运营商+大区", "运营商+省", "运营商+城市", "关闭" };

	/** Fills a strategy from the request (sty, maxip, tid, status, subdomain). */
	private static String sty(Req r, JsonObject sty) {
		String en = r.str("sty", "auto");
		int which = java.util.Arrays.asList(STRATEGIES).indexOf(en);
		int maxip = r.num("maxip", 0);
		int tid = r.num("tid", 0);
		JsonObject temp = tid == 0 ? null : Api.byId(TEMPLATES, String.valueOf(tid));
		if (which < 0) {
			return "解析策略不正确";
		}
		if (maxip < 1 || maxip > 20) {
			return "最大IP数为1-20";
		}
		if (tid != 0 && temp == null) {
			return "模板不存在";
		}
		sty.addProperty("sty_en", en);
		sty.addProperty("sty", STRATEGY_NAMES[which]);
		sty.addProperty("maxip", String.valueOf(maxip));
		sty.addProperty("temp_id", tid);
		sty.addProperty("temp_name", temp == null ? "" : Api.text(temp.get("name")));
		sty.addProperty("status", r.num("status", 1) == 0 ? 0 : 1);
		sty.addProperty("subdomain", r.str("subdomain", "@"));
		return null;
	}

	/** Fills a monitor from the request. */
	private static String monitor(Req r, JsonObject m) {
		int port = r.num("port", 80);
		if (port < 1 || port > 65535) {
			return "端口为1-65535";
		}
		if (Api.blank(r.str("subdomain")) && !m.has("subdomain")) {
			return "请选择监控的记录";
		}
		Api.copy(r, m, "subdomain", "retry", "check_interval", "host", "path", "switch", "notify", "delay", "other_email", "other_phone");
		m.addProperty("port", port);
		m.addProperty("less", r.num("less", 0));
		m.addProperty("enable_delay", r.num("enable_delay", 0));
		if (!m.has("delay")) {
			m.addProperty("delay", "");
		}
		return null;
	}

	/** The A records a monitor watches: those of its domain with its subdomain. */
	private static List<JsonObject> monitoredRecords(Account a, JsonObject m) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rec : a.table("dnsRecords")) {
			if (Api.text(m.get("did")).equals(Api.text(rec.get("did"))) && "A".equals(Api.text(rec.get("recordtype")))
					&& Api.text(m.get("subdomain")).equals(Api.text(rec.get("subdomain")))) {
				out.add(rec);
			}
		}
		return out;
	}
}
