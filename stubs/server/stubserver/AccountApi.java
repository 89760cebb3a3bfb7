/*
 * Registers the account endpoints on the stub server: onPublic paths work without an account,
 * while on paths read the caller from r.acc. All handlers share one Store, so what one path writes
 * is read by another. Login tokens come from OAuth/authorize. Registration needs a code from
 * profile/sendRegisterCode. A password reset runs profile/sendCode, then profile/validcode for a
 * reset token, then profile/passwordUpdate. The static helpers (message, pay, orderNo, decrypt)
 * build rows and order numbers or read the encrypted login password.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

/**
 * The account: banners, login (OAuth/authorize), register and its SMS code, forgotten password,
 * profile detail/update/avatar, messages, coupons, recharges, payment records, tickets,
 * sub-accounts and the permission list.
 */
final class AccountApi {
	/** The key the app encrypts the login password with (LoginActivity). */
	static final String LOGIN_KEY = "ENCRYPT_KEY_PLACEHOLDER";
	/** EncryptUtil's alphabet. */
	static final String LOCK_STREAM = "st=lDEFABCNOPyzghi_jQRST-UwxkVWXYZabcdefIJK6/7nopqr89LMmGH012345uv";
	/** The text fields of profile/update, in the app's order. */
	static final String[] PROFILE_TEXT = { "company", "address", "contactname", "card", "qq", "tel", "fax", "other_phone", "other_mail" };
	/**
	 * Switch fields of profile/update: each accepts only "0" or "1", and a new account starts with
	 * all of them at "1".
	 */
	static final String[] PROFILE_SWITCH = { "recieve_mail", "recieve_sms", "daily_report", "week_report", "month_report" };
	/** A session lasts 30 days. */
	static final long SESSION_SECONDS = 30L * 24 * 3600;

	private AccountApi() {
	}

