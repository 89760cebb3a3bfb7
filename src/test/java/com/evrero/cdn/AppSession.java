package com.evrero.cdn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonParser;

import com.evrero.app.R;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.MainActivity;
import com.evrero.cdn.view.user.LoginActivity;

import stubserver.StubServer;

/**
 * Test helper: the stand-in server with api.host pointing at it, an account registered on it, and
 * the session that LoginActivity stores after a real login.
 */
public class AppSession {
	public final StubServer server;
	public final String username;
	public final String phone;
	public final String password = "Passw0rd!";
	private static int seq = 0;

	public AppSession() throws Exception {
		server = StubServer.start(0);
		System.setProperty("api.host", server.origin());
		MainActivity.tabIndex = 2; // static, kept across tests: each session starts as a new app would, on 我
		// FileProvider keeps each authority's folders in a static map, and each test has folders of its own
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		seq++;
		phone = "1380000" + String.format("%04d", seq);
		username = "user" + seq;
	}

	/** Registers the account on the server (as the register screen does) and returns this. */
	public AppSession register() throws Exception {
		post("profile/sendRegisterCode", "{\"name\":\"" + phone + "\"}");
		post("profile/register", "{\"username\":\"" + username + "\",\"phone\":\"" + phone
				+ "\",\"password\":\"" + password + "\",\"confirm_password\":\"" + password
				+ "\",\"mail\":\"" + username + "@mail.example\",\"code\":\"" + server.smsCode(phone) + "\"}");
		return this;
	}

	/** Registers, then logs in through LoginActivity and waits for the stored session and reference data. */
	public AppSession login() throws Exception {
		register();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_username)).setText(username);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> DalUtil.isTokenVerify(login));
		// the reference data that login loads (loadCommonInfo) comes in parallel answers
		waitFor(() -> DalUtil.getProfile(login).id != 0 && !DalUtil.getNodeList(login).isEmpty()
				&& !DalUtil.getImageList(login).isEmpty() && !DalUtil.getCpuList(login).isEmpty()
				&& !DalUtil.getMemList(login).isEmpty() && !DalUtil.getInstancePlanList(login).isEmpty()
				&& !DalUtil.getPlanList(login).isEmpty() && !DalUtil.getDomainTypeList(login).isEmpty());
		settle(500);
		return this;
	}

	public void close() {
		// the app's shared client outlives the test: drop what it still has in flight
		HttpUtil.getClient().cancelAllRequests(true);
		System.clearProperty("api.host");
		server.stop();
	}

	/** Sends a request straight to the server, as another client would; returns the body. */
	public String post(String api, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/API/" + api).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Makes the server slow until the returned hold is closed: it answers one request at a time,
	 * and this one holds it, waiting for the rest of its body; the app's requests wait behind it.
	 */
	public AutoCloseable stall() throws Exception {
		Socket c = new Socket("127.0.0.1", server.port());
		OutputStream out = c.getOutputStream();
		out.write("POST /API/stall HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 2\r\n\r\n{".getBytes(StandardCharsets.UTF_8));
		out.flush();
		Thread.sleep(200); // the server takes it up
		return () -> {
			out.write('}');
			out.flush();
			c.getInputStream().read(); // its answer: the server is free again
			c.close();
		};
	}

	/** Creates a running instance (1 core, 1 GB) on a data centre, as another client would; returns its id. */
	public int addInstance(int node, String name) throws Exception {
		String token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		post("instance/create", "{\"token\":\"" + token + "\",\"name\":\"" + name + "\",\"cpuid\":1,\"memid\":1,\"nodeid\":" + node
				+ ",\"imageid\":1,\"networkid\":2,\"disktype\":\"ssd\",\"diskvalue\":0,\"networkvalue\":1,\"type\":1,\"num\":1,"
				+ "\"pass\":\"Passw0rd!x\",\"note\":\"\"}");
		// the list comes newest first
		return JsonParser.parseString(post("instance/list", "{\"token\":\"" + token + "\"}")).getAsJsonObject()
				.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
	}

	/** Runs the main looper until the condition holds (answers come on a worker thread). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Runs the main looper for a while, so that pending answers arrive. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag on the view from y to toY and release. */
	public static void drag(View v, int y, int toY) {
		long t = SystemClock.uptimeMillis();
		int step = (toY - y) / 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity of an intent the way the system would, and returns it. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
