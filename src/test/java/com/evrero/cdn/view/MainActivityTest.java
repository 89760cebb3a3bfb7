/*
 * Checks push routing. The push helper sends JPush's notification-opened broadcast, optionally
 * with a JSON extra holding a type. It asserts that a MainActivity was started and then starts
 * that activity with the same intent. Each test reads the next activity that MainActivity started:
 * the ticket screen with a session, LoginActivity without one, and nothing for an unknown type or
 * a missing extra.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserTicketActivity;

import cn.jpush.android.api.JPushInterface;

/** Push routing: a tapped notification (JPush's broadcast) opens MainActivity, which opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	/** Sends the broadcast JPush sends when its notification is tapped (no extra data for type null); returns the MainActivity it opens. */
	private static MainActivity push(String type) {
		Application app = RuntimeEnvironment.getApplication();
		// The intent carries JPush's notification-opened action with the app's package name as its
		// category.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName());
		app.sendBroadcast(type == null ? opened : opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		// Delivers the broadcast so MainActivity has been started before the started-activity
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return AppSession.start(MainActivity.class, main);
	}

	@Test
	public void pushOpensTheScreenOfItsType() throws Exception {
		s = new AppSession().login();
		MainActivity main = push("ticket");
		assertEquals(UserTicketActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushOpensLoginWithoutASessionAndNothingForAnUnknownTypeOrNone() throws Exception {
		s = new AppSession();
		MainActivity main = push("ticket");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Each push starts a new MainActivity, so each null check reads only that activity's own
		// starts.
		main = push("no-such-type");
		assertNull(shadowOf(main).getNextStartedActivity());
		main = push(null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