	/**
	 * Every handler closes over the same Store, so codes, tokens and accounts written by one path
	 * are visible to the others.
	 */
	static void install(StubServer s) {
		Store st = s.store;

		s.onPublic("carousel/list", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.banners) {
				JsonObject b = e.getAsJsonObject();
				// Without a type parameter every banner is returned; with one, only banners whose
				// type text matches.
				if (!r.has("type") || r.str("type").equals(Api.text(b.get("type")))) {
					// The copy gets the origin-prefixed image and event_value, so the stored
					// banner keeps its relative paths and is not prefixed again on the next call.
					JsonObject c = b.deepCopy();
					c.addProperty("image", r.origin + Api.text(b.get("image")));
					c.addProperty("event_value", r.origin + Api.text(b.get("event_value")));
					out.add(c);
				}
			}
			// No match answers code -1 with an empty data array instead of using Api.fail.
			return out.size() == 0 ? Api.obj("code", -1, "message", "暂无数据", "data", new JsonArray()) : Api.ok("获取成功", out);
		});

		s.onPublic("OAuth/authorize", r -> {
			// The username is trimmed and the password arrives encrypted. An unknown user,
			// undecodable text and a wrong password all give the same failure.
			Account a = st.accounts.get(r.str("username", "").trim());
			String plain = decrypt(r.str("password", ""), LOGIN_KEY);
			if (a == null || plain == null || !plain.equals(a.password)) {
				return Api.fail("用户名或密码错误");
			}
			// Each login adds a new token, and the account's earlier tokens stay in st.tokens.
			String token = st.randomToken();
			st.tokens.put(token, a);
			// flat answer: code, message, access_token, expires (epoch seconds)
			return Api.obj("code", 1, "message", "登录成功", "access_token", token,
					"expires", System.currentTimeMillis() / 1000 + SESSION_SECONDS);
		});

		s.onPublic("profile/sendRegisterCode", r -> {
			String phone = r.str("name", "").trim();
			// Accepts exactly 11 digits starting with 1. The phone is refused if it belongs to an
			// account or is already used as a username.
			if (!phone.matches("1\\d{10}")) {
				return Api.fail("手机号格式不正确");
			}
			if (st.byPhone(phone) != null || st.accounts.containsKey(phone)) {
				return Api.fail("该手机号已注册");
			}
			return sendCode(st, phone);
		});

		s.onPublic("profile/register", r -> {
			String username = r.str("username", "").trim();
			String phone = r.str("phone", "").trim();
			String password = r.str("password", "");
			// A blank username is reported with the same message as a bad phone.
			if (!phone.matches("1\\d{10}") || Api.blank(username)) {
				return Api.fail("手机号格式不正确");
			}
			if (Api.blank(password)) {
				return Api.fail("密码不能为空");
			}
			if (!password.equals(r.str("confirm_password"))) {
				return Api.fail("两次输入的密码不一致");
			}
			if (st.accounts.containsKey(username) || st.byPhone(phone) != null) {
				return Api.fail("该手机号已注册");
			}
			// The code is checked last and removed only once every other check has passed, so an
			// earlier failure leaves it usable for a retry.
			String code = st.codes.get(phone);
			if (code == null || !code.equals(r.str("code", "").trim())) {
				return Api.fail("验证码错误");
			}
			st.codes.remove(phone);
			Account a = new Account(st.nextId(), username, password, r.str("mail", ""), phone);
			// Seeds the profile: text fields empty, switches on, plus phone, mail and an empty
			// picture.
			for (String k : PROFILE_TEXT) {
				a.profile.addProperty(k, "");
			}
			for (String k : PROFILE_SWITCH) {
				a.profile.addProperty(k, "1");
			}
			a.profile.addProperty("phone", phone);
			a.profile.addProperty("mail", a.mail);
			a.profile.addProperty("picture", "");
			st.accounts.put(username, a);
			// what a new account receives: a welcome notice and a new-user voucher
			message(st, a, 4, "欢迎注册", "<p>您的账号 " + username + " 已注册成功。</p>");
			long now = System.currentTimeMillis();
			String cid = String.valueOf(st.nextId());
			// The voucher's id and couponid are the same text, and it is worth 50. It starts at
			// status "0", so it must be activated through couponExchange before couponBalance
			// counts it. It ends 30 days after registration.
			a.table("coupons").add(Api.obj("id", cid, "couponid", cid, "price", "50", "status", "0",
					"created", Api.time("yyyy/MM/dd HH:mm", now), "endtime", Api.time("yyyy/MM/dd HH:mm", now + 30L * 24 * 3600 * 1000)));
			return Api.ok("注册成功", Api.obj("uid", a.uid, "username", username));
		});

		s.onPublic("profile/sendCode", r -> {
			String phone = r.str("name", "").trim();
			if (st.byPhone(phone) == null) {
				return Api.fail("该手机号未注册");
			}
			// Storing the new code replaces any earlier code for the phone.
			return sendCode(st, phone);
		});

		s.onPublic("profile/validcode", r -> {
			String phone = r.str("name", "").trim();
			Account a = st.byPhone(phone);
			String code = st.codes.get(phone);
			if (a == null || code == null || !code.equals(r.str("code", "").trim())) {
				return Api.fail("验证码错误");
			}
			// The code is used up here and exchanged for a reset token. Reset tokens live apart
			// from login tokens, so only tokens from this path pass passwordUpdate.
			st.codes.remove(phone);
			String token = st.randomToken();
			st.resetTokens.put(token, a);
			return Api.obj("code", 1, "message", "验证成功", "token", token);
		});

		s.onPublic("profile/passwordUpdate", r -> {
			Account a = st.resetTokens.get(r.str("token", ""));
			if (a == null) {
				return Api.fail("验证已失效，请重新获取验证码");
			}
			// The phone is optional; when it is sent, it must match the account's phone.
			if (r.has("phone") && !a.phone.equals(r.str("phone").trim())) {
				return Api.fail("手机号不一致");
			}
			String pwd = r.str("new_password", "");
			if (Api.blank(pwd)) {
				return Api.fail("密码不能为空");
			}
			if (!pwd.equals(r.str("new_password2"))) {
				return Api.fail("两次输入的密码不一致");
			}
			a.password = pwd;
			// removeIf on the values view removes the map entries themselves. This drops every
			// reset and login token of the account, so all its sessions end and the reset token
			// cannot be reused.
			st.resetTokens.values().removeIf(x -> x == a);
			st.tokens.values().removeIf(x -> x == a);
			message(st, a, 2, "密码已修改", "<p>您的登录密码已于 " + Api.now() + " 修改。</p>");
			return Api.ok("密码修改成功，请重新登录");
		});

		s.on("profile/detail", r -> Api.ok("获取成功", detail(r.acc)));

		// Only the fields present in the request are written. Text fields are applied before
		// switches are checked, so a bad switch value still leaves earlier text changes in place.
		s.on("profile/update", r -> {
			boolean changed = false;
			for (String k : PROFILE_TEXT) {
				if (r.has(k)) {
					r.acc.profile.addProperty(k, r.str(k).trim());
					changed = true;
				}
			}
			for (String k : PROFILE_SWITCH) {
				if (r.has(k)) {
					String v = r.str(k).trim();
					if (!"0".equals(v) && !"1".equals(v)) {
						return Api.fail("参数错误");
					}
					r.acc.profile.addProperty(k, v);
					changed = true;
				}
			}
			return changed ? Api.ok("设置成功", r.acc.profile.deepCopy()) : Api.fail("没有要修改的资料");
		});

		s.on("profile/subAccountRoleList", r -> {
			// A sub-account gets a copy of its own role list, and a main account gets every path.
			if (r.acc.parent != null) {
				return Api.ok("获取成功", new ArrayList<String>(r.acc.roles));
			}
			// a main account may use every path: the keys are "API/<path>" as the app compares them
			TreeSet<String> keys = new TreeSet<String>();
			for (String p : s.paths()) {
				keys.add("API/" + p);
			}
			return Api.ok("获取成功", new ArrayList<String>(keys));
		});

		// the web console (another client) adds a sub-account: {username, password, roles:["API/<path>",...]}
		s.on("profile/subaccountAdd", r -> {
			String username = r.str("username", "").trim();
			// Only a main account may add sub-accounts, so a parent is always a main account.
			if (r.acc.parent != null) {
				return Api.fail("子账号不能添加子账号");
			}
			if (Api.blank(username) || Api.blank(r.str("password")) || st.accounts.containsKey(username)) {
				return Api.fail("用户名已存在或密码为空");
			}
			// The sub-account takes its parent's mail and an empty phone, and gets a deep copy of
			// the profile. Its tables are its parent's, through Account.table.
			Account sub = new Account(st.nextId(), username, r.str("password"), r.acc.mail, "");
			for (java.util.Map.Entry<String, JsonElement> e : r.acc.profile.entrySet()) {
				sub.profile.add(e.getKey(), e.getValue().deepCopy());
			}
			sub.parent = r.acc;
			sub.roles.addAll(r.ids("roles"));
			st.accounts.put(username, sub);
			// The listing row goes into the main account's subaccounts table, which
			// profile/subaccountList returns.
			r.acc.table("subaccounts").add(Api.obj("uid", sub.uid, "name", username, "parent_uid", r.acc.uid));
			return Api.ok("添加成功", Api.obj("uid", sub.uid, "username", username));
		});

		// the account's sub-accounts (the app lists the account itself first on its own)
		s.on("profile/subaccountList", r -> Api.ok("获取成功", r.acc.table("subaccounts")));

		s.on("profile/uploadAvatar", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				return Api.fail("请选择图片");
			}
			// The path includes the uid and a fresh id, so uploads never overwrite each other; uid
			// 7 and id 42 give /upload/avatar/7-42.jpg.
			String path = "/upload/avatar/" + r.acc.uid + "-" + st.nextId() + ".jpg";
			st.files.put(path, file);
			r.acc.profile.addProperty("picture", r.origin + path);
			return Api.ok("上传成功", Api.obj("picture", r.origin + path));
		});

		s.on("profile/messagesList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("messages"), "type", "type"))));

		s.on("profile/messagesStatus", r -> {
			JsonObject m = r.acc.find("messages", r.str("id"));
			if (m == null) {
				return Api.fail("消息不存在");
			}
			// Messages are created with status "1" and marked read as "2". Marking one already
			// read again still succeeds.
			m.addProperty("status", "2");
			return Api.ok("已读");
		});

		// Both a missing id and an unknown id give the failure.
		s.on("profile/messagesDelete", r -> r.acc.remove("messages", r.str("id")) ? Api.ok("删除成功") : Api.fail("消息不存在"));

		s.on("profile/couponList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("coupons"), "status", "status"))));

		s.on("profile/couponExchange", r -> {
			JsonObject c = r.acc.find("coupons", r.str("couponid"));
			if (c == null) {
				return Api.fail("代金券不存在");
			}
			// Only a coupon with status "0" can be activated, which makes it "1". A second
			// exchange of the same coupon fails.
			if (!"0".equals(Api.text(c.get("status")))) {
				return Api.fail("该代金券不能激活");
			}
			c.addProperty("status", "1");
			return Api.ok("激活成功");
		});

		s.on("profile/couponBalance", r -> {
			double sum = 0;
			// Sums the prices of activated coupons only: two activated coupons of 50 give 100,
			// passed through Api.money.
			for (JsonObject c : r.acc.table("coupons")) {
				if ("1".equals(Api.text(c.get("status")))) {
					sum += Double.parseDouble(Api.text(c.get("price")));
				}
			}
			return Api.obj("code", 1, "message", "获取成功", "total", Api.money(sum));
		});

		s.on("profile/recharge", r -> {
			int price = r.num("price", 0);
			// Both checks must pass: the raw text must be digits only, so "10.5" is refused even
			// if num reads a number from it.
			if (price <= 0 || !r.str("price", "").trim().matches("\\d+")) {
				return Api.fail("充值金额不正确");
			}
			// The recharge row is stored unpaid ("0") and the balance is not changed here.
			// return_url points to rechargeNotify on the caller's origin.
			String code = orderNo(st);
			r.acc.table("recharges").add(Api.obj("id", st.nextId(), "code", code, "name", "账户充值（支付宝）",
					"price", Api.money(price), "status", "0", "type", "1", "created", Api.now()));
			return Api.ok("订单已创建", Api.obj("price", Api.money(price), "code", code,
					"return_url", r.origin + "/API/profile/rechargeNotify"));
		});

		s.on("profile/rechargeList", r -> Api.page(r, Api.newestFirst(Api.filter(r, r.acc.table("recharges"), "type", "type"))));

		s.on("profile/payList", r -> {
			// Payment records are filtered twice, on paytype and then on type, before sorting and
			// paging.
			List<JsonObject> rows = Api.filter(r, r.acc.table("pays"), "paytype", "paytype");
			return Api.page(r, Api.newestFirst(Api.filter(r, rows, "type", "type")));
		});

		s.on("profile/ticketsList", r -> {
			List<JsonObject> rows = Api.newestFirst(Api.filter(r, r.acc.table("tickets"), "status", "status"));
			// An empty result answers code -1 with an empty data array.
			return rows.isEmpty() ? Api.obj("code", -1, "message", "暂无工单", "data", new JsonArray()) : Api.ok("获取成功", rows);
		});

		s.on("profile/ticketsAdd", r -> {
			if (Api.blank(r.str("title")) || Api.blank(r.str("content"))) {
				return Api.fail("工单标题和内容不能为空");
			}
			// A new ticket starts at status "1"; a missing p_type or type is stored as 0.
			r.acc.table("tickets").add(Api.obj("id", String.valueOf(st.nextId()), "title", r.str("title").trim(),
					"content", r.str("content").trim(), "status", "1", "p_type", r.num("p_type", 0), "type", r.num("type", 0),
					"created", Api.now()));
			return Api.ok("工单提交成功");
		});

		s.on("profile/ticketsLogList", r -> {
			JsonObject t = r.acc.find("tickets", r.str("tid"));
			if (t == null) {
				return Api.fail("工单不存在");
			}
			List<JsonObject> logs = new ArrayList<JsonObject>();
			// Logs keep the table's order, oldest first, and are matched to the ticket by tid
			// text.
			for (JsonObject l : r.acc.table("ticketLogs")) {
				if (r.str("tid").equals(Api.text(l.get("tid")))) {
					logs.add(l);
				}
			}
			return Api.ok("获取成功", logs);
		});

		s.on("profile/ticketsLogAdd", r -> {
			JsonObject t = r.acc.find("tickets", r.str("tid"));
			if (t == null) {
				return Api.fail("工单不存在");
			}
			// Status "6" marks a closed ticket, which takes no more replies.
			if ("6".equals(Api.text(t.get("status")))) {
				return Api.fail("工单已关闭");
			}
			if (Api.blank(r.str("content"))) {
				return Api.fail("回复内容不能为空");
			}
			// The reply stores the ticket's id text and the replying account's own username, even
			// when the tables belong to a main account.
			r.acc.table("ticketLogs").add(Api.obj("id", st.nextId(), "tid", Api.text(t.get("id")), "username", r.acc.username,
					"content", r.str("content").trim(), "created", Api.now()));
			return Api.ok("回复成功");
		});
	}

	private static JsonObject sendCode(Store st, String phone) {
		// Storing a new code replaces any earlier code for the phone, so only the latest code
		// works.
		String code = st.randomCode();
		st.codes.put(phone, code);
		// the stand-in sends no SMS: the code is printed (and readable through StubServer.smsCode)
		System.out.println("[stub server] SMS code for " + phone + ": " + code);
		return Api.ok("验证码已发送，请注意查收");
	}

	static JsonObject detail(Account a) {
		int coupons = 0;
		for (JsonObject c : a.table("coupons")) {
			String status = Api.text(c.get("status"));
			// Counts coupons that are unused ("0") or activated ("1") and reports the count as
			// text.
			if ("0".equals(status) || "1".equals(status)) {
				coupons++;
			}
		}
		JsonObject d = Api.obj("uid", a.uid, "name", a.username, "mail", a.mail, "coupontotal", String.valueOf(coupons),
				"balance", Api.obj("price", a.balance), "parent_account",
				a.parent == null ? null : Api.obj("uid", a.parent.uid, "name", a.parent.username));
		d.add("profile", a.profile.deepCopy());
		return d;
	}

	/** Adds a message to the account: type 1 product, 2 security, 3 marketing, 4 service. */
	static void message(Store st, Account a, int type, String title, String content) {
		// The same id is used for id and rid. Status "1" marks the message unread.
		int id = st.nextId();
		a.table("messages").add(Api.obj("id", String.valueOf(id), "rid", String.valueOf(id), "type", String.valueOf(type),
				"title", title, "content", content, "status", "1", "created", Api.now()));
	}

	/** Adds a payment record: paytype 1 instance, 2 CDN, 3 storage, 4 DNS, 5 traffic; type 1 spending. */
	static JsonObject pay(Store st, Account a, int paytype, String name, double price, String iid) {
		// unpaid ("0") until the balance covers it; recharges only complete through payment
		JsonObject p = Api.obj("id", st.nextId(), "code", orderNo(st), "name", name, "price", Api.money(price),
				"status", "0", "paytype", String.valueOf(paytype), "type", "1", "iid", iid, "created", Api.now());
		double balance = Double.parseDouble(a.balance);
		// A payment is made only when the balance covers all of it. A balance of 80.00 and a price
		// of 30 leave 50.00 and status "1"; a price of 100 leaves the balance untouched and the
		// row unpaid. The row is stored either way.
		if (price <= balance) {
			a.balance = Api.money(balance - price);
			p.addProperty("status", "1");
		}
		a.table("pays").add(p);
		return p;
	}

	static String orderNo(Store st) {
		// A 14-digit timestamp followed by the next id, so two orders in the same second still
		// differ.
		return Api.time("yyyyMMddHHmmss", System.currentTimeMillis()) + st.nextId();
	}

	/**
	 * Reverses EncryptUtil.encrypt: the last char is the lock key, each other char is shifted
	 * back by the key's index and the char codes of md5(secret + key), then base64-decoded.
	 * Null when the text does not decode.
	 */
	static String decrypt(String text, String secret) {
		try {
			// At least one payload char is needed besides the trailing key char.
			if (text == null || text.length() < 2) {
				return null;
			}
			int len = LOCK_STREAM.length();
			String key = text.substring(text.length() - 1);
			// An index of -1, when the key char is not in the alphabet, is caught inside the loop.
			int i = LOCK_STREAM.indexOf(key);
			String md5 = md5(secret + key);
			StringBuilder b64 = new StringBuilder();
			for (int j = 0; j < text.length() - 1; j++) {
				int c = LOCK_STREAM.indexOf(text.charAt(j));
				if (c < 0 || i < 0) {
					return null;
				}
				// c=10, i=3 and an md5 char 'a' (code 97) give -90, which the loop raises by whole
				// alphabet lengths until it is 0 or more.
				int idx = c - i - md5.charAt(j % md5.length());
				while (idx < 0) {
					idx += len;
				}
				b64.append(LOCK_STREAM.charAt(idx));
			}
			// the app's base64 may be the URL-safe or the plain alphabet
			String std = b64.toString().replace('-', '+').replace('_', '/');
			// A wrong secret still decodes to text, because malformed UTF-8 bytes are replaced
			// rather than rejected. It then fails the password comparison instead of returning
			// null.
			return new String(Base64.getDecoder().decode(std), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// Base64 rejects illegal characters with IllegalArgumentException, which is turned
			// into null.
			return null;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder out = new StringBuilder();
			for (byte b : d) {
				// Each byte, negative ones formatted as unsigned, gives two lowercase hex digits,
				// so the result is 32 chars.
				out.append(String.format("%02x", b));
			}
			return out.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
