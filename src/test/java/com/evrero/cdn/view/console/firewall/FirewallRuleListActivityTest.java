/*
 * These tests drive a firewall's rule list and its add/edit form under Robolectric, for a firewall
 * "web" on node 1 that each test's setup creates. The firewall's id is kept in `fid`, passed as
 * the "fid" extra to every screen and in every rule post. Rules are seeded through `addRule`,
 * which fills only the source side of a rule. Child screens are started by hand from the intent
 * the list fired, and their results are returned with `receiveResult`. Rows are compared as one
 * string built by `cells`.
 */
package com.evrero.cdn.view.console.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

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

/** A firewall's rules: the list with its status filter, multi-select delete, create and edit. */
@RunWith(RobolectricTestRunner.class)
public class FirewallRuleListActivityTest {
	private AppSession s;
	private String token;
	/**
	 * Id of the only firewall this test class makes, read back from the list right after it is
	 * added in setup.
	 */
	private int fid;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		s.post("instance/firewallAdd", "{\"token\":\"" + token + "\",\"nodeid\":1,\"name\":\"web\"}");
		// Only one firewall exists at this point, so entry 0 of `data` is the one just added.
		fid = JsonParser.parseString(s.post("instance/firewallList", "{\"token\":\"" + token + "\"}")).getAsJsonObject()
				.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void rulesShowTheirSettingsAndTheStatusFilterNarrowsThem() throws Exception {
		addRule("in", "ACCEPT", "tcp", "0.0.0.0", "22", 1);
		addRule("out", "REJECT", "udp", "10.0.0.8", "53", 0);
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.rule_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		View in = row(list, 0);
		assertEquals(R.drawable.down, shadowOf(((ImageView) in.findViewById(R.id.iv_direction)).getDrawable()).getCreatedFromResId());
		assertEquals("接受|(tcp)|0.0.0.0|22|||开启", cells(in));
		View out = row(list, 1);
		assertEquals(R.drawable.up, shadowOf(((ImageView) out.findViewById(R.id.iv_direction)).getDrawable()).getCreatedFromResId());
		assertEquals("拒绝|(udp)|10.0.0.8|53|||关闭", cells(out));

		a.findViewById(R.id.rel_status).performClick();
		// The status choices open in a popup window, not a dialog, so they are found through the
		// application's latest popup.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		choices.performItemClick(null, 1, 1); // 关闭
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("关闭", text(a, R.id.tv_status));
		assertEquals("拒绝|(udp)|10.0.0.8|53|||关闭", cells(row(list, 0)));
	}

	@Test
	public void tickedRulesAreDeleted() throws Exception {
		addRule("in", "ACCEPT", "tcp", "1.1.1.1", "1", 1);
		addRule("in", "ACCEPT", "tcp", "2.2.2.2", "2", 1);
		addRule("in", "ACCEPT", "tcp", "3.3.3.3", "3", 1);
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.rule_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 3);

