/*
 * Drives RecycleActivity, whose ViewPager has three tabs (instances, disks, backups), each with
 * its own list, empty hint, edit button and operation grid. Each test creates items on the server,
 * moves them into the bin with recycle(), opens the screen and waits for the tab's list to fill.
 * tickAll() enters edit mode and taps every row, and operate() picks delete (0) or restore (1) and
 * confirms the dialog. serverShows() polls the server until the change lands and then advances the
 * main looper's clock, and emptied() checks the list and its hint. Lookups through instance(),
 * disk() and backup() try the normal list first and then the bin list with status 9, 2 or 4.
 */
package com.evrero.cdn.view.console.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;

/** The recycle bin: instances, disks and backups listed, deleted for good and restored. */
@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {
	/**
	 * Tab positions in the pager; list() maps each to its list id.
	 */
	private static final int INSTANCES = 0, DISKS = 1, BACKUPS = 2;
	/**
	 * Logged-in session per test; also used for the direct setup posts.
	 */
	private AppSession s;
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
	public void recycledInstancesAreListedAndFilteredByDataCentre() throws Exception {
		// web and live on node 1, db on node 2; only web and db go to the bin, so live must not
		// appear.
		int web = s.addInstance(1, "web");
		int db = s.addInstance(2, "db");
		s.addInstance(1, "live");
		recycle("instance/delete", web);
		recycle("instance/delete", db);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, INSTANCES);
		// Both binned instances show, the one binned last (db) first.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 0);
		JsonObject host = instance(db);
		// Cells joined with "|": name, data-centre name for node 2, price line, system, first IP
		// from the server's ips array and updatetime_formated.
		assertEquals("db|华北-北京|按需(1核，1G，1M)|CentOS 7.2 64位|" + host.getAsJsonArray("ips").get(0).getAsJsonObject().get("value").getAsString()
				+ "|" + host.get("updatetime_formated").getAsString(), cells(row, R.id.tv_name, R.id.tv_node, R.id.tv_price, R.id.tv_system,
						R.id.tv_ip, R.id.tv_time));

		// visiting the third tab makes the instance tab again; its picker still lists each data centre once
		openTab(a, "备份");
		// After this round trip the instance tab is made again, so its list and picker are looked
		// up fresh below.
		openTab(a, "云主机");
		ListView again = list(a, INSTANCES);
		AppSession.waitFor(() -> again.getAdapter().getCount() == 2);
		// rel_status opens the data-centre picker dialog holding a WheelView.
		tab(a, INSTANCES).findViewById(R.id.rel_status).performClick();
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.enum_wheel);
		List<String> nodes = new ArrayList<String>();
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			nodes.add(((CommonAddEntity) wheel.getAdapter().getItem(i)).getName());
		}
		// 全部 plus each data centre exactly once, even after the tab was remade.
		assertEquals("[全部, 华东-上海, 华北-北京, 华南-广州]", nodes.toString());
		// Position 1 is 华东-上海 (node 1), which keeps web and hides db.
		wheel.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> list(a, INSTANCES).getAdapter().getCount() == 1);
		assertEquals("web", cells(row(list(a, INSTANCES), 0), R.id.tv_name));
		assertEquals("华东-上海", ((TextView) tab(a, INSTANCES).findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void deletingRecycledInstancesRemovesThemForGood() throws Exception {
		int web = s.addInstance(1, "web");
		int db = s.addInstance(1, "db");
		recycle("instance/delete", web);
		recycle("instance/delete", db);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, INSTANCES);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		// Both rows ticked, then delete (operation 0).
		tickAll(a, INSTANCES, R.id.liner_instance);
		operate(a, INSTANCES, 0, "确认将选中主机删除？");
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> tab(a, INSTANCES).findViewById(R.id.tv_no_instance).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		// With the bin emptied the operation bar is hidden again.
		assertEquals(View.GONE, tab(a, INSTANCES).findViewById(R.id.rel_oper).getVisibility());
		// The bin list (status 9) no longer holds db: deletion here is permanent.
		assertFalse(s.post("instance/list", "{\"token\":\"" + token + "\",\"status\":9}").contains("\"db\""));
	}

	@Test
	public void restoredInstancesLeaveTheBin() throws Exception {
		int web = s.addInstance(1, "web");
		recycle("instance/delete", web);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, INSTANCES);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(a, INSTANCES, R.id.liner_instance);
		operate(a, INSTANCES, 1, "确认将选中主机还原？");
		// Restore is checked on the server first, then the toast and the empty tab.
		serverShows(() -> byId(data("instance/list", ""), web) != null);
		AppSession.waitFor(() -> "还原成功".equals(ShadowToast.getTextOfLatestToast()) && emptied(a, INSTANCES, R.id.tv_no_instance));
	}

	@Test
	public void aRestoreTheServerRefusesIsNotReportedAsDone() throws Exception {
		int web = s.addInstance(1, "web");
		recycle("instance/delete", web);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		AppSession.waitFor(() -> list(a, INSTANCES).getAdapter().getCount() == 1);
		// The server restores web before the screen does, so the screen's restore fails; the only
		// toast expected is the network-error one, never 还原成功.
		recycle("instance/instanceBack", web); // restored meanwhile from another device
		tickAll(a, INSTANCES, R.id.liner_instance);
		operate(a, INSTANCES, 1, "确认将选中主机还原？");
		AppSession.waitFor(() -> "网络异常，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recycledDisksAreListed() throws Exception {
		// Two disks binned (data 200 G, unnamed 50 G) and one kept that must not show.
		recycle("instance/cloudDiskDelete", addDisk("data", 200));
		int unnamedId = addDisk("", 50);
		recycle("instance/cloudDiskDelete", unnamedId);
		addDisk("kept", 10);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, DISKS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		JsonObject unnamed = disk(unnamedId);
		// An unnamed disk shows its disk_id in the name cell; the last-binned disk is row 0.
		assertEquals(unnamed.get("disk_id").getAsString() + "|50|ssd|" + unnamed.get("updatetime").getAsString(),
				cells(row(list, 0), R.id.tv_name, R.id.tv_storage, R.id.tv_type, R.id.tv_time));
		// Time is left out for row 1; only name, size and type are checked.
		assertEquals("data|200|ssd", cells(row(list, 1), R.id.tv_name, R.id.tv_storage, R.id.tv_type));
	}

	@Test
	public void deletingRecycledDisksRemovesThemForGood() throws Exception {
		int disk = addDisk("data", 200);
		recycle("instance/cloudDiskDelete", disk);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, DISKS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(a, DISKS, R.id.liner_disk);
		operate(a, DISKS, 0, "确认将选中硬盘删除？");
		// disk(...) is null only once the disk is gone from both the live list and the status-2
		// bin list.
		serverShows(() -> disk(disk) == null);
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && emptied(a, DISKS, R.id.tv_no_disk));
	}

	@Test
	public void restoredDisksLeaveTheBin() throws Exception {
		int disk = addDisk("data", 200);
		recycle("instance/cloudDiskDelete", disk);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		ListView list = list(a, DISKS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(a, DISKS, R.id.liner_disk);
		operate(a, DISKS, 1, "确认将选中硬盘还原？");
		serverShows(() -> byId(data("instance/cloudDiskList", ""), disk) != null);
		AppSession.waitFor(() -> "还原成功".equals(ShadowToast.getTextOfLatestToast()) && emptied(a, DISKS, R.id.tv_no_disk));
	}

	@Test
	public void deletedBackupsAreListed() throws Exception {
		int host = s.addInstance(1, "web");
		// backup_type 1 shows as 系统备份 and 2 as 系统与数据备份, as the row checks below expect.
		int system = addBackup(host, "sys", 1);
		int full = addBackup(host, "full", 2);
		recycle("instance/backupDelete", system);
		recycle("instance/backupDelete", full);
		addBackup(host, "kept", 1);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		openTab(a, "备份");
		ListView list = list(a, BACKUPS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		// full, binned last, is row 0; its time cell shows deletetime.
		assertEquals("系统与数据备份|web|full|" + backup(full).get("deletetime").getAsString(),
				cells(row(list, 0), R.id.tv_type, R.id.tv_instance, R.id.tv_name, R.id.tv_time));
		assertEquals("系统备份|web|sys", cells(row(list, 1), R.id.tv_type, R.id.tv_instance, R.id.tv_name));
	}

	@Test
	public void deletingBackupsFromTheBinRemovesThemForGood() throws Exception {
		int backup = addBackup(s.addInstance(1, "web"), "sys", 1);
		recycle("instance/backupDelete", backup);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		openTab(a, "备份");
		ListView list = list(a, BACKUPS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(a, BACKUPS, R.id.liner_backup);
		operate(a, BACKUPS, 0, "确认将选中备份删除？");
		serverShows(() -> backup(backup) == null);
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && emptied(a, BACKUPS, R.id.tv_no_backup));
	}

	@Test
	public void restoredBackupsLeaveTheBin() throws Exception {
		int backup = addBackup(s.addInstance(1, "web"), "sys", 1);
		recycle("instance/backupDelete", backup);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		openTab(a, "备份");
		ListView list = list(a, BACKUPS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(a, BACKUPS, R.id.liner_backup);
		operate(a, BACKUPS, 1, "确认将选中备份还原？");
		serverShows(() -> byId(data("instance/backupList", ""), backup) != null);
		AppSession.waitFor(() -> "还原成功".equals(ShadowToast.getTextOfLatestToast()) && emptied(a, BACKUPS, R.id.tv_no_backup));
		// The latest dialog is the loading one the operation opened; it must be closed after the
		// result.
		assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aReusedRowLeavesTheTickOfTheBackupItShowedBefore() throws Exception {
		int host = s.addInstance(1, "web");
		int system = addBackup(host, "sys", 1);
		int full = addBackup(host, "full", 2);
		recycle("instance/backupDelete", system);
		recycle("instance/backupDelete", full);
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		openTab(a, "备份");
		ListView list = list(a, BACKUPS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		// Edit mode first, so a tap on liner_backup ticks the row.
		tab(a, BACKUPS).findViewById(R.id.btn_edit).performClick();
		// A row view built for position 0, the full backup.
		View reused = row(list, 0);
		reused.findViewById(R.id.liner_backup).performClick(); // full
		// Rebinding that same view to position 1 (sys) must not carry the tick over; the tick
		// belongs to full.
		list.getAdapter().getView(1, reused, list); // the row now shows sys, unticked
		operate(a, BACKUPS, 0, "确认将选中备份删除？");
		// Only full is deleted; sys still exists on the server.
		serverShows(() -> backup(full) == null);
		assertTrue(backup(system) != null);
	}

	@Test
	public void leavingRightAfterConfirmingARestoreDoesNotCrash() throws Exception {
		int disk = addDisk("data", 200);
		recycle("instance/cloudDiskDelete", disk);
		// A controller instead of AppSession.start so the activity can be torn down on demand.
		ActivityController<RecycleActivity> c = Robolectric.buildActivity(RecycleActivity.class).setup();
		ListView list = list(c.get(), DISKS);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tickAll(c.get(), DISKS, R.id.liner_disk);
		operate(c.get(), DISKS, 1, "确认将选中硬盘还原？");
		// The screen is destroyed while the restore request is still out; the server must still
		// get the restore.
		c.pause().stop().destroy();
		serverShows(() -> byId(data("instance/cloudDiskList", ""), disk) != null);
	}

	@Test
	public void aSlowDiskDeleteIsReportedOnlyOnceTheServerHasAnswered() throws Exception {
		recycle("instance/cloudDiskDelete", addDisk("data", 200));
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		AppSession.waitFor(() -> list(a, DISKS).getAdapter().getCount() == 1);
		// Disk delete with the server held back; see slowly().
		slowly(a, DISKS, R.id.liner_disk, 0, "确认将选中硬盘删除？", "删除成功", R.id.tv_no_disk);
	}

	@Test
	public void aSlowInstanceRestoreIsReportedOnlyOnceTheServerHasAnswered() throws Exception {
		recycle("instance/delete", s.addInstance(1, "web"));
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		AppSession.waitFor(() -> list(a, INSTANCES).getAdapter().getCount() == 1);
		slowly(a, INSTANCES, R.id.liner_instance, 1, "确认将选中主机还原？", "还原成功", R.id.tv_no_instance);
	}

	@Test
	public void aSlowBackupRestoreIsReportedOnlyOnceTheServerHasAnswered() throws Exception {
		recycle("instance/backupDelete", addBackup(s.addInstance(1, "web"), "sys", 1));
		Activity a = AppSession.start(RecycleActivity.class, new Intent());
		openTab(a, "备份");
		AppSession.waitFor(() -> list(a, BACKUPS).getAdapter().getCount() == 1);
		slowly(a, BACKUPS, R.id.liner_backup, 1, "确认将选中备份还原？", "还原成功", R.id.tv_no_backup);
	}

	// ---- helpers

	/**
	 * Ticks every row and runs the operation while the server is slow: past two seconds the tab
	 * shows no result and stays in edit mode; once the server answers, it shows the result and
	 * the emptied list.
	 */
	private void slowly(Activity a, int tab, int rowId, int oper, String question, String done, int emptyHint) throws Exception {
		// Rows are ticked before the stall so the list load is not held back.
		tickAll(a, tab, rowId);
		// The stall ends when the try block closes, letting the held answers through.
		try (AutoCloseable slow = s.stall()) {
			operate(a, tab, oper, question);
			// Three seconds of looper time, past the two-second mark, while the server still has
			// not answered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNotEquals(done, ShadowToast.getTextOfLatestToast());
			// The operation bar stays shown: edit mode has not ended.
			assertEquals(View.VISIBLE, tab(a, tab).findViewById(R.id.rel_oper).getVisibility());
		}
		// After the stall is lifted the result toast and the emptied list must both appear.
		AppSession.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()) && emptied(a, tab, emptyHint));
	}

	/** The tab's list came back empty. */
	private static boolean emptied(Activity a, int tab, int emptyHint) {
		// Both must hold: zero rows and the tab's empty hint visible.
		return list(a, tab).getAdapter().getCount() == 0 && tab(a, tab).findViewById(emptyHint).getVisibility() == View.VISIBLE;
	}

	/** Edit mode, then a tap on every row. */
	private static void tickAll(Activity a, int tab, int rowId) {
		// Edit mode first; without it row taps would not tick.
		tab(a, tab).findViewById(R.id.btn_edit).performClick();
		ListView list = list(a, tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh for its position and its tick area tapped.
			row(list, i).findViewById(rowId).performClick();
		}
	}

	/** Taps the operation (0 delete, 1 restore) and confirms the question. */
	private static void operate(Activity a, int tab, int oper, String question) {
		((GridView) tab(a, tab).findViewById(R.id.gv_oper)).performItemClick(null, oper, oper);
		// The confirm text tells which operation was picked, so a wrong grid position fails here.
		assertEquals(question, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/**
	 * Waits until the server has the change the one-request-per-item operation asked for, then lets
	 * two seconds of the screen's clock pass.
	 */
	private static void serverShows(BooleanSupplier done) throws Exception {
		// Ten seconds of wall time, as the server works on its own threads.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Running the main looper each round lets answers that have arrived reach the screen
			// while polling.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// idleFor moves Robolectric's looper clock rather than sleeping, so two seconds pass at
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/**
	 * more is appended right after the token, so it starts with a comma, e.g. ",\"status\":9";
	 * checked exceptions are wrapped so this can run inside BooleanSupplier lambdas.
	 */
	private JsonArray data(String api, String more) {
		try {
			return JsonParser.parseString(s.post(api, "{\"token\":\"" + token + "\"" + more + "}")).getAsJsonObject().getAsJsonArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Matches on the numeric "id"; null when no row has it.
	 */
	private static JsonObject byId(JsonArray rows, int id) {
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Live list first, then the bin (status 9), so a binned instance is still found.
	 */
	private JsonObject instance(int id) {
		JsonObject live = byId(data("instance/list", ""), id);
		return live != null ? live : byId(data("instance/list", ",\"status\":9"), id);
	}

	/**
	 * Live list first, then the disk bin (status 2).
	 */
	private JsonObject disk(int id) {
		JsonObject live = byId(data("instance/cloudDiskList", ""), id);
		return live != null ? live : byId(data("instance/cloudDiskList", ",\"status\":2"), id);
	}

	/**
	 * Live list first, then the backup bin (status 4).
	 */
	private JsonObject backup(int id) {
		JsonObject live = byId(data("instance/backupList", ""), id);
		return live != null ? live : byId(data("instance/backupList", ",\"status\":4"), id);
	}

	/**
	 * Adds an SSD disk on node 1; the id returned is the head of cloudDiskList, which the tests
	 * take as the disk just added.
	 */
	private int addDisk(String name, int gb) throws Exception {
		s.post("instance/cloudDiskAdd", "{\"token\":\"" + token + "\",\"nodeid\":1,\"value\":" + gb + ",\"disktype\":\"ssd\",\"disk_name\":\""
				+ name + "\"}");
		return data("instance/cloudDiskList", "").get(0).getAsJsonObject().get("id").getAsInt();
	}

	/**
	 * The id returned is the head of backupList, taken as the backup just added.
	 */
	private int addBackup(int host, String name, int type) throws Exception {
		s.post("instance/backupAdd", "{\"token\":\"" + token + "\",\"iid\":" + host + ",\"name\":\"" + name + "\",\"backup_type\":" + type + "}");
		return data("instance/backupList", "").get(0).getAsJsonObject().get("id").getAsInt();
	}

	/** Moves an item into the recycle bin, as the screens of its area do. */
	private void recycle(String api, int id) throws Exception {
		// The id is sent as a JSON string, e.g. "id":"7".
		s.post(api, "{\"token\":\"" + token + "\",\"id\":\"" + id + "\"}");
	}

	/** Taps the title of a tab. */
	private static void openTab(Activity a, String title) {
		// The tab titles are the children of the first child of sliding_tabs.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (title.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
				strip.getChildAt(i).performClick();
				// the pager scrolls to the page and, on the frames that end the scroll, takes down
				// the pages it left behind (the host draws no frames, so those are called here)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				pager(a).computeScroll();
				pager(a).computeScroll();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		}
		// No title matched, so the tab named does not exist.
		throw new AssertionError("no tab " + title);
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.viewpager);
	}

	/**
	 * Goes through the fragment the adapter returns for i; its view must exist, else getView() is
	 * null.
	 */
	private static View tab(Activity a, int i) {
		return ((FragmentPagerAdapter) pager(a).getAdapter()).getItem(i).getView();
	}

	private static ListView list(Activity a, int tab) {
		// Anything other than INSTANCES or DISKS maps to the backup list.
		int id = tab == INSTANCES ? R.id.instance_list : tab == DISKS ? R.id.disk_list : R.id.backup_list;
		return (ListView) tab(a, tab).findViewById(id);
	}

	private static View row(ListView list, int i) {
		// A null convertView makes a new row view on every call, bound to position i.
		return list.getAdapter().getView(i, null, list);
	}

	private static String cells(View row, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Values join with "|" and no leading separator, e.g. ids for name, size and type give
			// "data|200|ssd".
			b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return b.toString();
	}
}
