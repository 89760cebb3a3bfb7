/*
 * Holds the in-memory state shared by all handlers: accounts keyed by user name, the token and
 * code maps, served files, reported logs and usage samples, and reference arrays that the
 * constructor fills once for every account to read. Instance plans are built after cpus and mems,
 * because plan() deep-copies rows it finds there by id. nextId is synchronized and counts up from
 * 101, so ids are unique across all accounts. png assembles a one-colour RGB image from raw rows,
 * each with a zero filter byte, a Deflater stream and CRC-stamped chunks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Everything the stand-in keeps in memory: accounts (by user name), tokens, SMS codes, files it
 * serves, reported CDN accesses and instance usage, and the plain reference data every account sees.
 */
final class Store {
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** access token (from OAuth/authorize) -> account */
	final Map<String, Account> tokens = new HashMap<String, Account>();
	/** password-reset token (from profile/validcode) -> account */
	final Map<String, Account> resetTokens = new HashMap<String, Account>();
	/** phone -> last SMS code sent to it */
	final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<String, String>();
	/** path -> bytes served on GET (banner pictures, avatars, the app download) */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** what the CDN's edge nodes reported (cdn/accessLog) and the hosts' agents (instance/usage), oldest first */
	final List<JsonObject> accessLogs = new ArrayList<JsonObject>();
	final List<JsonObject> usage = new ArrayList<JsonObject>();

	volatile int appVersion = 1;
	volatile String appVersionName = "1.0";

	private final SecureRandom random = new SecureRandom();
	private int seq = 100;

	// Reference data, the same for every account.
	final JsonArray nodes = new JsonArray();
	final JsonArray domainTypes = new JsonArray();
	final JsonArray dnsPlans = new JsonArray();
	final JsonArray cpus = new JsonArray();
	final JsonArray mems = new JsonArray();
	final JsonArray instancePlans = new JsonArray();
	final JsonArray lines = new JsonArray();
	final JsonArray images = new JsonArray();
	final JsonArray banners = new JsonArray();
	/** line type code -> name (the app's DefaultConst.lineTypeMap must hold the same codes) */
	final Map<Integer, String> lineTypes = new LinkedHashMap<Integer, String>();

