/*
 * Checks UserAboutUsActivity's version label and the intents that its phone and Weibo entries
 * start, under Robolectric and with no session. The Weibo entry starts one of two intents
 * depending on whether the Weibo package is installed, so the test clicks it both before and after
 * adding that package to the shadow package manager.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;

@RunWith(RobolectricTestRunner.class)
public class UserAboutUsActivityTest {

	@Test
	public void showsTheVersionAndOpensPhoneAndWeibo() {
		UserAboutUsActivity about = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
		assertEquals("v 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		about.findViewById(R.id.tv_tel).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// no Weibo app: the web page
		about.findViewById(R.id.tv_weibo).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://weibo.com/cdnprovider", web.getDataString());

		// with the Weibo app installed: its launcher
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Adding the package makes it appear installed to the screen's package manager, so the
		// click now takes the launcher intent.
		shadowOf(about.getPackageManager()).installPackage(weibo);
		about.findViewById(R.id.tv_weibo).performClick();
		Intent app = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		assertEquals("com.sina.weibo", app.getComponent().getPackageName());
	}
}
