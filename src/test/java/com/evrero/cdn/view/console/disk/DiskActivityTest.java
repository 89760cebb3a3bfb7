/*
 * Robolectric tests that drive DiskActivity and its child screens (create/edit form, bind, resize)
 * against the session that login() opens before each test. A test seeds disks and instances with
 * raw posts from call() and disk(), starts the activity, and acts through the DnsDiskNetUi
 * pickers, sheets, grids and confirm dialogs. Because loads and server answers arrive later, each
 * test polls with AppSession.waitFor until the list or a toast settles. Results are checked on
 * screen and again by reading instance/cloudDiskList back from the server. After every test,
 * close() dismisses open dialogs before it closes the session.
 */
package com.evrero.cdn.view.console.disk;

import static com.evrero.cdn.view.console.DnsDiskNetUi.assertFirstRowShows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.confirm;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInSheet;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInWheel;
import static com.evrero.cdn.view.console.DnsDiskNetUi.rows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapInRow;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.DnsDiskNetUi;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** Cloud disks: the list with its data-centre and status filters, delete, create with price, rename, note, bind, enlarge, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DiskActivityTest {
	/**
	 * Session for the current test: replaced in login() before each test and closed in close()
	 * after it. Every raw API post here goes through it.
	 */
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	/**
	 * Reads the token that DalUtil keeps for the running Robolectric application, so seeding posts
	 * carry the same token as the screens under test.
	 */
	private static String token() {
		return DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the JSON body by hand, with the token first and fields spliced in as raw JSON. Fields
	 * must therefore be comma-separated members without braces; for example, "\"nodeid\":0" posts
	 * {"token":"…","nodeid":0}.
	 */
	private String call(String api, String fields) throws Exception {
		return s.post(api, "{\"token\":\"" + token() + "\"," + fields + "}");
	}

	/** Adds a disk as another client; returns its id. */
	private int disk(int node, int gb, String name) throws Exception {
		// Creates an SSD disk of gb on the given node, then reads the listing with nodeid 0, the
		// same call later tests use to see disks from both node 1 and node 2.
		call("instance/cloudDiskAdd", "\"nodeid\":" + node + ",\"value\":" + gb + ",\"disktype\":\"ssd\",\"disk_name\":\"" + name + "\"");
		// Takes the first "id" whose value is directly followed by the disk_id key, so this relies
		// on the server writing id just before disk_id; find() stops at the first match in the
		// listing.
		Matcher m = Pattern.compile("\"id\":(\\d+),\"disk_id\"").matcher(call("instance/cloudDiskList", "\"nodeid\":0"));
		// If nothing matches, the test fails here with the listing unchecked, rather than with a
		// parse error on the next line.
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * Re-fetched on every waitFor poll instead of being cached, so each check reads the current
	 * adapter.
	 */
	private static ListView list(DiskActivity a) {
		return (ListView) a.findViewById(R.id.disk_list);
	}

	@Test
	public void anOfflinePullDownStopsSpinning() throws Exception {
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		// The empty-state view shows only after the first load has finished, so the network is cut
		// only after that load.
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_disk).getVisibility() == View.VISIBLE);
		// A null active network makes the connectivity service report no network for the pull-down
		// that follows.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppSession.drag(a.findViewById(R.id.pullToRefreshView1), 100, 700);
		// Checked straight after the drag, without waitFor, so the offline path must already have
		// hidden the spinner.
		assertEquals(View.GONE, a.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	@Test
	public void createDiskWithPriceShowsInList() throws Exception {
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_disk).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.title_right_btn).performClick();
		Child<DiskAddOrEditActivity> add = child(a, DiskAddOrEditActivity.class);
		DiskAddOrEditActivity form = add.screen;
		// The create form starts with 30 in the size field before a node or type is chosen.
		assertEquals("30", text(form, R.id.ed_storage));

		form.findViewById(R.id.rel_node).performClick();
		// Opens the data-centre wheel from rel_node and picks a value; tv_node echoes it on the
		// next line.
		pickInWheel("华北-北京");
		assertEquals("华北-北京", text(form, R.id.tv_node));
		GridView types = (GridView) form.findViewById(R.id.gv_type);
		// Both disk types are offered, in this order.
		assertEquals(Arrays.asList("SSD", "SATA"), rows(types));
		// A price appears only once the node's prices have loaded, so this wait keeps the type and
		// size changes from racing that load.
		AppSession.waitFor(() -> text(form, R.id.tv_price).contains("元/小时"));
		tapItem(types, "SSD");
		((EditText) form.findViewById(R.id.ed_storage)).setText("100");
		// SSD at 100 recomputes the price; only the 0.15元/小时 prefix is pinned, and the wait allows
		// for the recompute arriving later.
		AppSession.waitFor(() -> text(form, R.id.tv_price).startsWith("0.15元/小时"));

		// The name and the note are each entered in their own child screen and saved with its
		// right title button before back() returns to the form.
		form.findViewById(R.id.rel_name).performClick();
		Child<EditActivity> name = child(form, EditActivity.class);
		((EditText) name.screen.findViewById(R.id.ed_edit)).setText("data");
		name.screen.findViewById(R.id.title_right_btn).performClick();
		name.back();
		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("数据盘");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		note.back();

		// Submitting closes the form and shows 创建成功; add.back() then resumes the list, which must
		// grow to one row.
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(form::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		add.back();
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		// A row reads "vol-<id>(<name>) <status>", so a new unbound disk shows as (data) 可用.
		assertTrue(rows(list(a)).get(0), rows(list(a)).get(0).matches("vol-\\w+\\(data\\) 可用"));
		// Read back from node 2, where a disk created under 华北-北京 is expected; size, lower-case
		// type and note must all have reached the server.
		String stored = call("instance/cloudDiskList", "\"nodeid\":2");
		assertTrue(stored, stored.contains("\"value\":100") && stored.contains("\"disktype\":\"ssd\"") && stored.contains("数据盘"));
	}

	@Test
	public void filterByDataCentreAndStatusThenDelete() throws Exception {
		// Two disks on node 1 and one on node 2; binding db to a node-1 instance gives it a
		// different status from logs.
		int bound = disk(1, 20, "db");
		disk(1, 20, "logs");
		disk(2, 20, "backup");
		call("instance/cloudDiskBind", "\"id\":" + bound + ",\"iid\":" + s.addInstance(1, "web"));
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		// All three disks show before any filter is set.
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 3);
		assertFirstRowShows(list(a));

		a.findViewById(R.id.rel_title).performClick();
		// 华东-上海 leaves the two node-1 disks, which is how this test ties that data centre to node
		// 1.
		pickInSheet("华东-上海");
		assertEquals("华东-上海", text(a, R.id.tv_area));
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 2);
		a.findViewById(R.id.rel_status).performClick();
		// Within node 1, 使用中 leaves only the bound db.
		pickInSheet("使用中");
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertTrue(rows(list(a)).get(0), rows(list(a)).get(0).endsWith("(db) 使用中"));

		a.findViewById(R.id.rel_status).performClick();
		// 可用 leaves only logs, so select-all in edit mode covers that single row.
		pickInSheet("可用");
		AppSession.waitFor(() -> rows(list(a)).size() == 1 && rows(list(a)).get(0).endsWith("(logs) 可用"));
		a.findViewById(R.id.btn_edit).performClick();
		a.findViewById(R.id.rel_all).performClick();
		tapItem((GridView) a.findViewById(R.id.gv_oper), "删除");
		confirm();
		// Polls the server until logs is gone; callQuiet is used because a waitFor lambda cannot
		// throw checked exceptions.
		AppSession.waitFor(() -> !callQuiet("instance/cloudDiskList", "\"nodeid\":1").contains("logs"));
		// Advancing the main looper by 2000 ms lets any delayed work posted after the delete run
		// before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// backup, on node 2 and outside the filter, must survive the select-all delete.
		assertTrue(call("instance/cloudDiskList", "\"nodeid\":0").contains("backup"));
	}

	@Test
	public void deletingADiskInUseIsNotReportedAsDone() throws Exception {
		int bound = disk(1, 20, "db");
		call("instance/cloudDiskBind", "\"id\":" + bound + ",\"iid\":" + s.addInstance(1, "web"));
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		a.findViewById(R.id.btn_edit).performClick();
		a.findViewById(R.id.rel_all).performClick();
		tapItem((GridView) a.findViewById(R.id.gv_oper), "删除");
		confirm(); // the server refuses: the disk is bound
		// Polled rather than asserted once, because the refusal comes back asynchronously; the app
		// shows this generic toast for it.
		AppSession.waitFor(() -> "网络异常，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSlowDeleteIsReportedOnlyOnceTheServerHasAnswered() throws Exception {
		disk(1, 20, "logs");
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		a.findViewById(R.id.btn_edit).performClick();
		a.findViewById(R.id.rel_all).performClick();
		tapItem((GridView) a.findViewById(R.id.gv_oper), "删除");
		// While the stall handle is open the server gives no answer. Three seconds of main-looper
		// time alone must bring neither the success toast nor a hidden operation bar; the try
		// block closing the handle lets the answer through.
		try (AutoCloseable slow = s.stall()) {
			confirm();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNotEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, a.findViewById(R.id.rel_oper).getVisibility());
		}
		// Only after the stalled answer arrives do the list empty and the success toast appear.
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameAndNoteAreSaved() throws Exception {
		disk(1, 20, "db");
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		// Taps rel_instance in the row containing "vol-", which opens the edit form for the
		// existing disk.
		tapInRow(list(a), "vol-", R.id.rel_instance);
		Child<DiskAddOrEditActivity> edit = child(a, DiskAddOrEditActivity.class);
		DiskAddOrEditActivity form = edit.screen;
		// An existing disk's size is not editable here; growing it goes through the resize screen
		// instead (see bindEnlargeAndUnbind).
		assertFalse(form.findViewById(R.id.ed_storage).isEnabled());

		form.findViewById(R.id.rel_name).performClick();
		Child<EditActivity> name = child(form, EditActivity.class);
		((EditText) name.screen.findViewById(R.id.ed_edit)).setText("mysql");
		name.screen.findViewById(R.id.title_right_btn).performClick();
		// For an existing disk, saving the name goes to the server at once and shows 更新成功; in the
		// create flow, by contrast, it waits for the form's submit.
		AppSession.waitFor(name.screen::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		name.back();
		assertEquals("mysql", ((TextView) form.findViewById(R.id.rel_name).findViewById(R.id.tv_name)).getText().toString());

		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("主库");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(note.screen::isFinishing);
		note.back();
		assertEquals("主库", text(form, R.id.tv_remark));
		String stored = call("instance/cloudDiskList", "\"nodeid\":0");
		// The name and the note are both stored server-side, under disk_name and note.
		assertTrue(stored, stored.contains("\"disk_name\":\"mysql\"") && stored.contains("\"note\":\"主库\""));

		// Leaving the form with the left title button brings back the list; the whole row list, as
		// text, must end with the renamed disk's row.
		form.findViewById(R.id.title_left_btn).performClick();
		edit.back();
		AppSession.waitFor(() -> rows(list(a)).toString().endsWith("(mysql) 可用]"));
	}

	@Test
	public void bindEnlargeAndUnbind() throws Exception {
		int id = disk(1, 20, "db");
		// One instance on each node, so the bind screen's node filter can be seen: only web is on
		// the disk's node.
		s.addInstance(2, "other");
		s.addInstance(1, "web");
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		tapInRow(list(a), "vol-", R.id.rel_instance);
		DiskAddOrEditActivity form = child(a, DiskAddOrEditActivity.class).screen;
		// An unbound disk hides the bound-host row.
		assertEquals(View.GONE, form.findViewById(R.id.rel_instance).getVisibility());

		// The right title button opens the operation grid; its items depend on whether the disk is
		// bound.
		form.findViewById(R.id.title_right_btn).performClick();
		GridView oper = (GridView) form.findViewById(R.id.gv_oper);
		assertEquals(Arrays.asList("绑定云硬盘"), rows(oper));
		tapItem(oper, "绑定云硬盘");
		Child<DiskBindInstanceActivity> bind = child(form, DiskBindInstanceActivity.class);
		ListView hosts = (ListView) bind.screen.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> hosts.getAdapter().getCount() > 0);
		assertEquals("only the disk's data centre", 1, hosts.getAdapter().getCount());
		// An empty match text fits any row, so this taps tv_oper on the only host listed.
		tapInRow(hosts, "", R.id.tv_oper);
		confirm();
		AppSession.waitFor(bind.screen::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		bind.back();
		// The host row reads "i-<id>(<name>)" once bound.
		assertTrue(text(form, R.id.tv_instance), text(form, R.id.tv_instance).matches("i-\\w+\\(web\\)"));

		form.findViewById(R.id.title_right_btn).performClick();
		// A bound disk offers unbind and enlarge in place of bind.
		assertEquals(Arrays.asList("解绑云硬盘", "扩容"), rows(oper));
		tapItem(oper, "扩容");
		Child<DiskResizeActivity> resize = child(form, DiskResizeActivity.class);
		EditText size = (EditText) resize.screen.findViewById(R.id.ed_storage);
		// 10 is below the disk's 20 GB, so the first save must leave the resize screen open; 50 is
		// then accepted.
		size.setText("10");
		resize.screen.findViewById(R.id.title_right_btn).performClick();
		assertFalse("a smaller size is refused", resize.screen.isFinishing());
		size.setText("50");
		resize.screen.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(resize.screen::isFinishing);
		assertEquals("扩容成功", ShadowToast.getTextOfLatestToast());
		resize.back();
		// The form shows the new size after resize, and the server stores value 50.
		assertEquals("50", text(form, R.id.ed_storage));
		assertTrue(call("instance/cloudDiskList", "\"nodeid\":1").contains("\"value\":50"));

		form.findViewById(R.id.title_right_btn).performClick();
		tapItem(oper, "解绑云硬盘");
		confirm();
		AppSession.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, form.findViewById(R.id.rel_instance).getVisibility());
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals(Arrays.asList("绑定云硬盘"), rows(oper));
		// Once unbound, the disk appears again in node 1's listing filtered by status 1.
		assertTrue(call("instance/cloudDiskList", "\"nodeid\":1,\"status\":1").contains("\"id\":" + id));
	}

	@Test
	public void boundDiskFromServerShowsItsHostAndCreateNeedsDataCentreAndType() throws Exception {
		int id = disk(1, 20, "db");
		// Bound before the activity starts, so the bound state reaches the form only from the
		// server's list data.
		call("instance/cloudDiskBind", "\"id\":" + id + ",\"iid\":" + s.addInstance(1, "web"));
		DiskActivity a = AppSession.start(DiskActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		tapInRow(list(a), "vol-", R.id.rel_instance);
		DiskAddOrEditActivity form = child(a, DiskAddOrEditActivity.class).screen;
		assertEquals(View.VISIBLE, form.findViewById(R.id.rel_instance).getVisibility());
		assertTrue(text(form, R.id.tv_instance), text(form, R.id.tv_instance).matches("i-\\w+\\(web\\)"));

		// Opens the create form from the list's right title button.
		a.findViewById(R.id.title_right_btn).performClick();
		DiskAddOrEditActivity create = child(a, DiskAddOrEditActivity.class).screen;
		// Submitting an empty form keeps it open, checked after 300 ms of settling.
		create.findViewById(R.id.title_right_btn).performClick();
		AppSession.settle(300);
		assertFalse(create.isFinishing());
		// a data centre but no type picked: the server refuses and says why
		create.findViewById(R.id.rel_node).performClick();
		pickInWheel("华东-上海");
		create.findViewById(R.id.title_right_btn).performClick();
		// Polled because this refusal arrives from the server, not from local checks.
		AppSession.waitFor(() -> "请选择硬盘类型".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
		// Exactly one disk_id remains on the server, so neither rejected submit created a disk.
		assertEquals(1, Pattern.compile("\"disk_id\"").matcher(call("instance/cloudDiskList", "\"nodeid\":0")).results().count());
	}

	/**
	 * Wraps call() so it can be used inside waitFor lambdas; any failure is rethrown unchecked as
	 * IllegalStateException.
	 */
	private String callQuiet(String api, String fields) {
		try {
			return call(api, fields);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a TextView's current text by view id; the view must be a TextView or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