	Store() {
		String[] areas = { "华东-上海", "华北-北京", "华南-广州" };
		for (int i = 0; i < areas.length; i++) {
			JsonArray disk = new JsonArray();
			disk.add("ssd");
			disk.add("sata");
			JsonObject n = Api.obj("id", i + 1, "areaname", areas[i], "status", 1, "maxapply", 10);
			n.add("disktype", disk);
			nodes.add(n);
		}
		domainTypes.add(Api.obj("type", "cloud", "type_zh", "网页加速", "billtype", "flow", "billtype_zh", "按流量计费"));
		domainTypes.add(Api.obj("type", "download", "type_zh", "下载加速", "billtype", "flow", "billtype_zh", "按流量计费"));
		domainTypes.add(Api.obj("type", "video", "type_zh", "视频点播加速", "billtype", "bandwidth", "billtype_zh", "按带宽计费"));
		// monitor intervals in minutes; each plan offers the app's default for a new monitor (retry 3, interval 0.5)
		dnsPlans.add(dnsPlan(1, "免费版", "0", new String[] { "3" }, new String[] { "0.5", "10" }, new String[] { "mail" }));
		dnsPlans.add(dnsPlan(2, "个人版", "99", new String[] { "1", "3" }, new String[] { "0.5", "5", "10" }, new String[] { "mail", "sms" }));
		dnsPlans.add(dnsPlan(3, "企业版", "399", new String[] { "1", "3", "5" }, new String[] { "0.5", "1", "5", "10" }, new String[] { "mail", "sms" }));
		int[] memMb = { 1024, 2048, 4096, 8192, 16384 };
		for (int i = 0; i < memMb.length; i++) {
			mems.add(Api.obj("id", i + 1, "volume", memMb[i], "status", 1));
		}
		// cores, ids of the memory sizes that go with them
		cpus.add(cpu(1, 1, new int[] { 1, 2 }, memMb));
		cpus.add(cpu(2, 2, new int[] { 2, 3, 4 }, memMb));
		cpus.add(cpu(3, 4, new int[] { 3, 4, 5 }, memMb));
		cpus.add(cpu(4, 8, new int[] { 4, 5 }, memMb));
		instancePlans.add(plan(1, "入门型", 20, 1, 1));
		instancePlans.add(plan(2, "标准型", 40, 2, 3));
		instancePlans.add(plan(3, "高性能型", 100, 3, 5));
		lineTypes.put(1, "内网");
		lineTypes.put(2, "电信");
		lineTypes.put(3, "联通");
		lineTypes.put(4, "BGP");
		int lineId = 0;
		for (int node = 1; node <= areas.length; node++) {
			for (int type : lineTypes.keySet()) {
				JsonObject l = Api.obj("id", ++lineId, "linetype", type, "name", lineTypes.get(type), "status", 1);
				// node id and status as text: the app reads them from an untyped map
				l.add("node", Api.obj("id", String.valueOf(node), "areaname", areas[node - 1], "status", "1"));
				lines.add(l);
			}
		}
		images.add(Api.obj("id", 1, "image_id", "img-centos72", "osname", "CentOS 7.2 64位", "ostype", 1, "osdigit", 64, "status", 1));
		images.add(Api.obj("id", 2, "image_id", "img-ubuntu1604", "osname", "Ubuntu 16.04 64位", "ostype", 1, "osdigit", 64, "status", 1));
		images.add(Api.obj("id", 3, "image_id", "img-debian8", "osname", "Debian 8.5 64位", "ostype", 1, "osdigit", 64, "status", 1));
		images.add(Api.obj("id", 4, "image_id", "img-win2012", "osname", "Windows Server 2012 R2 64位", "ostype", 2, "osdigit", 64, "status", 1));
		String[] bannerTitles = { "CDN加速 新用户专享", "云主机 限时特惠", "云解析 免费体验" };
		int[] colours = { 0x2188f1, 0xf39c12, 0x27ae60 };
		for (int i = 0; i < bannerTitles.length; i++) {
			String pic = "/upload/banner/" + (i + 1) + ".png";
			String page = "/activity/" + (i + 1) + ".html";
			files.put(pic, png(640, 240, colours[i]));
			files.put(page, ("<html><head><meta charset=\"utf-8\"><title>" + bannerTitles[i] + "</title></head><body><h1>"
					+ bannerTitles[i] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			// image and event_value are paths; AccountApi puts the server's origin before them
			banners.add(Api.obj("id", i + 1, "type", 3, "title", bannerTitles[i], "image", pic, "event_type", 1, "event_value", page));
		}
	}

	private static JsonObject dnsPlan(int id, String name, String price, String[] retry, String[] interval, String[] notice) {
		JsonObject p = Api.obj("id", id, "name", name, "price", price);
		p.add("monitor_retry", Api.strings(retry));
		p.add("monitor_interval", Api.strings(interval));
		p.add("monitor_notice", Api.strings(notice));
		return p;
	}

	private static JsonObject cpu(int id, int cores, int[] memIds, int[] memMb) {
		StringBuilder rel = new StringBuilder();
		StringBuilder vol = new StringBuilder();
		for (int m : memIds) {
			rel.append(rel.length() == 0 ? "" : ",").append(m);
			vol.append(vol.length() == 0 ? "" : ",").append(memMb[m - 1]);
		}
		return Api.obj("id", id, "volume", cores, "status", 1, "relate_mem", rel.toString(), "mem_volume", vol.toString());
	}

	private JsonObject plan(int id, String name, int disk, int cpuId, int memId) {
		JsonObject p = Api.obj("id", id, "name", name, "disk", disk, "status", 1);
		p.add("cpu", Api.byId(cpus, String.valueOf(cpuId)).deepCopy());
		p.add("mem", Api.byId(mems, String.valueOf(memId)).deepCopy());
		return p;
	}

	synchronized int nextId() {
		return ++seq;
	}

	String randomToken() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			s.append(Integer.toHexString(random.nextInt(16)));
		}
		return s.toString();
	}

	String randomCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	Account byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** The row with the id in whichever account's table holds it (edge nodes and agents name no account). */
	JsonObject anyRow(String table, String id) {
		for (Account a : accounts.values()) {
			JsonObject o = a.find(table, id);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** A plain PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			ihdr.write(int4(w));
			ihdr.write(int4(h));
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		out.write(int4(data.length));
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
