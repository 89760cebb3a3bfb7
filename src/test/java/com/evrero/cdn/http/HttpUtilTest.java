/*
 * Checks HttpUtil's redirection of request URLs to the host in the api.host system property. Each
 * test starts a server on a free port and points api.host at it. A post to a literal https address
 * must then reach that server, and hostOf must swap in the server's origin while keeping path and
 * query. hostOf must leave the URL unchanged once the property is cleared.
 */
package com.evrero.cdn.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * A plain Application keeps the app's own application class out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		System.setProperty("api.host", server.origin());
	}

	@After
	public void tearDown() {
		System.clearProperty("api.host");
		server.stop();
	}

	@Test
	public void requestToLiteralUrlReachesStandInWhenApiHostIsSet() throws Exception {
		// A one-element array lets the anonymous handler hand its result back to the test method.
		final String[] reply = new String[1];
		JSONObject param = new JSONObject();
		param.put("type", 3);
		// The URL names another host; only the api.host redirection can bring this request to the
		// local server.
		HttpUtil.post(RuntimeEnvironment.getApplication(), "https://api.example/API/carousel/list", param,
				"application/json", new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String s) {
						reply[0] = s;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
						// A failure is stored as text too, so the loop ends and the assertions
						// below print the cause.
						reply[0] = "failure " + statusCode + " " + throwable;
					}
				});
		// the answer comes on a worker thread and is posted to the main looper
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s, draining the main looper each round so the posted callback can run.
		while (reply[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer", reply[0]);
		JSONObject body = new JSONObject(reply[0]);
		assertEquals(reply[0], 1, body.getInt("code"));
		// The banner address in the reply carries the server's own origin, so it is built from the
		// host that was actually called.
		assertEquals(server.origin() + "/upload/banner/1.png", body.getJSONArray("data").getJSONObject(0).getString("image"));
	}

	@Test
	public void hostOfKeepsPathAndQueryAndLeavesUrlAloneWhenUnset() {
		// Only scheme and host change; "/API/x/y?a=1&b=2" is kept as is.
		assertEquals(server.origin() + "/API/x/y?a=1&b=2", HttpUtil.hostOf("https://api3.example/API/x/y?a=1&b=2"));
		System.clearProperty("api.host");
		assertEquals("https://api3.example/API/x/y?a=1", HttpUtil.hostOf("https://api3.example/API/x/y?a=1"));
	}
}
