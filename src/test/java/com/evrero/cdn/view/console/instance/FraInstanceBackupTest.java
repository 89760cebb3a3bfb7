/*
 * These tests cover the backup tab of the instance screen and the add-backup screen, using shared
 * steps from `Steps` and `InstanceInfoActivityTest`. Setup creates one host and one finished
 * system backup, opens the host's screen and its fifth tab, and waits for the single row. Every
 * test starts from that loaded list, held in `tab` and `list`, and acts on it through row menus,
 * dialogs and the title button.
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

/** The backup tab and the add-backup screen: list, create, note, restore, delete. */
@RunWith(RobolectricTestRunner.class)
public class FraInstanceBackupTest {
	private AppSession s;
	private InstanceInfoActivity d;
	private View tab;
	private ListView list;

	@Before
	public void openBackups() throws Exception {
		s = new AppSession().login();
		create(s, "host", 1, 1); // 20 G system disk, 30 G data disk
		// `backup_type` 1 is the plain system backup, shown as 系统备份 with the 20 G system disk
		// size.
		call(s, "instance/backupAdd", "\"iid\":" + ids(s).get(0) + ",\"name\":\"sys\",\"backup_type\":1,\"note\":\"nightly\"");
		d = open();
		tab = tab(d, "备份", 4);
		list = (ListView) tab.findViewById(R.id.backup_list);
		AppSession.waitFor(() -> count(list) == 1);
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void listShowsTheBackupsAndAddPutsANewOneOnTop() throws Exception {
		assertTrue(column(list, R.id.tv_id).get(0).matches("bk-[0-9a-f]{8}"));
		assertEquals("系统备份", column(list, R.id.tv_type).get(0));
		assertEquals("备份完成", column(list, R.id.tv_status).get(0));
		assertEquals("100%", column(list, R.id.tv_progess).get(0));
		assertEquals("20G", column(list, R.id.tv_size).get(0));
		assertEquals("nightly", tagged(0, "note"));
		assertEquals(View.VISIBLE, d.titleBackupBtn.getVisibility());

		d.titleBackupBtn.performClick();
		Opened<InstanceBackupAddActivity> add = follow(d, InstanceBackupAddActivity.class);
		((EditText) add.screen.findViewById(R.id.ed_name)).setText("full");
		add.screen.findViewById(R.id.rel_type).performClick();
		pick(1); // 系统与数据备份
		assertEquals("系统与数据备份", text(add.screen.findViewById(R.id.rel_type), R.id.tv_type));
		((EditText) add.screen.findViewById(R.id.ed_desc)).setText("before move");
		add.screen.findViewById(R.id.btn_submit).performClick();
		AppSession.waitFor(add.screen::isFinishing);
		assertEquals("备份新建成功", ShadowToast.getTextOfLatestToast());
		// Hands the add screen's result back to the instance screen so the tab reloads.
		add.answer();
		AppSession.waitFor(() -> count(list) == 2);
		assertEquals("full", tagged(0, "name"));
		assertEquals("系统与数据备份", column(list, R.id.tv_type).get(0));
		assertEquals("50G", column(list, R.id.tv_size).get(0));
		assertEquals("before move", tagged(0, "note"));
	}

	@Test
	public void noteEditRestoreAndDeleteActOnTheTappedBackup() throws Exception {
		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(0); // 编辑
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_content)).setText("keep");
		confirm();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("keep", tagged(0, "note"));

		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(1); // 还原
		confirm();
		AppSession.waitFor(() -> "云主机已恢复到该备份".equals(ShadowToast.getTextOfLatestToast()));

		list.getChildAt(0).findViewById(R.id.iv_oper).performClick();
		pick(2); // 删除
		assertEquals("确认删除该备份？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(list));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_backup).getVisibility());
		assertTrue(call(s, "instance/backupList", "\"status\":4").contains("\"note\":\"keep\"")); // in the recycle bin
	}

	@Test
	public void aBackupNeedsANameAndATypeAndAFailedListIsShown() throws Exception {
		d.titleBackupBtn.performClick();
		Opened<InstanceBackupAddActivity> add = follow(d, InstanceBackupAddActivity.class);
		add.screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("备份名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.screen.findViewById(R.id.ed_name)).setText("x");
		add.screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择备份类型", ShadowToast.getTextOfLatestToast());
		assertFalse(add.screen.isFinishing());

		String id = "\"id\":\"" + d.instance.getId() + "\"";
		call(s, "instance/delete", id); // another client deletes it, then empties the recycle bin
		call(s, "instance/delete", id);
		pullDown(tab.findViewById(R.id.pullToRefreshView1));
		AppSession.waitFor(() -> "主机不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_backup).getVisibility());
	}

	private String tagged(int row, String tag) {
		column(list, R.id.tv_id);
		// Reads the on-screen child row by view tag, not through the adapter as `column` does.
		return ((TextView) list.getChildAt(row).findViewWithTag(tag)).getText().toString();
	}
}
