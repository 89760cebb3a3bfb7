/*
 * Checks the recharge-history screen, whose pager holds three tabs of orders by payment kind. An
 * order is placed through the server API before the screen is built, so the first loads include
 * it. Pages are found by the tag FragmentPagerAdapter gives each one, "android:switcher:" plus the
 * pager id and position, and exist only once the pager has made them. Tabs 0 and 1 are expected to
 * list the order and tab 2 to stay empty and show its empty-state text.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** Recharge history: the orders of the account by payment kind. */
@RunWith(RobolectricTestRunner.class)
public class UserRechargeActivityTest {
	private AppSession s;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void theHistoryListsTheAlipayOrder() throws Exception {
		// an order for 80 placed from another device
		String token = DalUtil.getToken(org.robolectric.RuntimeEnvironment.getApplication());
		// The code in the create answer's data object is kept to match the order number shown in
		// the rows.
		JsonObject order = JsonParser.parseString(s.post("profile/recharge", "{\"token\":\"" + token + "\",\"price\":\"80\"}"))
				.getAsJsonObject().getAsJsonObject("data");

		UserRechargeActivity screen = Robolectric.buildActivity(UserRechargeActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		for (int tab = 0; tab < 3; tab++) {
			// Selecting each tab in turn lets the pager create its page before the helper looks it
			// up.
			pager.setCurrentItem(tab);
			// The wait lambda needs an effectively final copy of the loop index.
			int t = tab;
			int rows = tab == 2 ? 0 : 1; // 线下支付: none
			// The helper yields null until the page and its view exist, so this wait covers page
			// creation as well as loading.
			AppSession.waitFor(() -> list(screen, t) != null && list(screen, t).getAdapter() != null
					&& list(screen, t).getAdapter().getCount() == rows);
			if (rows == 1) {
				ListView list = list(screen, tab);
				View row = list.getAdapter().getView(0, null, list);
				assertEquals(order.get("code").getAsString(), text(row, R.id.tv_order_sn));
				assertEquals("80.00", text(row, R.id.tv_price));
				assertEquals("待支付", text(row, R.id.tv_status));
			}
		}
		View empty = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2")
				.getView().findViewById(R.id.tv_no_recharge);
		AppSession.waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void turningTheScreenKeepsEachTabsOwnOrders() throws Exception {
		String token = DalUtil.getToken(org.robolectric.RuntimeEnvironment.getApplication());
		s.post("profile/recharge", "{\"token\":\"" + token + "\",\"price\":\"80\"}"); // an Alipay order
		ActivityController<UserRechargeActivity> c = Robolectric.buildActivity(UserRechargeActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(2); // 线下支付: none
		UserRechargeActivity turned = c.recreate().get();
		View empty = turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2")
				.getView().findViewById(R.id.tv_no_recharge);
		AppSession.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, list(turned, 2).getAdapter().getCount());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list of a tab, once the pager has made its page. */
	private static ListView list(UserRechargeActivity screen, int tab) {
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
		// Returns null while the fragment or its view is not made yet, which lets callers poll for
		// it.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.recharge_list);
	}
}
