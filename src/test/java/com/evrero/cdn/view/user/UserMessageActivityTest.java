/*
 * Tests UserMessageActivity through the Screen subclass against a logged-in session given two
 * extra messages on top of the one from registering, three in all. rows() waits until a tab's
 * adapter holds the expected count, lays the list out and returns every row; title() and unread()
 * read a row, while serverMessages() and serverStatus() ask the server directly so the screen can
 * be checked against it. The tests cover order and tab filtering, opening a message, batch read
 * and delete in edit mode, tabs after recreation, and rows read while the list reloads.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

/** Messages: the list and its tabs, reading one, batch read and delete. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {
	private AppSession s;
	private Screen screen;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
		// besides the welcome notice of registering (service notice)
		s.server.sendMessage(s.username, 1, "新功能上线", "<p>云硬盘支持快照</p>");
		// With the welcome notice this makes three messages in tab 0.
		s.server.sendMessage(s.username, 3, "限时优惠", "<p>首月五折</p>");
		screen = Robolectric.buildActivity(Screen.class).setup().get();
	}

	/**
	 * The screen as a device runs it: the system copies an intent (parcels it) when an activity
	 * is started, so the extras the next screen gets are a snapshot. Robolectric hands over the
	 * same objects, so a row changed after startActivity would change the extra too.
	 */
	public static class Screen extends UserMessageActivity {
		@Override
		public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
			// The intent is written to a pooled parcel and read back, so the started activity gets
			// a separate copy.
			Parcel p = Parcel.obtain();
			try {
				intent.writeToParcel(p, 0);
				// Reading must start where writing began, so the position is rewound to 0.
				p.setDataPosition(0);
				super.startActivityForResult(Intent.CREATOR.createFromParcel(p), requestCode, options);
			} finally {
				// The parcel goes back to the pool even if the start throws.
				p.recycle();
			}
		}
	}

	@After
	public void tearDown() {
		s.close();
	}

	private ListView list(int tab) {
		return (ListView) screen.fragments.get(tab).getView().findViewById(R.id.message_list);
	}

	/** The rows of the tab's list once it has n of them. */
	private List<View> rows(int tab, int n) throws Exception {
		// The fragment view and its adapter may not exist yet while the tab loads, so both are
		// null-checked before the count.
		AppSession.waitFor(() -> screen.fragments.get(tab).getView() != null && list(tab).getAdapter() != null
				&& list(tab).getAdapter().getCount() == n);
		ListView list = list(tab);
		// An unspecified height lays out every row, so the returned list holds one view per
		// message.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tv_message_name)).getText().toString();
	}

	private static boolean unread(View row) {
		// A visible status marker means the row is unread.
		return row.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE;
	}

	private JsonArray serverMessages() {
		try {
			String list = s.post("profile/messagesList", "{\"token\":\"" + DalUtil.getToken(screen) + "\"}");
			return JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The status of the message with this title on the server, null when there is none. */
	private String serverStatus(String title) {
		// Returns the first match by title; the titles in these tests differ from each other.
		for (JsonElement m : serverMessages()) {
			if (title.equals(m.getAsJsonObject().get("title").getAsString())) {
				return m.getAsJsonObject().get("status").getAsString();
			}
		}
		return null;
	}

	@Test
	public void theListShowsTheMessagesNewestFirstAndTabsFilterThem() throws Exception {
		List<View> all = rows(0, 3);
		assertEquals("限时优惠", title(all.get(0)));
		assertEquals("新功能上线", title(all.get(1)));
		assertEquals("欢迎注册", title(all.get(2)));
		// The newest message starts unread.
		assertTrue(unread(all.get(0)));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		pager.setCurrentItem(3);
		// Tab 3 lists only the message sent with 3 as its second argument.
		assertEquals("限时优惠", title(rows(3, 1).get(0)));
		pager.setCurrentItem(2);
		// Tab 2 holds none, so its empty notice must become visible.
		rows(2, 0);
		AppSession.waitFor(() -> screen.fragments.get(2).getView().findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
	}

	@Test
	public void readingAMessageShowsItAndMarksItRead() throws Exception {
		View row = rows(0, 3).get(1);
		row.findViewById(R.id.rel_message).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserMessageInfoActivity.class.getName(), open.getComponent().getClassName());
		// The list is read again after the click; the row keeps its title and place but no longer
		// shows as unread.
		assertEquals("新功能上线", title(rows(0, 3).get(1)));
		assertTrue(!unread(rows(0, 3).get(1)));

		UserMessageInfoActivity info = AppSession.start(UserMessageInfoActivity.class, open);
		assertEquals("新功能上线", ((TextView) info.findViewById(R.id.tv_message_title)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.tv_message_time)).getText().length() > 0);
		// The server is updated asynchronously; "2" is the status it reports once the message is
		// read.
		AppSession.waitFor(() -> "2".equals(serverStatus("新功能上线")));
	}

	@Test
	public void batchReadThenDeleteTheCheckedRows() throws Exception {
		rows(0, 3);
		screen.findViewById(R.id.title_right_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_list_oper).getVisibility());
		// Selects every row, so each checkbox must then be ticked.
		screen.findViewById(R.id.title_left_btn_all).performClick();
		for (View row : rows(0, 3)) {
			assertTrue(((CheckBox) row.findViewById(R.id.check_select)).isChecked());
		}
		screen.findViewById(R.id.tv_read).performClick();
		// Polls until the server reports status "2" for all three titles.
		AppSession.waitFor(() -> {
			for (String title : new String[] { "限时优惠", "新功能上线", "欢迎注册" }) {
				if (!"2".equals(serverStatus(title))) {
					return false;
				}
			}
			return true;
		});
		for (View row : rows(0, 3)) {
			assertTrue(!unread(row));
		}

		// leave edit mode (selection cleared), enter again and check one row
		screen.findViewById(R.id.title_right_btn_cancel).performClick();
		screen.findViewById(R.id.title_right_btn).performClick();
		// In edit mode a click on a row toggles its check instead of opening it, so only the
		// middle row is checked.
		rows(0, 3).get(1).findViewById(R.id.rel_message).performClick();
		screen.findViewById(R.id.tv_del).performClick();
		List<View> left = rows(0, 2);
		assertEquals("限时优惠", title(left.get(0)));
		assertEquals("欢迎注册", title(left.get(1)));
		// The server confirms the deletion: two messages remain and the middle title is gone.
		assertEquals(2, serverMessages().size());
		assertNull(serverStatus("新功能上线"));
	}

	@Test
	public void turningTheScreenKeepsEachTabsOwnMessages() throws Exception {
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(3); // 营销活动
		Screen turned = c.recreate().get();
		ListView list = (ListView) turned.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView().findViewById(R.id.message_list);
		// The recreated tab reloads asynchronously; waiting for a row and then settling gives a
		// late load time to add rows of another tab if it would.
		AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		AppSession.settle(300);
		// Exactly one row, the message sent with 3, shows the tab kept its own filter.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("限时优惠", title(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void rowsReadWhileTheListReloadsStayInPlace() throws Exception {
		rows(0, 3);
		screen.findViewById(R.id.title_right_btn).performClick();
		screen.findViewById(R.id.title_left_btn_all).performClick();
		screen.findViewById(R.id.tv_read).performClick();
		// before the answers: leave edit mode, a new message comes, pull the list down
		screen.findViewById(R.id.title_right_btn_cancel).performClick();
		// Arrives after the read requests were sent but before the reload.
		s.server.sendMessage(s.username, 2, "登录提醒", "<p>新设备登录</p>");
		AppSession.drag(screen.fragments.get(0).getView().findViewById(R.id.pullToRefreshView1), 100, 700);
		AppSession.settle(1000);
		// The reload puts the new message on top and the three earlier ones keep their order below
		// it.
		List<View> all = rows(0, 4);
		assertEquals("登录提醒", title(all.get(0)));
		assertEquals("限时优惠", title(all.get(1)));
		assertEquals("新功能上线", title(all.get(2)));
		assertEquals("欢迎注册", title(all.get(3)));
	}
}
