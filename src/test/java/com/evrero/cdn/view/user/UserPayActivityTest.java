/*
 * Checks the payment-records screen against a live session. setUp logs in, places two unpaid
 * orders through the server API and only then builds UserPayActivity, so its first load already
 * sees them. The helpers read the screen's fragments directly, wait for each tab's data to reach
 * an expected row count, and render adapter rows to read their text views. The title menu is
 * driven through the latest popup window, and choosing a product is expected to reload the visible
 * lists in place.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** Payment records, by product (title menu) and kind (tabs). */
@RunWith(RobolectricTestRunner.class)
public class UserPayActivityTest {
	private AppSession s;
	private UserPayActivity screen;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
		// bought from another device: a monthly instance and a year of the DNS personal plan (balance 0: both unpaid)
		String token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		// Both orders go through the API with the logged-in token, so the activity has no part in
		// creating them.
		s.post("instance/create", "{\"token\":\"" + token + "\",\"nodeid\":1,\"cpuid\":1,\"memid\":1,\"networkid\":1,"
				+ "\"imageid\":1,\"num\":1,\"type\":2,\"pass\":\"Passw0rd!\",\"name\":\"web\"}");
		s.post("dns/domainAdd", "{\"token\":\"" + token + "\",\"domain\":\"shop.example\",\"pid\":2,\"period\":1}");
		// The screen is built after the orders exist, so its first load must already include them.
		screen = Robolectric.buildActivity(UserPayActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	/** The list of a tab of the shown pager once it has n rows. */
	private ListView list(java.util.List<android.support.v4.app.Fragment> tabs, int tab, int n) throws Exception {
		// Waits on the fragment's data count rather than the ListView, since the view can exist
		// before the load finishes; an n of 0 waits for an empty load to arrive.
		AppSession.waitFor(() -> tabs.get(tab).getView() != null && ((FraUserPay) tabs.get(tab)).data != null
				&& ((FraUserPay) tabs.get(tab)).data.getCount() == n);
		return (ListView) tabs.get(tab).getView().findViewById(R.id.pay_list);
	}

	private static String text(ListView list, int row, int id) {
		// Builds a fresh row with a null convert view, so the text read is what the adapter binds
		// for that position now.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void chooseProduct(int position) {
		screen.findViewById(R.id.title_right_btn).performClick();
		// The menu is taken as the newest popup the application shadow recorded, so it must be the
		// one opened by the click just before.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	@Test
	public void recordsByProductAndKind() throws Exception {
		ListView all = list(screen.fragments, 0, 1);
		assertTrue(text(all, 0, R.id.tv_name).startsWith("云主机 "));
		assertEquals("待支付", text(all, 0, R.id.tv_status));
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1); // 消费
		list(screen.fragments, 1, 1);
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2); // 退款
		list(screen.fragments, 2, 0);
		// An empty refund tab must also show its empty-state text, not only a zero count.
		AppSession.waitFor(() -> screen.fragments.get(2).getView().findViewById(R.id.tv_no_pay).getVisibility() == View.VISIBLE);

		// the title menu: DNS, the lists show its records at once
		chooseProduct(3);
		assertEquals("云解析", ((TextView) screen.findViewById(R.id.title_content)).getText().toString());
		all = list(screen.fragments, 0, 1);
		assertEquals("云解析 shop.example 个人版 1年", text(all, 0, R.id.tv_name));
		assertEquals("99.00", text(all, 0, R.id.tv_price));

		// traffic packages: the second pager, none bought
		chooseProduct(4);
		// Product 4 swaps in the second pager, whose fragments live in traFragments, and hides the
		// first.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pager2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pager).getVisibility());
		list(screen.traFragments, 0, 0);
	}

	@Test
	public void turningTheScreenKeepsTheRecords() throws Exception {
		screen = Robolectric.buildActivity(UserPayActivity.class).setup().recreate().get();
		// After recreate the list is found inside the pager as the first pay_list it holds; that
		// same view is expected to reload once another product is chosen.
		ListView rows = (ListView) screen.findViewById(R.id.pager).findViewById(R.id.pay_list);
		AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		chooseProduct(3); // the restored tab shows the product then chosen
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 1 && text(rows, 0, R.id.tv_name).startsWith("云解析 "));
	}
}
