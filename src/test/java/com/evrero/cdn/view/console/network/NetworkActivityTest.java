/*
 * Drives NetworkActivity and the screens it opens (add/edit form, remark and edit text screens,
 * member list, bind list) under Robolectric against the server an AppSession logs into before each
 * test and closes after. Dialogs are closed first in close(). Tests set up networks and joined
 * instances by posting as another client through call(), then act through the UI and check both
 * the rows shown and what networkList returns. Each child screen is taken with child(...) once
 * started and handed back with back() so its result reaches the screen that opened it. Node ids
 * map to names seen here: 1 is 华东-上海, 3 is 华南-广州.
 */
package com.evrero.cdn.view.console.network;

import static com.evrero.cdn.view.console.DnsDiskNetUi.assertFirstRowShows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.confirm;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInSheet;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInWheel;
import static com.evrero.cdn.view.console.DnsDiskNetUi.row;
import static com.evrero.cdn.view.console.DnsDiskNetUi.rows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.swipeOpen;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapItem;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapRightEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** Private networks: the list with its data-centre filter, delete, create, update, and the hosts joined to a network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkActivityTest {
	/**
	 * Logged-in session per test; also the server used for the other-client setup calls.
	 */
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		// Dialogs go before the session so none outlives the server it belongs to.
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	/**
	 * The token is always followed by a comma, so every caller passes at least one field, e.g.
	 * "\"nodeid\":1" gives {"token":"…","nodeid":1}.
	 */
	private String call(String api, String fields) throws Exception {
		return s.post(api, "{\"token\":\"" + DalUtil.getToken(RuntimeEnvironment.getApplication()) + "\"," + fields + "}");
	}

	/** Adds a network as another client; returns its id. */
	private int network(int node, String name) throws Exception {
		// The add answer is ignored; the id is read back from networkList for nodeid 0, taking the
		// first "id" directly followed by a "vxnet_id" key, and the test fails if none is found.
		call("instance/networkAdd", "\"nodeid\":" + node + ",\"name\":\"" + name + "\"");
		Matcher m = Pattern.compile("\"id\":(\\d+),\"vxnet_id\"").matcher(call("instance/networkList", "\"nodeid\":0"));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.network_list);
	}

	@Test
	public void createNetworkShowsInList() throws Exception {
		NetworkActivity a = AppSession.start(NetworkActivity.class, new Intent());
		// The empty hint shows once the empty first load is done, so the add button is tapped on a
		// settled screen.
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_network).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.title_right_btn).performClick();
		Child<NetworkAddOrEditActivity> add = child(a, NetworkAddOrEditActivity.class);
		NetworkAddOrEditActivity form = add.screen;
		// Same form class serves add and edit; the title tells which mode it opened in (edit shows
		// 编辑vxnet-… below).
		assertEquals("新建私有网络", text(form, R.id.title_content));

		// no data centre yet: nothing is sent
		form.findViewById(R.id.title_right_btn).performClick();
		// A short settle gives any request a chance to run; the form still being open shows the
		// save was refused without a data centre.
		AppSession.settle(300);
		assertFalse(form.isFinishing());

		// Picking 华南-广州 here is why the server check below reads nodeid 3.
		form.findViewById(R.id.rel_node).performClick();
		pickInWheel("华南-广州");
		edit(form, R.id.rel_name, "office");
		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("办公网");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		// back() delivers the remark to the form before it is saved.
		note.back();

		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(form::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		add.back();
		// The list reloads after the add screen's result arrives, so it is polled until the one
		// new row is there.
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		// The row text starts with the hidden swipe label 删除, then the host count 0, then the
		// server-made vxnet id with the name in brackets.
		assertTrue(rows(list(a)).get(0), rows(list(a)).get(0).matches("删除 主机数0 vxnet-\\w+\\(office\\)"));
		String stored = call("instance/networkList", "\"nodeid\":3");
		assertTrue(stored, stored.contains("\"name\":\"office\"") && stored.contains("办公网"));
	}

	@Test
	public void filterByDataCentreAndDelete() throws Exception {
		// Two networks on node 1 and one on node 2; joining an instance to db gives its row 主机数1,
		// web keeps 主机数0.
		network(1, "web");
		int busy = network(1, "db");
		network(2, "backup");
		call("instance/joinVxnet", "\"id\":" + busy + ",\"iid\":" + s.addInstance(1, "mysql"));
		NetworkActivity a = AppSession.start(NetworkActivity.class, new Intent());
		// Unfiltered, all three networks show.
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 3);
		assertFirstRowShows(list(a));
		a.findViewById(R.id.rel_title).performClick();
		// Node 1 is 华东-上海, so the filter leaves web and db.
		pickInSheet("华东-上海");
		assertEquals("华东-上海", text(a, R.id.tv_area));
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 2);

		// a network with hosts in it is refused, and the answer is shown
		swipeOpen(list(a), "主机数1").findViewById(R.id.rel_del).performClick();
		// The server refuses to delete db while it has a host; the toast is its answer.
		confirm();
		AppSession.waitFor(() -> "请先移除网络中的主机".equals(ShadowToast.getTextOfLatestToast()));
		// web, with no hosts, is then deleted for real.
		swipeOpen(list(a), "主机数0").findViewById(R.id.rel_del).performClick();
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertTrue(rows(list(a)).get(0), rows(list(a)).get(0).endsWith("(db)"));
		// The deletion touched only the filtered data centre; node 2's backup network is still
		// stored.
		assertTrue(call("instance/networkList", "\"nodeid\":2").contains("backup"));
	}

	@Test
	public void updateNameAndNote() throws Exception {
		network(1, "web");
		NetworkActivity a = AppSession.start(NetworkActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		// tapRightEnd on a closed row opens the edit form instead of deleting.
		tapRightEnd(list(a), 0); // over the closed row's hidden 删除: the row opens, no confirm
		Child<NetworkAddOrEditActivity> edit = child(a, NetworkAddOrEditActivity.class);
		NetworkAddOrEditActivity form = edit.screen;
		assertTrue(text(form, R.id.title_content).startsWith("编辑vxnet-"));
		// The network was made on node 1, shown as 华东-上海.
		assertEquals("华东-上海", text(form, R.id.tv_node));
		edit(form, R.id.rel_name, "frontend");
		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("前端");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		note.back();
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike create, a saved update leaves the form open.
		assertFalse(form.isFinishing());
		String stored = call("instance/networkList", "\"nodeid\":1");
		assertTrue(stored, stored.contains("\"name\":\"frontend\"") && stored.contains("\"note\":\"前端\""));

		form.findViewById(R.id.title_left_btn).performClick();
		// Leaving after an update sets result code 1; edit.back() hands it over so the list
		// reloads with the new name.
		assertEquals(1, shadowOf(form).getResultCode());
		edit.back();
		AppSession.waitFor(() -> rows(list(a)).toString().endsWith("(frontend)]"));
	}

	@Test
	public void joinAndRemoveHosts() throws Exception {
		// Only app shares node 1 with the network, so the bind list offers just that instance.
		int id = network(1, "web");
		s.addInstance(2, "elsewhere");
		s.addInstance(1, "app");
		NetworkActivity a = AppSession.start(NetworkActivity.class, new Intent());
		AppSession.waitFor(() -> list(a).getAdapter().getCount() == 1);
		tapItem(list(a), 0);
		Child<NetworkAddOrEditActivity> edit = child(a, NetworkAddOrEditActivity.class);
		NetworkAddOrEditActivity form = edit.screen;
		// The form counts the joined hosts; none yet.
		assertEquals("0台", text(form, R.id.tv_instance));

		form.findViewById(R.id.rel_instance).performClick();
		Child<NetworkInstanceActivity> members = child(form, NetworkInstanceActivity.class);
		NetworkInstanceActivity in = members.screen;
		AppSession.waitFor(() -> in.findViewById(R.id.tv_no_instance).getVisibility() == View.VISIBLE);
		in.findViewById(R.id.title_right_btn).performClick();
		Child<NetworkBindInstanceActivity> join = child(in, NetworkBindInstanceActivity.class);
		ListView hosts = (ListView) join.screen.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> hosts.getAdapter().getCount() > 0);
		assertEquals("only the network's data centre", 1, hosts.getAdapter().getCount());
		// tv_oper on the bind row joins the instance after the confirm dialog.
		row(hosts, 0).findViewById(R.id.tv_oper).performClick();
		confirm();
		AppSession.waitFor(join.screen::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Returning from the bind screen makes the member list reload, now with app.
		join.back();
		ListView joined = (ListView) in.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> joined.getAdapter().getCount() == 1);
		assertTrue(rows(joined).get(0), rows(joined).get(0).contains("(app)"));

		in.findViewById(R.id.title_left_btn).performClick();
		// Leaving the member list after a change returns 99, which makes the form refresh its
		// count to 1台.
		assertEquals(99, shadowOf(in).getResultCode());
		members.back();
		assertEquals("1台", text(form, R.id.tv_instance));

		form.findViewById(R.id.rel_instance).performClick();
		// A fresh member screen; the row's tv_oper now removes the host.
		NetworkInstanceActivity again = child(form, NetworkInstanceActivity.class).screen;
		ListView list = (ListView) again.findViewById(R.id.instance_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.tv_oper).performClick();
		confirm();
		AppSession.waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> again.findViewById(R.id.tv_no_instance).getVisibility() == View.VISIBLE);
		// Removing the host keeps the network; netFirewallList for it is still expected to answer
		// code -1.
		assertTrue(call("instance/networkList", "\"nodeid\":1").contains("\"id\":" + id + ",\"vxnet_id\""));
		assertTrue(call("instance/netFirewallList", "\"netid\":" + id).contains("\"code\":-1"));
	}

	/** Taps a row that opens EditActivity, types the value, saves and returns. */
	private static void edit(Activity form, int rowId, String value) {
		// Each EditActivity is started by a row tap, typed into, saved and must finish before
		// back() passes the value to the form.
		form.findViewById(rowId).performClick();
		Child<EditActivity> e = child(form, EditActivity.class);
		((EditText) e.screen.findViewById(R.id.ed_edit)).setText(value);
		e.screen.findViewById(R.id.title_right_btn).performClick();
		assertTrue(e.screen.isFinishing());
		e.back();
	}

	/**
	 * Reads the shown text of a TextView in the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
