/*
 * Drives a domain's monitor tab through the real screens against a logged-in session, and checks
 * both what the screens show and what the server stored. Each test seeds a domain and two A
 * records through the session, may seed monitors the same way, then opens the detail screen on the
 * tab 宕机检测 and walks the add/edit form, its child editors and the bulk bar. Server state is read
 * back with monitors() as raw JSON and checked by substring. Bulk operations are followed by a
 * wait on the server, two seconds of main-looper time, and then a wait on the rows.
 */
package com.evrero.cdn.view.console.dns;

import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.confirm;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInSheet;
import static com.evrero.cdn.view.console.DnsDiskNetUi.row;
import static com.evrero.cdn.view.console.DnsDiskNetUi.rows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapInRow;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapItem;
import static com.evrero.cdn.view.console.dns.DnsScreens.addDomain;
import static com.evrero.cdn.view.console.dns.DnsScreens.domainId;
import static com.evrero.cdn.view.console.dns.DnsScreens.in;
import static com.evrero.cdn.view.console.dns.DnsScreens.openDetail;
import static com.evrero.cdn.view.console.dns.DnsScreens.tab;
import static com.evrero.cdn.view.console.dns.DnsScreens.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.OtherMultiEditActivity;
import com.evrero.cdn.view.console.DnsDiskNetUi;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** A domain's monitors (tab 宕机检测): add and update, bulk pause/open/delete with the filter, and the per-IP checks. */
@RunWith(RobolectricTestRunner.class)
public class FraDnsCrashTest {
	/**
	 * Session that seeds data and reads the stored monitors; it is made fresh before each test and
	 * closed after it.
	 */
	private AppSession s;
	/**
	 * Server id of the seeded domain; every monitor request names it.
	 */
	private int did;
	/**
	 * The detail screen and its monitor list are set by open(), or by the lifecycle test itself,
	 * before any test code touches them.
	 */
	private DnsDetailActivity d;
	private ListView list;

	@Before
	public void login() throws Exception {
		// Plan 2 is passed here, while the record and strategy tests add the domain with plan 1.
		// Host, type, line and value lead each semicolon list. The two A records give the record
		// picker the rows www and api to choose from.
		s = new AppSession().login();
		addDomain(s, "shop.example.com", 2);
		did = domainId(s, "shop.example.com");
		s.post("dns/recordAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"records\":\"www;A;默认;1.1.1.1;;600;1\"}");
		s.post("dns/recordAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"records\":\"api;A;默认;1.1.1.2;;600;1\"}");
	}

