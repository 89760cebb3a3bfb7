/*
 * Checks the notification switches against the stored profile and the server. SWITCHES and KEYS
 * are parallel: switch i is saved under profile field KEYS[i], and stored reads that field by
 * reflection so one loop covers all five. Online each switch starts on, and each click must store
 * "0" locally, on the server and in a newly built screen; offline a click must leave everything as
 * it was.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;

/** The notification switches. */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {
	private static final int[] SWITCHES = { R.id.switch_btn_sms, R.id.switch_btn_mail, R.id.switch_btn_daily,
			R.id.switch_btn_weekly, R.id.switch_btn_monthly };
	private static final String[] KEYS = { "recieve_sms", "recieve_mail", "daily_report", "week_report", "month_report" };
	private AppSession s;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private static String stored(UserInfoModel.UserProfile p, String key) throws Exception {
		// getField finds only public fields and the value is cast to String, so each key must name
		// a public String field of UserProfile.
		return (String) UserInfoModel.UserProfile.class.getField(key).get(p);
	}

	@Test
	public void eachSwitchIsSavedHereAndOnTheServer() throws Exception {
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		for (int i = 0; i < SWITCHES.length; i++) {
			CompoundButton sw = (CompoundButton) set.findViewById(SWITCHES[i]);
			assertTrue(sw.isChecked());
			sw.performClick();
			String key = KEYS[i];
			// The wait condition cannot throw the checked exceptions of reflection, so they are
			// rethrown unchecked.
			AppSession.waitFor(() -> {
				try {
					return "0".equals(stored(DalUtil.getProfile(set), key));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The toast is read once the stored value has changed, so it belongs to this switch's
			// save.
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		}
		String detail = s.post("profile/detail", "{\"token\":\"" + DalUtil.getToken(set) + "\"}");
		for (String key : KEYS) {
			assertTrue(key, detail.contains("\"" + key + "\":\"0\""));
		}
		// A freshly built screen proves the switches are drawn from stored values, which are all
		// off after the loop.
		UserSetActivity again = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		for (int id : SWITCHES) {
			assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void offlineTheSwitchesShowTheStoredStateAndAChangeIsUndone() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before the screen is built makes the app see no connection
		// from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		CompoundButton sms = (CompoundButton) set.findViewById(R.id.switch_btn_sms);
		assertTrue(sms.isChecked());

		sms.performClick();
		// Right after the click the switch is still on and "1" is still stored, so the change has
		// been undone.
		assertTrue(sms.isChecked());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("1", DalUtil.getProfile(set).recieve_sms);
	}
}
