/*
 * Checks the instance list screen against the session's server. It covers reaching the list from
 * the console tile, paging, node and status filters, bulk start, stop and delete in edit mode, and
 * reloading after the detail screen reports a change. Each test seeds instances through the Steps
 * helpers, builds the activity with Robolectric and waits on row counts or toasts, because loads
 * and operations answer asynchronously. Some tests change server state through call between UI
 * steps, as another client would.
 */
package com.evrero.cdn.view.console.instance;

import static com.evrero.cdn.view.console.DnsDiskNetUi.assertFirstRowShows;
import static com.evrero.cdn.view.console.instance.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.view.MainActivity;

/** The instance list: opening it from the console, paging, node and status filters, bulk operations. */
@RunWith(RobolectricTestRunner.class)
public class InstanceActivityTest {
	/**
	 * A fresh logged-in session for each test, closed in close().
	 */
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void consoleTileOpensTheListWhichPagesThroughTheInstances() throws Exception {
		// 17 instances in all. Going by the later name checks, 10 are named web-1 to web-10 and 7
		// are named db-1 to db-7.
		create(s, "web", 10, 1);
		create(s, "db", 7, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saved first so it can be put back after the tap changes it.
		int shownTab = MainActivity.tabIndex;
		tap(main.findViewById(R.id.tab_view), "控制台");
		MainActivity.tabIndex = shownTab; // static: later tests start on the usual tab
		GridView tiles = (GridView) main.findViewById(R.id.gv_console_bottom);
		// Tile 0 is expected to start the instance list. Robolectric only records the intent, so
		// the test starts the activity from it.
		tiles.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(InstanceActivity.class.getName(), open.getComponent().getClassName());

		InstanceActivity a = AppSession.start(InstanceActivity.class, open);
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		// The first page holds 15 rows, newest first: db-7 down to db-1 (7 rows), then web-10 down
		// to web-3 (8 rows).
		AppSession.waitFor(() -> count(list) == 15);
		assertFirstRowShows(list);
		List<String> rows = names(list);
		assertTrue(rows.get(0), rows.get(0).matches("i-[0-9a-f]{8}\\(db-7\\)"));
		assertTrue(rows.get(14), rows.get(14).endsWith("(web-3)"));
		assertEquals("运行中", text(list.getChildAt(0), R.id.tv_status));

		// Pulling up loads the next page. 17 rows means web-2 and web-1 were appended after the
		// first 15.
		pullUp(a.findViewById(R.id.pullToRefreshView1));
		AppSession.waitFor(() -> count(list) == 17);
		assertTrue(names(list).get(16).endsWith("(web-1)"));
		// With rows present, the empty label stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_instance).getVisibility());
	}

	@Test
	public void nodeAndStatusFiltersNarrowTheList() throws Exception {
		create(s, "sh", 2, 1);
		create(s, "bj", 1, 2);
		int stopped = ids(s).get(0); // the first sh instance
		// Stopping one instance over the API gives the status filter exactly one match.
		call(s, "instance/update", "\"op\":\"stop\",\"id\":\"" + stopped + "\"");
		InstanceActivity a = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> count(list) == 3);

		a.findViewById(R.id.rel_title).performClick();
		pick(1); // 华东-上海, node 1
		// The node filter leaves sh-2 and sh-1, newest first, so sh-2 is row 0.
		AppSession.waitFor(() -> count(list) == 2);
		assertEquals("华东-上海", text(a.findViewById(R.id.rel_title), R.id.tv_area));
		assertTrue(names(list).get(0).endsWith("(sh-2)"));

		a.findViewById(R.id.rel_status).performClick();
		pick(2); // 已关机
		// Only the instance stopped over the API is expected to remain.
		AppSession.waitFor(() -> count(list) == 1);
		assertEquals("已关机", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
		assertTrue(names(list).get(0).endsWith("(sh-1)"));

		a.findViewById(R.id.rel_status).performClick();
		pick(3); // 已暂停: none
		// the list empties before the answer comes: wait for the answer's empty label
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_instance).getVisibility() == View.VISIBLE);
		assertEquals(0, count(list));
	}

	@Test
	public void bulkStopThenStartActOnTheCheckedInstances() throws Exception {
		create(s, "n", 3, 1);
		InstanceActivity a = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> count(list) == 3);

		// Edit mode adds checkboxes and the operation grid. Idling the main looper lets the rows
		// redraw before they are tapped.
		a.findViewById(R.id.btn_edit).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.rel_instance).performClick(); // n-3 by row tap
		list.getChildAt(2).findViewById(R.id.check_select).performClick(); // n-1 by its box
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 1, 0); // 关机
		confirm();
		AppSession.waitFor(() -> "关机成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list reloads after the operation. Waiting on both the count and row 0's status
		// avoids reading the old rows.
		AppSession.waitFor(() -> count(list) == 3 && "已关机".equals(text(list.getChildAt(0), R.id.tv_status)));
		assertEquals("运行中", text(list.getChildAt(1), R.id.tv_status));
		assertEquals("已关机", text(list.getChildAt(2), R.id.tv_status));
		// A finished operation leaves edit mode: the edit button returns and the operation bar
		// hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rel_node_oper).getVisibility());

		a.findViewById(R.id.btn_edit).performClick();
		// Select-all checks every row, so start acts on both stopped instances.
		a.findViewById(R.id.rel_all).performClick();
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 0, 0); // 开机
		confirm();
		AppSession.waitFor(() -> "开机成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> count(list) == 3 && "运行中".equals(text(list.getChildAt(0), R.id.tv_status))
				&& "运行中".equals(text(list.getChildAt(2), R.id.tv_status)));
	}

	@Test
	public void bulkDeleteRemovesTheCheckedInstance() throws Exception {
		create(s, "d", 2, 1);
		InstanceActivity a = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> count(list) == 2);

		a.findViewById(R.id.btn_edit).performClick();
		// Newest first, so row 1 is d-1.
		list.getChildAt(1).findViewById(R.id.rel_instance).performClick(); // d-1
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 3, 0); // 删除
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> count(list) == 1);
		assertTrue(names(list).get(0).endsWith("(d-2)"));
	}

	@Test
	public void rowOpensTheDetailAndAChangeThereReloadsTheList() throws Exception {
		create(s, "old", 1, 1);
		InstanceActivity a = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> count(list) == 1);

		list.getChildAt(0).findViewById(R.id.rel_instance).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(InstanceInfoActivity.class.getName(), open.getComponent().getClassName());
		// The detail receives the whole entity as a serializable extra named instance.
		InstanceEntity sent = (InstanceEntity) open.getSerializableExtra("instance");
		assertEquals("old", sent.getName());

		// the detail screen renamed it and says so
		call(s, "instance/updateBasicinfo", "\"id\":" + sent.getId() + ",\"name\":\"new\"");
		// Result code 1 with oper_success true makes the list reload, so the name changed on the
		// server appears.
		shadowOf(a).receiveResult(open, 1, new Intent().putExtra("oper_success", true));
		AppSession.waitFor(() -> count(list) == 1 && names(list).get(0).endsWith("(new)"));
	}

	@Test
	public void operationsNeedACheckedInstanceAndShowTheServersRefusal() throws Exception {
		create(s, "gone", 1, 1);
		InstanceActivity a = Robolectric.buildActivity(InstanceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> count(list) == 1);
		a.findViewById(R.id.btn_edit).performClick();
		// Keeps the latest dialog so the test can prove that no new confirmation opened while
		// nothing was checked.
		Dialog before = ShadowDialog.getLatestDialog();
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 0, 0);
		assertTrue("no confirmation without a checked instance", ShadowDialog.getLatestDialog() == before);

		// another client deletes it meanwhile
		call(s, "instance/delete", "\"id\":\"" + ids(s).get(0) + "\"");
		// The row is still on screen although the server already deleted it, so the stop request
		// is refused.
		list.getChildAt(0).findViewById(R.id.rel_instance).performClick();
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 1, 0);
		confirm();
		AppSession.waitFor(() -> "主机不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("still in edit mode", View.VISIBLE, a.findViewById(R.id.rel_node_oper).getVisibility());
	}

	/**
	 * Each name cell holds the instance id with the name in brackets, as the assertions above
	 * expect.
	 */
	private static List<String> names(ListView list) {
		return column(list, R.id.tv_instance_name);
	}
}