	@After
	public void close() {
		// Any dialog a test left open is closed before the session is.
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	/**
	 * The wait accepts either the empty-state text or at least one row, so it works with and
	 * without seeded monitors; checking the rows before the load ends would read an empty adapter.
	 */
	private void open() throws Exception {
		d = openDetail("shop.example.com").screen;
		tab(d, "宕机检测");
		list = (ListView) in(d.fraCrash, R.id.monitor_list);
		AppSession.waitFor(() -> in(d.fraCrash, R.id.tv_no_monitor).isShown() || list.getAdapter().getCount() > 0);
	}

	/**
	 * Seeds one monitor through the server with retry 1, interval 5, switch 0, notify mail,sms and
	 * status 1. The update test checks that these untouched values survive a save from the form.
	 */
	private void seedMonitor(String sub) throws Exception {
		s.post("dns/monitorAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"subdomain\":\"" + sub
				+ "\",\"retry\":\"1\",\"check_interval\":\"5\",\"host\":\"" + sub + ".shop.example.com\",\"path\":\"/\",\"port\":\"80\","
				+ "\"switch\":\"0\",\"notify\":\"mail,sms\",\"less\":0,\"enable_delay\":0,\"other_email\":\"\",\"other_phone\":\"\",\"status\":1}");
	}

	/**
	 * Wraps the checked exception so the call can sit inside the lambdas given to
	 * AppSession.waitFor.
	 */
	private String monitors() {
		try {
			return s.post("dns/monitorList", "{\"token\":\"" + token() + "\",\"did\":" + did + "}");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void addMonitorShowsInList() throws Exception {
		open();
		d.titleRightAddBtn.performClick();
		Child<DnsCrashAddOrEditActivity> add = child(d, DnsCrashAddOrEditActivity.class);
		DnsCrashAddOrEditActivity form = add.screen;
		assertEquals("新建宕机检测", text(form, R.id.title_content));
		pickRecord(form, "www.");
		assertEquals("www.shop.example.com", text(form, R.id.tv_host));
		edit(form, R.id.rel_path, "/health");
		edit(form, R.id.rel_port, "8080");
		tapItem((GridView) form.findViewById(R.id.gv_retry), "1");
		tapItem((GridView) form.findViewById(R.id.gv_check_interval), "5");
		tapItem((GridView) form.findViewById(R.id.gv_notify), "短信");
		((CompoundButton) form.findViewById(R.id.switch_btn_enable_delay)).setChecked(true);
		// The delay row is shown only after the enable-delay switch is on, so the switch must be
		// set before the delay is edited.
		assertEquals(View.VISIBLE, form.findViewById(R.id.rel_delay).getVisibility());
		edit(form, R.id.rel_delay, "10");
		// The extra mail is set in a separate multi-edit screen; back() returns to the form, which
		// then shows the value.
		form.findViewById(R.id.rel_other_email).performClick();
		Child<OtherMultiEditActivity> mail = child(form, OtherMultiEditActivity.class);
		((EditText) mail.screen.findViewById(R.id.ed_other)).setText("ops@mail.example");
		mail.screen.findViewById(R.id.title_right_btn).performClick();
		mail.back();
		assertEquals("ops@mail.example", text(form, R.id.tv_other_email));

		form.findViewById(R.id.title_right_btn).performClick();
		// Saving closes the form only on success, so waiting for isFinishing before reading the
		// toast keeps the check from racing the request.
		AppSession.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		add.back();
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("www.shop.example.com 开启")));
		String stored = monitors();
		// Only 短信 was tapped, yet notify is stored as mail,sms, so mail was already chosen. Port
		// goes in as a number, 8080, while the other fields are quoted strings.
		for (String kv : new String[] { "\"retry\":\"1\"", "\"check_interval\":\"5\"", "\"switch\":\"1\"", "\"notify\":\"mail,sms\"",
				"\"path\":\"/health\"", "\"port\":8080", "\"delay\":\"10\"", "\"other_email\":\"ops@mail.example\"" }) {
			assertTrue(kv + " in " + stored, stored.contains(kv));
		}
	}

	@Test
	public void updateKeepsUntouchedChoicesAndChecksEachIp() throws Exception {
		seedMonitor("www");
		open();
		// Exactly one row, the seeded www monitor, must be loaded before the tap.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		tapInRow(list, "www.shop.example.com", R.id.rel_sty);
		Child<DnsCrashAddOrEditActivity> edit = child(d, DnsCrashAddOrEditActivity.class);
		DnsCrashAddOrEditActivity form = edit.screen;
		assertEquals("编辑宕机检测", text(form, R.id.title_content));
		assertEquals("1", text(form, R.id.tv_num));
		edit(form, R.id.rel_path, "/status");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		String stored = monitors();
		// Only the path was edited; retry, interval, switch "0" and notify must still hold the
		// seeded values.
		for (String kv : new String[] { "\"retry\":\"1\"", "\"check_interval\":\"5\"", "\"switch\":\"0\"", "\"notify\":\"mail,sms\"",
				"\"path\":\"/status\"" }) {
			assertTrue(kv + " in " + stored, stored.contains(kv));
		}

		// The per-IP screen is read from the next started intent and started by the test, since
		// tapping the row alone does not bring it up under test.
		form.findViewById(R.id.rel_num).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertNotNull(next);
		DnsCrashRecordActivity ips = AppSession.start(DnsCrashRecordActivity.class, next);
		ListView ipList = (ListView) ips.findViewById(R.id.monitor_record_list);
		AppSession.waitFor(() -> ipList.getAdapter().getCount() == 1);
		// the back view (swiped in) offers the opposite of the front's status
		assertEquals(Arrays.asList("暂停 开启 IP:1.1.1.1"), rows(ipList));
		row(ipList, 0).findViewById(R.id.rel_oper).performClick();
		confirm();
		// After the confirmed tap the front and back labels swap, so the row goes from 暂停 开启 to 开启
		// 暂停.
		AppSession.waitFor(() -> rows(ipList).equals(Arrays.asList("开启 暂停 IP:1.1.1.1")));
		assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseFilterAndDelete() throws Exception {
		seedMonitor("www");
		seedMonitor("api");
		open();
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		// btn_edit switches the list into selection mode; the row taps and the gv_oper grid act on
		// the selected rows.
		in(d.fraCrash, R.id.btn_edit).performClick();
		tapInRow(list, "www.", R.id.rel_sty);
		tapItem((GridView) in(d.fraCrash, R.id.gv_oper), "暂停");
		confirm();
		// The server is checked first, then two seconds of main-looper time let delayed work run
		// before the rows are compared, since the rows may not update at once.
		AppSession.waitFor(() -> monitors().contains("\"status\":0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> rows(list).contains("www.shop.example.com 暂停"));

		in(d.fraCrash, R.id.rel_status).performClick();
		pickInSheet("暂停");
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("www.shop.example.com 暂停")));
		in(d.fraCrash, R.id.btn_edit).performClick();
		in(d.fraCrash, R.id.rel_all).performClick();
		tapItem((GridView) in(d.fraCrash, R.id.gv_oper), "删除");
		confirm();
		AppSession.waitFor(() -> !monitors().contains("\"subdomain\":\"www\""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(monitors().contains("\"subdomain\":\"api\""));
	}

	@Test
	public void leavingRightAfterADeleteDoesNotCrash() throws Exception {
		seedMonitor("www");
		// The detail screen is rebuilt through an ActivityController from the intent that
		// openDetail opened, so the test can take it through pause, stop and destroy.
		ActivityController<DnsDetailActivity> c = Robolectric.buildActivity(DnsDetailActivity.class,
				openDetail("shop.example.com").intent()).setup();
		d = c.get();
		tab(d, "宕机检测");
		list = (ListView) in(d.fraCrash, R.id.monitor_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		in(d.fraCrash, R.id.btn_edit).performClick();
		in(d.fraCrash, R.id.rel_all).performClick();
		tapItem((GridView) in(d.fraCrash, R.id.gv_oper), "删除");
		confirm();
		// The screen is destroyed while the delete request is still in flight. Waiting for the
		// server, settling and idling the looper let any late reply arrive after destroy; the test
		// passes if nothing throws.
		c.pause().stop().destroy();
		AppSession.waitFor(() -> !monitors().contains("\"subdomain\":\"www\""));
		AppSession.settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void formRefusesMissingRecordBadPortNoNoticeAndBadMail() throws Exception {
		open();
		d.titleRightAddBtn.performClick();
		DnsCrashAddOrEditActivity form = child(d, DnsCrashAddOrEditActivity.class).screen;
		// With no record picked, the save is refused first, before the port, mail or notice
		// checks.
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("域名记录不能为空", ShadowToast.getTextOfLatestToast());
		pickRecord(form, "api.");

		form.findViewById(R.id.rel_port).performClick();
		EditActivity port = child(form, EditActivity.class).screen;
		((EditText) port.findViewById(R.id.ed_edit)).setText("70000");
		port.findViewById(R.id.title_right_btn).performClick();
		assertEquals("端口的范围是1~65535", ShadowToast.getTextOfLatestToast());
		assertFalse(port.isFinishing());

		form.findViewById(R.id.rel_other_email).performClick();
		OtherMultiEditActivity mail = child(form, OtherMultiEditActivity.class).screen;
		((EditText) mail.findViewById(R.id.ed_other)).setText("ops@mail.example,not-a-mail");
		mail.findViewById(R.id.title_right_btn).performClick();
		assertEquals("输入的值不是正确的邮箱格式", ShadowToast.getTextOfLatestToast());
		assertFalse(mail.isFinishing());

		// Mail starts chosen, as the add test shows, so one tap on 邮件 clears it and leaves no
		// notice method at all.
		tapItem((GridView) form.findViewById(R.id.gv_notify), "邮件");
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("通知方式不能为为空", ShadowToast.getTextOfLatestToast());
		// With no monitor ever saved for this domain, the list request is expected to answer with
		// code -1, which shows the refused saves reached nothing on the server.
		assertTrue(monitors().contains("\"code\":-1"));
	}

	/**
	 * Opens the record picker, waits for its rows, taps the operation view of the first row whose
	 * text starts with sub, then returns to the form.
	 */
	private static void pickRecord(DnsCrashAddOrEditActivity form, String sub) throws Exception {
		form.findViewById(R.id.rel_domain).performClick();
		Child<DnsStyRecordSelectActivity> pick = child(form, DnsStyRecordSelectActivity.class);
		ListView records = (ListView) pick.screen.findViewById(R.id.record_list);
		AppSession.waitFor(() -> records.getAdapter().getCount() > 0);
		tapInRow(records, sub, R.id.tv_oper);
		pick.back();
	}

	/** Taps a row that opens EditActivity, types the value, saves and returns. */
	private static void edit(Activity form, int rowId, String value) {
		form.findViewById(rowId).performClick();
		Child<EditActivity> e = child(form, EditActivity.class);
		((EditText) e.screen.findViewById(R.id.ed_edit)).setText(value);
		e.screen.findViewById(R.id.title_right_btn).performClick();
		// The editor closes only when it accepts the value, so a refused value fails here instead
		// of later.
		assertTrue(e.screen.isFinishing());
		e.back();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
