package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths outside /API/: the download site's version file (JSON for the app, XML for the Fast
 * framework's update check) and release, and the Fast framework demos' host (/ZX/ZXList news
 * list, /App/user_oauth_verify, _bind, _register).
 */
final class SiteApi {
	/** The demo host's users (name -> password) and third-party bindings ("name/openid" -> user). */
	private final Map<String, String> demoUsers = new HashMap<String, String>();
	private final Map<String, JsonObject> bindings = new HashMap<String, JsonObject>();
	private final List<JsonObject> news = new ArrayList<JsonObject>();

	private SiteApi(Store st) {
		// the demo host's news module: plain reference rows
		String[] titles = { "云主机新机房上线", "CDN节点扩容公告", "云解析支持智能线路", "云硬盘快照功能发布", "防火墙规则升级",
				"定时任务使用指南", "私有网络入门", "对象存储价格调整", "系统维护通知", "新用户优惠活动" };
		for (int i = 0; i < 3 * titles.length; i++) {
			String pic = "upload/news/" + (i % 5 + 1) + ".png";
			st.files.put("/" + pic, Store.png(160, 120, 0x3060a0 + i % 5 * 0x202000));
			news.add(Api.obj("id", i + 1, "pic", pic, "title", titles[i % titles.length] + "（" + (i / titles.length + 1) + "）",
					"news_class_name", "资讯模块", "publish_date", Api.time("yyyy-MM-dd", System.currentTimeMillis() - i * 86400000L),
					"brief", titles[i % titles.length], "comment_cnt", i % 7));
		}
	}

	static void install(StubServer s) {
		Store st = s.store;
		SiteApi site = new SiteApi(st);

		s.onPublic("/download/app_version.txt", r -> {
			String apk = "/download/app-" + st.appVersionName + ".apk";
			if (!st.files.containsKey(apk)) {
				st.files.put(apk, ("stand-in release " + st.appVersionName + " (" + st.appVersion + ")").getBytes(StandardCharsets.UTF_8));
			}
			return Api.obj("version", st.appVersion, "name", st.appVersionName, "download_url", r.origin + apk);
		});

		// the Fast framework's update check (AppUpdateHelper): the same release, as XML
		s.onPublic("/download/update.xml", r -> {
			String apk = "/download/app-" + st.appVersionName + ".apk";
			if (!st.files.containsKey(apk)) {
				st.files.put(apk, ("stand-in release " + st.appVersionName + " (" + st.appVersion + ")").getBytes(StandardCharsets.UTF_8));
			}
			return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<version>" + st.appVersionName
					+ "</version>\n<url>" + r.origin + apk + "</url>\n<description>新版本 " + st.appVersionName
					+ "</description>\n</update>\n").getBytes(StandardCharsets.UTF_8);
		});

		s.onPublic("/ZX/ZXList", r -> {
			String cls = r.str("class_name");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : site.news) {
				if (cls == null || cls.equals(Api.text(n.get("news_class_name")))) {
					rows.add(n);
				}
			}
			int size = Math.max(1, r.num("PageSize", 20));
			int page = Math.max(1, r.num("pageIndex", 1));
			JsonArray part = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
				part.add(rows.get(i));
			}
			// info is JSON text of the rows, as the demos parse it a second time
			return Api.obj("total", rows.size(), "info", part.toString());
		});

		s.onPublic("/App/user_oauth_verify", r -> {
			JsonObject user = site.bindings.get(r.str("name", "") + "/" + r.str("openid", ""));
			if (user == null) {
				return Api.obj("state", 1, "info", "未绑定账号");
			}
			JsonObject model = user.deepCopy();
			model.addProperty("access_token", r.str("access_token", ""));
			return Api.obj("state", 0, "info", model.toString());
		});

		s.onPublic("/App/user_oauth_bind", r -> {
			String username = r.str("username", "");
			String pwd = site.demoUsers.get(username);
			if (pwd == null || !pwd.equals(r.str("password", ""))) {
				return Api.obj("state", 1, "info", "用户名或密码错误");
			}
			site.bindings.put(r.str("name", "") + "/" + r.str("openid", ""), site.model(r));
			return Api.obj("state", 0, "info", "绑定成功");
		});

		s.onPublic("/App/user_oauth_register", r -> {
			String username = r.str("username", "");
			if (Api.blank(username) || Api.blank(r.str("password"))) {
				return Api.obj("state", 1, "info", "用户名和密码不能为空");
			}
			if (site.demoUsers.containsKey(username)) {
				return Api.obj("state", 1, "info", "用户名已存在");
			}
			site.demoUsers.put(username, r.str("password"));
			site.bindings.put(r.str("name", "") + "/" + r.str("openid", ""), site.model(r));
			return Api.obj("state", 0, "info", "注册成功");
		});
	}

	/** The OAuthModel fields kept for a binding (the password is not handed back). */
	private JsonObject model(Req r) {
		JsonObject m = new JsonObject();
		for (String k : new String[] { "name", "openid", "expires", "nickname", "avatar", "sex", "birthday", "username" }) {
			m.addProperty(k, r.str(k, ""));
		}
		return m;
	}
}
