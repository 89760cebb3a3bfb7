package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserMessageActivity;

/** Push routing: MainActivity started from a notification opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	private static Intent push(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notify", true).putExtra("type", type);
	}

	@Test
	public void pushOpensTheScreenOfItsType() throws Exception {
		s = new AppSession().login();
		MainActivity main = AppSession.start(MainActivity.class, push("message"));
		assertEquals(UserMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushOpensLoginWithoutASessionAndNothingForAnUnknownType() throws Exception {
		s = new AppSession();
		MainActivity main = AppSession.start(MainActivity.class, push("ticket"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main = AppSession.start(MainActivity.class, push("no-such-type"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