		a.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_oper).getVisibility());
		// In edit mode a tap on this area ticks the row. Outside edit mode the same tap opens the
		// rule form, as the create-and-edit test shows.
		row(list, 0).findViewById(R.id.rel_instance).performClick();
		row(list, 2).findViewById(R.id.rel_instance).performClick();
		GridView oper = (GridView) a.findViewById(R.id.gv_oper);
		oper.performItemClick(null, 0, 0);
		assertEquals("确认将选中规则删除？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertTrue(cells(row(list, 0)).contains("2.2.2.2"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rel_oper).getVisibility());
	}

	@Test
	public void ruleIsCreatedAndThenEdited() throws Exception {
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.rule_list);
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_rule).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.title_right_btn).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		Activity form = AppSession.start(FirewallRuleAddOrEditActivity.class, request);
		assertEquals("新建规则", text(form, R.id.title_content));
		chip(form, R.id.gv_direction, 1); // 上行
		chip(form, R.id.gv_action, 1); // 拒绝
		chip(form, R.id.gv_protocol, 1); // UDP
		((EditText) form.findViewById(R.id.ed_dest_ip)).setText("8.8.8.8");
		((EditText) form.findViewById(R.id.ed_dest_port)).setText("53");
		form.findViewById(R.id.switch_btn_status).performClick(); // off
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> form.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("拒绝|(udp)|||8.8.8.8|53|关闭", cells(row(list, 0)));

		row(list, 0).findViewById(R.id.rel_instance).performClick();
		request = shadowOf(a).getNextStartedActivity();
		Activity edit = AppSession.start(FirewallRuleAddOrEditActivity.class, request);
		assertEquals("编辑规则", text(edit, R.id.title_content));
		assertEquals("53", text(edit, R.id.ed_dest_port));
		assertFalse(((CompoundButton) edit.findViewById(R.id.switch_btn_status)).isChecked());
		((EditText) edit.findViewById(R.id.ed_dest_port)).setText("5353");
		edit.findViewById(R.id.switch_btn_status).performClick(); // on
		edit.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> edit.isFinishing());
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The poll checks the whole row text because the reload after an edit may first show the
		// old values.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && cells(row(list, 0)).equals("拒绝|(udp)|||8.8.8.8|5353|开启"));
	}

	@Test
	public void badAddressesAndNegativePortsAreRefusedBeforeSending() throws Exception {
		// Only "fid" is passed, so the form opens for a new rule.
		Intent intent = new Intent().putExtra("fid", fid);
		Activity form = AppSession.start(FirewallRuleAddOrEditActivity.class, intent);
		((EditText) form.findViewById(R.id.ed_source_ip)).setText("300.1.1.1");
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals(R.drawable.bg_edittext_error, background(form, R.id.rel_source));

		((EditText) form.findViewById(R.id.ed_source_ip)).setText("");
		((EditText) form.findViewById(R.id.ed_dest_port)).setText("-1");
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals(R.drawable.bg_edittext_error, background(form, R.id.rel_dest));

		AppSession.settle(300);
		assertFalse(form.isFinishing());
		assertTrue(s.post("instance/firewallRuleList", "{\"token\":\"" + token + "\",\"fid\":" + fid + "}").contains("\"code\":-1"));
	}

	@Test
	public void aPortTooLargeForAnIntIsMarkedInsteadOfSent() throws Exception {
		Activity form = AppSession.start(FirewallRuleAddOrEditActivity.class, new Intent().putExtra("fid", fid));
		((EditText) form.findViewById(R.id.ed_source_port)).setText("99999999999");
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals(R.drawable.bg_edittext_error, background(form, R.id.rel_source));
		assertFalse(form.isFinishing());
	}

	// ---- helpers

	private Activity start() {
		return AppSession.start(FirewallRuleListActivity.class, new Intent().putExtra("fid", fid));
	}

	private void addRule(String direction, String action, String protocol, String source, String port, int status) throws Exception {
		// The port is sent as a JSON string under "sourceport", and the status as a bare number, 1
		// for on and 0 for off.
		s.post("instance/firewallRuleAdd", "{\"token\":\"" + token + "\",\"fid\":" + fid + ",\"direction\":\"" + direction
				+ "\",\"action\":\"" + action + "\",\"protocol\":\"" + protocol + "\",\"source\":\"" + source + "\",\"sourceport\":\""
				+ port + "\",\"status\":" + status + "}");
	}

	private static void chip(Activity form, int grid, int position) {
		GridView g = (GridView) form.findViewById(grid);
		// A click with a null view selects the chip at `position` in the grid.
		g.performItemClick(null, position, position);
	}

	private static int background(Activity a, int id) {
		// Gives the drawable resource the background was built from, which the tests compare with
		// `bg_edittext_error`.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** action|protocol|source ip|port|destination ip|port|status of a rule row */
	private static String cells(View row) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.tv_action, R.id.tv_protocol, R.id.tv_source_ip, R.id.tv_source_port, R.id.tv_dest_ip,
				R.id.tv_dest_port, R.id.tv_status }) {
			CharSequence t = ((TextView) row.findViewById(id)).getText();
			b.append(b.length() == 0 ? "" : "|").append(t);
		}
		return b.toString();
	}
}
