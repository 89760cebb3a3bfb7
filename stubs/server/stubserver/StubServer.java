/*
 * Stand-in for the app's backend: the cloud console server that the app posts JSON to under
 * /API/... (accounts, CDN channels, instances, disks, networks, firewalls, DNS, schedules,
 * overdue and recycled resources), the app-version file of the download site, and the Fast
 * framework demos' host paths (/ZX/ZXList, /App/user_oauth_*). The real backend commands other
 * machines; this plain stand-in only keeps in memory what it is sent (accounts, added, updated
 * and deleted items) and answers in the JSON shapes the app reads. It starts with plain
 * reference data (data centres, plans, images, line types, CPU and memory choices, DNS plans,
 * banners) and no account. It listens on 127.0.0.1; the host part of the request URL is ignored,
 * so the app reaches it with -Dapi.host=http://127.0.0.1:<port>.
 *
 * Start: java -cp <test-classes>:<gson.jar> stubserver.StubServer 8090
 * In a test: StubServer s = StubServer.start(0); ... s.port() ... s.stop();
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** One answer of a path: builds the reply from the request and the store. */
	public interface Route {
		Object answer(Req req);
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Boolean> needsToken = new HashMap<String, Boolean>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		// One thread: requests are answered one after another, so the store needs no locks.
		http.setExecutor(pool);
		AccountApi.install(this);
		CdnApi.install(this);
		InstanceApi.install(this);
		DnsDiskNetworkApi.install(this);
		FirewallScheduleApi.install(this);
		SiteApi.install(this);
	}

	/** Starts a server on the port (0 = a free port, read back with port()). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The origin to give the app as -Dapi.host. */
	public String origin() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The SMS code last "sent" to a phone (register or forgotten password); null when none. */
	public String smsCode(String phone) {
		return store.codes.get(phone);
	}

	/**
	 * Sends a notice to an account, as the operators do (type 1 product, 2 security, 3 marketing,
	 * 4 service); it shows in the account's message list, unread.
	 */
	public void sendMessage(String username, int type, String title, String content) {
		AccountApi.message(store, store.accounts.get(username), type, title, content);
	}

	/** Publishes an app release in the version file of the download site. */
	public void setAppVersion(int version, String name) {
		store.appVersion = version;
		store.appVersionName = name;
	}

	/** The /API/ paths served (without the /API/ prefix). */
	java.util.Set<String> paths() {
		java.util.Set<String> out = new java.util.TreeSet<String>();
		for (String p : routes.keySet()) {
			if (!p.startsWith("/")) {
				out.add(p);
			}
		}
		return out;
	}

	/** Paths under /API/ taking a token: an unknown token gets the expired-session answer. */
	void on(String path, Route route) {
		routes.put(path, route);
		needsToken.put(path, true);
	}

	/** Paths answered without a token (login, register, public lists, site files). */
	void onPublic(String path, Route route) {
		routes.put(path, route);
		needsToken.put(path, false);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Req req = new Req(ex, path, body, store);
			String key = path.startsWith("/API/") ? path.substring(5) : path;
			Route route = routes.get(key);
			if (route == null) {
				byte[] file = store.files.get(path);
				if (file != null) {
					send(ex, 200, contentTypeOf(path), file);
				} else if (path.startsWith("/API/")) {
					send(ex, 404, "application/json; charset=utf-8",
							Api.fail("未知接口: " + key).toString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Object answer;
			if (needsToken.get(key) && (req.acc = store.byToken(req.str("token"))) == null) {
				answer = Api.expired();
			} else {
				answer = route.answer(req);
			}
			if (answer instanceof byte[]) {
				send(ex, 200, contentTypeOf(path), (byte[]) answer);
			} else {
				String text = answer instanceof JsonObject ? answer.toString() : String.valueOf(answer);
				send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String contentTypeOf(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "text/plain; charset=utf-8";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StubServer s = start(port);
		System.out.println("stand-in server on " + s.origin() + " (run the app with -Dapi.host=" + s.origin() + ")");
	}
}
