/*
 * Opens OverdueActivity, whose ViewPager holds one fragment per kind, instances on tab 0 and
 * storage on tab 1, each with an overdue_list. Each test first creates a billed resource on the
 * server with the session token, reads the expected name, creation time and unpaid price back from
 * the server's list and payList answers, and compares them with the cells the tab's adapter binds.
 * The last test stops the server before the screen starts and expects the network-error toast with
 * the empty hint shown and no rows.
 */
package com.evrero.cdn.view.console.overdue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** Overdue instances and disks (those with unpaid bills), with the amount each one owes. */
@RunWith(RobolectricTestRunner.class)
public class OverdueActivityTest {
	private AppSession s;
	/**
	 * Read once after login and reused for every direct server post.
	 */
	private String token;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void overdueInstancesShowTheAmountOwed() throws Exception {
		// A type-2 instance on node 1; the test expects it to leave an unpaid bill that payList
		// reports.
		s.post("instance/create", "{\"token\":\"" + token + "\",\"nodeid\":1,\"cpuid\":2,\"memid\":3,\"networkid\":2,"
				+ "\"networkvalue\":5,\"imageid\":1,\"num\":1,\"type\":2,\"pass\":\"Passw0rd!\",\"name\":\"web\"}");
		JsonObject host = data("instance/list").get(0).getAsJsonObject();
		Activity a = AppSession.start(OverdueActivity.class, new Intent());
		ListView list = list(a, 0);
		// Waiting only for the row is not enough: the amount cell is polled until it is non-empty
		// too.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && !cell(list, 0, R.id.tv_money).isEmpty());
		// Names show as the server's instance id with the given name in brackets, e.g. "…(web)".
		assertEquals(host.get("instance_id").getAsString() + "(web)", cell(list, 0, R.id.tv_name));
		assertEquals(host.get("createtime").getAsString(), cell(list, 0, R.id.tv_time));
		// The amount must equal the price of the unpaid bill naming this instance.
		assertEquals(unpaid(host.get("instance_id").getAsString()), cell(list, 0, R.id.tv_money));
	}

	@Test
	public void overdueDisksShowTheAmountOwed() throws Exception {
		s.post("instance/cloudDiskAdd", "{\"token\":\"" + token + "\",\"nodeid\":1,\"value\":200,\"disktype\":\"ssd\",\"disk_name\":\"data\"}");
		JsonObject disk = data("instance/cloudDiskList").get(0).getAsJsonObject();
		Activity a = AppSession.start(OverdueActivity.class, new Intent());
		// Tab 1 is the storage tab; its title is checked before its list is read.
		assertEquals("存储", ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getPageTitle(1));
		ListView list = list(a, 1);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && !cell(list, 0, R.id.tv_money).isEmpty());
		assertEquals(disk.get("disk_id").getAsString() + "(data)", cell(list, 0, R.id.tv_name));
		assertEquals(disk.get("createtime").getAsString(), cell(list, 0, R.id.tv_time));
		assertEquals(unpaid(disk.get("disk_id").getAsString()), cell(list, 0, R.id.tv_money));
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		// Stopped before the screen starts, so its first load already fails.
		s.server.stop();
		Activity a = AppSession.start(OverdueActivity.class, new Intent());
		AppSession.waitFor(() -> "网络异常，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> tab(a, 0).findViewById(R.id.tv_no_overdue).getVisibility() == View.VISIBLE);
		// The failed load leaves the instance tab's adapter with zero rows.
		assertEquals(0, list(a, 0).getAdapter().getCount());
	}

	// ---- helpers

	private JsonArray data(String api) throws Exception {
		// Parses the answer and returns its "data" array; the post carries only the token.
		return JsonParser.parseString(s.post(api, "{\"token\":\"" + token + "\"}")).getAsJsonObject().getAsJsonArray("data");
	}

	/** The price of the unpaid bill that names the resource. */
	private String unpaid(String resource) throws Exception {
		// Returns the first bill whose name contains the resource id and whose status is "0"; with
		// none, the test fails with AssertionError.
		for (JsonElement e : data("instance/payList")) {
			JsonObject bill = e.getAsJsonObject();
			if (bill.get("name").getAsString().contains(resource) && "0".equals(bill.get("status").getAsString())) {
				return bill.get("price").getAsString();
			}
		}
		throw new AssertionError("no unpaid bill for " + resource);
	}

	/** The view of tab i. */
	private static View tab(Activity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Goes through the fragment the adapter returns for i; its getView() must already be
		// created, since a fragment without a view gives null here.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static ListView list(Activity a, int i) {
		// The same list id is used on every tab.
		return (ListView) tab(a, i).findViewById(R.id.overdue_list);
	}

	private static String cell(ListView list, int i, int id) {
		// Builds the row with a null convertView, so it reads what the adapter binds for position
		// i; a null text becomes "" so the waits above can test isEmpty().
		CharSequence t = ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText();
		return t == null ? "" : t.toString();
	}
}
