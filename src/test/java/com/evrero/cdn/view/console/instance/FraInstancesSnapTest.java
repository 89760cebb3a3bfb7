/*
 * Drives the instance detail's snapshot tab and the add-snapshot screen through a logged-in
 * AppSession. Setup creates one instance and one snapshot over the API before the UI opens, so
 * every test starts from a one-row list. Tests act through the UI, then check the rendered rows
 * and, where it matters, the server's snapshot list through call. Setup's wait on the row count
 * must finish before any test reads rows, since the list loads asynchronously.
 */
package com.evrero.cdn.view.console.instance;

import static com.evrero.cdn.view.console.instance.InstanceInfoActivityTest.open;
import static com.evrero.cdn.view.console.instance.InstanceInfoActivityTest.tab;
import static com.evrero.cdn.view.console.instance.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;

/** The snapshot tab and the add-snapshot screen: list, create, note, roll back, delete. */
@RunWith(RobolectricTestRunner.class)
public class FraInstancesSnapTest {
	/**
	 * Logged-in session that setup seeds data through, tests query, and close() shuts after each
	 * test.
	 */
	private AppSession s;
	private InstanceInfoActivity d;
	/**
	 * The snapshot list on tab position 3, captured once in setup and reused while rows are added
	 * and removed.
	 */
	private ListView list;

	@Before
	public void openSnapshots() throws Exception {
		s = new AppSession().login();
		create(s, "host", 1, 1);
		int id = ids(s).get(0);
		// Seeds a snapshot with a known name and note, so the first test can compare row 0 against
		// them.
		call(s, "instance/snapshotAdd", "\"iid\":" + id + ",\"name\":\"first\",\"note\":\"clean install\"");
		d = open();
		// tab also asserts the pager reached position 3 before the page view is returned.
		View snaps = tab(d, "快照", 3);
		list = (ListView) snaps.findViewById(R.id.snap_list);
		// Without this wait the tests could read the list before the seeded snapshot arrives.
		AppSession.waitFor(() -> count(list) == 1);
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void listShowsTheSnapshotsAndAddPutsANewOneOnTop() throws Exception {
		// Snapshot ids are expected as ss- plus eight hex digits.
		assertTrue(column(list, R.id.tv_id).get(0).matches("ss-[0-9a-f]{8}"));
		assertEquals("first", column(list, R.id.tv_name).get(0));
		// A snapshot made moments ago is expected to show a relative time label, not a date.
		assertEquals("刚刚", column(list, R.id.tv_create).get(0));
		assertEquals("clean install", note(0));
		assertTrue(text(d.topView, R.id.title_content).endsWith("快照"));

		d.titleSnapBtn.performClick();
		Opened<InstanceSnapAddActivity> add = follow(d, InstanceSnapAddActivity.class);
		((EditText) add.screen.findViewById(R.id.ed_name)).setText("before upgrade");
		((EditText) add.screen.findViewById(R.id.ed_desc)).setText("v2");
		assertTrue(text(add.screen.findViewById(R.id.tv_remain_num).getRootView(), R.id.tv_remain_num).contains("253"));
		add.screen.findViewById(R.id.btn_submit).performClick();
		// Submit is asynchronous: the screen finishes only after the server answers, so the toast
		// is checked after this wait.
		AppSession.waitFor(add.screen::isFinishing);
		assertEquals("快照创建成功", ShadowToast.getTextOfLatestToast());
		// Handing the add screen's result back to the detail triggers the reload, and the new
		// snapshot is expected at row 0, above the seeded one.
		add.answer();
		AppSession.waitFor(() -> count(list) == 2);
		assertEquals("before upgrade", column(list, R.id.tv_name).get(0));
		assertEquals("v2", note(0));
		// Adding a snapshot also marks the detail as needing a refresh.
		assertTrue(d.isNeedRefresh);
	}

	@Test
	public void noteEditRollbackAndDeleteActOnTheTappedSnapshot() throws Exception {
		// Each action first opens the tapped row's operation menu, and then pick chooses an entry
		// by index.
		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(0); // 编辑
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_content)).setText("golden image");
		confirm();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("golden image", note(0));
		// Also checks the server copy, so a note changed only on screen would fail.
		assertTrue(call(s, "instance/snapshotList", "").contains("\"note\":\"golden image\""));

		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(1); // 还原
		assertEquals("确认恢复云主机？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		confirm();
		AppSession.waitFor(() -> "云主机已恢复到该快照".equals(ShadowToast.getTextOfLatestToast()));

		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(2); // 删除
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the only snapshot must empty the list and show the no-snapshot label, and the
		// server's list call then answers with code -1.
		assertEquals(0, count(list));
		assertEquals(View.VISIBLE, d.pageAdapter.getItem(3).getView().findViewById(R.id.tv_no_snap).getVisibility());
		assertTrue(call(s, "instance/snapshotList", "").contains("\"code\":-1"));
	}

	@Test
	public void aSnapshotNeedsANameAndANoteCannotBeEmptied() throws Exception {
		d.titleSnapBtn.performClick();
		Opened<InstanceSnapAddActivity> add = follow(d, InstanceSnapAddActivity.class);
		((EditText) add.screen.findViewById(R.id.ed_name)).setText("  ");
		add.screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("快照名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.screen.isFinishing());

		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_content)).setText(" ");
		confirm();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any stray update time to land before the note is checked as unchanged.
		AppSession.settle(300);
		assertEquals("clean install", note(0));
	}

	private String note(int row) {
		column(list, R.id.tv_id);
		// Rows come from getChildAt, so row is a position among the list's child views, and the
		// note view is found by its tag.
		return ((TextView) list.getChildAt(row).findViewWithTag("note")).getText().toString();
	}
}
