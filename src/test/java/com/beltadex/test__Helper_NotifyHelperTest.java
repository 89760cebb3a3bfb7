/*
 * Checks that each press of the demo's button posts another notification, with the launcher icon
 * and a fixed time, whose content intent reopens the demo activity when sent.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The notification demo: a status-bar notification that reopens the demo when tapped. */
@RunWith(RobolectricTestRunner.class)
public class test__Helper_NotifyHelperTest {

	@Test
	public void buttonPostsANotificationThatReopensTheDemo() throws Exception {
		Activity a = Robolectric.buildActivity(test__Helper_NotifyHelper.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		a.findViewById(R.id.button1).performClick();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Two presses give two notifications, so the posts do not replace each other.
		assertEquals(2, shown.size()); // each press adds one
		Notification n = shown.get(0);
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// The expected time is built in the default zone with Calendar's zero-based month
		// constant.
		assertEquals(new GregorianCalendar(2015, Calendar.AUGUST, 24, 2, 12).getTimeInMillis(), n.when);

		// Sending the content intent records the start on the application, which is where the
		// opened intent is read.
		n.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(test__Helper_NotifyHelper.class.getName(), opened.getComponent().getClassName());
	}
}
