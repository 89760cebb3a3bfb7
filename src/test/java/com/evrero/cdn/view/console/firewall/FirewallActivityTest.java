/*
 * These tests drive the firewall list screen and its child screens under Robolectric, against a
 * session that logs in fresh for each test. Data is seeded by posting hand-built JSON carrying the
 * token to `instance/...` endpoints, and checks poll with `AppSession.waitFor` until an adapter
 * count, label or toast matches. Child screens are not launched for the test: `open` takes the
 * intent the parent fired, starts the child with it and records it in `requests`. `giveBack` later
 * looks that intent up to deliver the child's result code and data through `receiveResult`. So
 * each child must go through `open` before its `giveBack`, and must have set its result by then.
 */
package com.evrero.cdn.view.console.firewall;

import static com.evrero.cdn.view.console.DnsDiskNetUi.assertFirstRowShows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.swipeOpen;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapRightEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;

import Fast.View.PullToRefreshView;

/** Firewalls: the list with its data-centre filter, delete, create and edit. */
@RunWith(RobolectricTestRunner.class)
public class FirewallActivityTest {
	/**
	 * Created in `login` and closed in `close`; every seeding and checking post goes through this
	 * session.
	 */
	private AppSession s;
	/**
	 * Read only after `login` returns, then pasted into every JSON body this class posts.
	 */
	private String token;
	/** child screen -> the intent that started it */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/**
	 * Runs before each test, so no firewall, host or result is carried from one test to the next.
	 */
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
	public void listShowsTheFirewallsOfThePickedDataCentre() throws Exception {
		addFirewall(1, "web");
		addFirewall(2, "db");
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		assertFirstRowShows(list);
		// The name cell is the generated `sg-` id followed by the given name in brackets, e.g.
		// `sg-ab12(db)`.
		assertTrue(cell(list, 0, R.id.tv_name).matches("sg-\\w+\\(db\\)"));
		assertEquals("主机数0", cell(list, 0, R.id.tv_num));

		pickNode(a, "华东-上海");
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_name).endsWith("(web)"));
		assertEquals("华东-上海", text(a, R.id.tv_area));

		pickNode(a, "华南-广州");
		// the list empties before the answer comes: wait for the answer's empty label
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_firewall).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void deleteOnASwipedRowRemovesTheFirewall() throws Exception {
		addFirewall(1, "web");
		addFirewall(1, "db");
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		// `swipeOpen` is given the text that picks the row and returns a view holding the delete
		// button, which is pressed directly.
		swipeOpen(list, "(db)").findViewById(R.id.rel_del).performClick();
		assertEquals("确认将选中防火墙删除？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The toast and the shorter list are waited on together, since the reload can land after
		// the toast.
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_name).endsWith("(web)"));
	}

	@Test
	public void deleteOfAFirewallInUseShowsTheRefusal() throws Exception {
		addFirewall(1, "web");
		int host = s.addInstance(1, "h1");
		// `firewallId(0)` is the only firewall here, so index 0 is the one just added.
		s.post("instance/joinFirewall", "{\"token\":\"" + token + "\",\"fid\":" + firewallId(0) + ",\"iid\":" + host + "}");
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("主机数1", cell(list, 0, R.id.tv_num));

		swipeOpen(list, "(web)").findViewById(R.id.rel_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "请先移除防火墙中的主机".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void createdFirewallAppearsInTheList() throws Exception {
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		// Waiting for the empty label makes sure the first load has finished before the add button
		// is pressed.
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_firewall).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.title_right_btn).performClick();
		Activity form = open(a, FirewallAddOrEditActivity.class);
		assertEquals("新建防火墙", text(form, R.id.title_content));
		form.findViewById(R.id.rel_node).performClick();
		pickWheel("华北-北京");
		editName(form, "gateway");
		form.findViewById(R.id.rel_remark).performClick();
		Activity remark = open(form, RemarkActivity.class);
		((EditText) remark.findViewById(R.id.ed_remark)).setText("只放行80端口");
		remark.findViewById(R.id.title_right_btn).performClick();
		// The remark screen's result goes back to the form; the next line checks the form copied
		// it into `tv_remark`.
		giveBack(form, remark);
		assertEquals("只放行80端口", text(form, R.id.tv_remark));

		form.findViewById(R.id.title_right_btn).performClick();
		// Only a successful create finishes the form, and the result then goes back to the list so
		// it reloads.
		AppSession.waitFor(() -> form.isFinishing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_name).matches("sg-\\w+\\(gateway\\)"));
		// This checks on the server side that the stored firewall's area name is the data centre
		// picked on the wheel.
		assertTrue(s.post("instance/firewallList", "{\"token\":\"" + token + "\"}").contains("\"areaname\":\"华北-北京\""));
	}

	@Test
	public void editChangesTheNameAndTheListReloadsOnExit() throws Exception {
		addFirewall(1, "web");
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		tapRightEnd(list, 0); // over the closed row's hidden 删除: the row opens, no confirm
		Activity form = open(a, FirewallAddOrEditActivity.class);
		assertEquals("web", text(form, R.id.tv_name));
		assertEquals("华东-上海", text(form, R.id.tv_node));
		editName(form, "web-new");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		form.findViewById(R.id.title_left_btn).performClick();
		assertEquals(1, shadowOf(form).getResultCode());
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && cell(list, 0, R.id.tv_name).endsWith("(web-new)"));
	}

	@Test
	public void createWithoutADataCentreIsRefused() throws Exception {
		Activity form = AppSession.start(FirewallAddOrEditActivity.class, new Intent());
		editName(form, "gateway");
		form.findViewById(R.id.title_right_btn).performClick();
		// There is nothing to wait for here, so a fixed settle gives any stray request time to
		// land before the checks.
		AppSession.settle(300);
		assertFalse(form.isFinishing());
		assertEquals(R.drawable.bg_edittext_error, shadowOf(form.findViewById(R.id.rel_node).getBackground()).getCreatedFromResId());
		assertTrue(s.post("instance/firewallList", "{\"token\":\"" + token + "\"}").contains("\"code\":-1"));
	}

	@Test
	public void afterLoadMoreAnAddReloadsFromTheFirstPage() throws Exception {
		for (int i = 1; i <= 16; i++) {
			addFirewall(1, "fw" + i);
		}
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 15);
		list.setSelection(14); // a pull up loads more only from the list's end
		AppSession.waitFor(() -> list.getLastVisiblePosition() == 14);
		pullUp((PullToRefreshView) a.findViewById(R.id.pullToRefreshView1));
		AppSession.waitFor(() -> list.getAdapter().getCount() == 16);

		a.findViewById(R.id.title_right_btn).performClick();
		Activity form = open(a, FirewallAddOrEditActivity.class);
		form.findViewById(R.id.rel_node).performClick();
		pickWheel("华东-上海");
		editName(form, "newest");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> form.isFinishing());
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 15);
		assertTrue(cell(list, 0, R.id.tv_name).endsWith("(newest)"));
	}

	@Test
	public void removingAnInstanceUnbindsItAndTheFormShowsTheNewCount() throws Exception {
		addFirewall(1, "web");
		for (String name : new String[] { "h1", "h2" }) {
			s.post("instance/joinFirewall", "{\"token\":\"" + token + "\",\"fid\":" + firewallId(0) + ",\"iid\":" + s.addInstance(1, name) + "}");
		}
		Activity form = openForm();
		assertEquals("2台", text(form, R.id.tv_instance));
		form.findViewById(R.id.rel_instance).performClick();
		Activity members = open(form, FirewallInstanceActivity.class);
		ListView list = (ListView) members.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(cell(list, 0, R.id.tv_instance_name).matches("i-\\w+\\(h1\\)"));

		row(list, 0).findViewById(R.id.tv_oper).performClick();
		assertEquals("确认移除该云主机？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_instance_name).endsWith("(h2)"));

		members.findViewById(R.id.title_left_btn).performClick();
		assertEquals(99, shadowOf(members).getResultCode());
		giveBack(form, members);
		assertEquals("1台", text(form, R.id.tv_instance));
	}

	@Test
	public void pullingUpTheBoundInstancesShowsEachOnce() throws Exception {
		addFirewall(1, "web");
		for (int i = 0; i < 16; i++) {
			s.post("instance/joinFirewall", "{\"token\":\"" + token + "\",\"fid\":" + firewallId(0) + ",\"iid\":" + s.addInstance(1, "h" + i) + "}");
		}
		Activity form = openForm();
		form.findViewById(R.id.rel_instance).performClick();
		Activity members = open(form, FirewallInstanceActivity.class);
		ListView list = (ListView) members.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 16);
		((View) list.getParent()).scrollTo(0, list.getHeight()); // a pull up loads more only from the list's end
		pullUp((PullToRefreshView) members.findViewById(R.id.pullToRefreshView1));
		// The expected outcome is no change, so the test settles for a fixed time instead of
		// polling for a condition.
		AppSession.settle(1000);
		assertEquals(16, list.getAdapter().getCount());
	}

	@Test
	public void bindingOffersTheRunningInstancesOfTheNodeAndAddsTheChosenOne() throws Exception {
		addFirewall(1, "web");
		s.addInstance(2, "elsewhere");
		int stopped = s.addInstance(1, "stopped");
		// The host is stopped through the same update endpoint the app would use, with `op` set to
		// stop.
		s.post("instance/update", "{\"token\":\"" + token + "\",\"op\":\"stop\",\"id\":\"" + stopped + "\"}");
		s.addInstance(1, "running");
		Activity form = openForm();
		form.findViewById(R.id.rel_instance).performClick();
		Activity members = open(form, FirewallInstanceActivity.class);
		ListView list = (ListView) members.findViewById(R.id.instance_list);
		// The member list starts empty because no host was joined in this test.
		AppSession.waitFor(() -> members.findViewById(R.id.tv_no_instance).getVisibility() == View.VISIBLE);

		members.findViewById(R.id.title_right_btn).performClick();
		Activity bind = open(members, FirewallBindInstanceActivity.class);
		ListView offered = (ListView) bind.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> offered.getAdapter().getCount() == 1);
		assertTrue(cell(offered, 0, R.id.tv_instance_name).endsWith("(running)"));
		row(offered, 0).findViewById(R.id.tv_oper).performClick();
		assertEquals("确认应用于该云主机？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> bind.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Binding finishes the screen with result code 99, and handing that result to the member
		// screen makes it reload to the one bound host.
		assertEquals(99, shadowOf(bind).getResultCode());

		giveBack(members, bind);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_instance_name).endsWith("(running)"));
	}

	// ---- helpers

	/** Opens the edit form of the first firewall from the list, as a tap on its row does. */
	private Activity openForm() throws Exception {
		Activity a = AppSession.start(FirewallActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.firewall_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() > 0);
		// An item click is passed a freshly built row view and position 0, as a tap on the first
		// row would be.
		list.performItemClick(row(list, 0), 0, 0);
		return open(a, FirewallAddOrEditActivity.class);
	}

	private void addFirewall(int node, String name) throws Exception {
		// `name` is pasted into the JSON unescaped, so the names passed in must contain no quote
		// or backslash.
		s.post("instance/firewallAdd", "{\"token\":\"" + token + "\",\"nodeid\":" + node + ",\"name\":\"" + name + "\"}");
	}

	private int firewallId(int index) throws Exception {
		// Lists every firewall of the account; `index` counts in the server's order within the
		// `data` array.
		String list = s.post("instance/firewallList", "{\"token\":\"" + token + "\"}");
		return JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data").get(index).getAsJsonObject().get("id").getAsInt();
	}

	private void editName(Activity form, String name) {
		// Goes through the name row's `EditActivity` with `open` and `giveBack`, then asserts the
		// form now shows the new name.
		form.findViewById(R.id.rel_name).performClick();
		Activity edit = open(form, EditActivity.class);
		((EditText) edit.findViewById(R.id.ed_edit)).setText(name);
		edit.findViewById(R.id.title_right_btn).performClick();
		giveBack(form, edit);
		assertEquals(name, text(form, R.id.tv_name));
	}

	/** Picks a data centre in the title's drop-down. */
	private static void pickNode(Activity a, String name) {
		a.findViewById(R.id.rel_title).performClick();
		// The drop-down's rows are maps, and the one whose "name" entry equals `name` is clicked.
		// If none matches, an `AssertionError` is thrown naming the missing node.
		ListView nodes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) nodes.getAdapter().getItem(i)).get("name"))) {
				nodes.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no node " + name);
	}

	/** Turns the open wheel dialog to the item and confirms. */
	private static void pickWheel(String name) {
		// Each wheel item is a `CommonAddEntity`, matched on `getName()`. The dialog's confirm
		// button is then pressed so the form takes the turned value.
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.enum_wheel);
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			if (name.equals(((CommonAddEntity) wheel.getAdapter().getItem(i)).getName())) {
				wheel.performItemClick(null, i, i);
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/** Starts the screen that from asked for, as the system would. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// The shadow hands out the parent's started intent; the assert fails the test if the
		// parent started some other screen.
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		T child = AppSession.start(cls, request);
		requests.put(child, request);
		return child;
	}

	/** Hands the finished child's result back to the screen that started it. */
	private void giveBack(Activity to, Activity child) {
		// The intent is looked up in `requests` so the parent sees the same request that started
		// the child.
		shadowOf(to).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void pullUp(PullToRefreshView refresh) {
		// One touch gesture starts at y=300 and moves up 60 px every 10 ms for ten steps, reaching
		// 300 − 600 = −300. It lifts at −300 at t+120. Idling the main looper then runs the work
		// the gesture posted.
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 60, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, -300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// A null convert view makes the adapter build a new row, so any position can be read
		// whether or not it is on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of a view in row i of the list. */
	private static String cell(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
