/*
 * Covers the record tab 记录管理 of a domain through the real screens, checking both the rows shown
 * and the record list stored on the server. A freshly added domain already lists two NS rows, so
 * the row counts and indexes below count them: the first seeded record sits at index 2. Records
 * are seeded with the session, the detail screen is opened on the tab, and forms are filled
 * through child editors saved with the title-right button. Refusals show up as toasts, for checks
 * made on the client and for errors sent back by the server.
 */
package com.evrero.cdn.view.console.dns;

import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.confirm;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInSheet;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInWheel;
import static com.evrero.cdn.view.console.DnsDiskNetUi.row;
import static com.evrero.cdn.view.console.DnsDiskNetUi.rows;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapItem;
import static com.evrero.cdn.view.console.dns.DnsScreens.addDomain;
import static com.evrero.cdn.view.console.dns.DnsScreens.domainId;
import static com.evrero.cdn.view.console.dns.DnsScreens.in;
import static com.evrero.cdn.view.console.dns.DnsScreens.openDetail;
import static com.evrero.cdn.view.console.dns.DnsScreens.tab;
import static com.evrero.cdn.view.console.dns.DnsScreens.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.DnsDiskNetUi;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** A domain's records (tab 记录管理): the list with its filter, bulk pause/enable/delete, add, edit and note. */
@RunWith(RobolectricTestRunner.class)
public class FraDnsRecordTest {
	/**
	 * Session used to seed records and to read the stored list; it is created before each test and
	 * closed after it.
	 */
	private AppSession s;
	/**
	 * Server id of the domain; every record request carries it as did.
	 */
	private int did;
	private DnsDetailActivity d;
	private ListView list;

	@Before
	public void login() throws Exception {
		// No records are seeded here; the server's two NS rows are what the list shows at first.
		s = new AppSession().login();
		addDomain(s, "shop.example.com", 1);
		did = domainId(s, "shop.example.com");
	}

	@After
	public void close() {
		// Any dialog left open is closed before the session is closed.
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	/**
	 * The two NS rows are always present, so more than zero rows means the load has finished; the
	 * null check covers an adapter that has not been set yet.
	 */
	private void open() throws Exception {
		d = openDetail("shop.example.com").screen;
		tab(d, "记录管理");
		list = (ListView) in(d.fraRecord, R.id.record_list);
		AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/**
	 * Posts one semicolon record line as given, with host, type, line and value leading it.
	 */
	private void seed(String record) throws Exception {
		s.post("dns/recordAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"records\":\"" + record + "\"}");
	}

	@Test
	public void addRecordShowsInList() throws Exception {
		open();
		assertEquals(Arrays.asList("@ ns1.dns.example 启用", "@ ns2.dns.example 启用"), rows(list));
		d.titleRightAddBtn.performClick();
		Child<DnsRecordAddOrEditActivity> add = child(d, DnsRecordAddOrEditActivity.class);
		DnsRecordAddOrEditActivity form = add.screen;
		// TTL starts at 300 and is never changed, yet it is stored as "300", so the form sends its
		// default.
		assertEquals("300", text(form, R.id.tv_ttl));
		edit(form, R.id.rel_subdomain, "www");
		edit(form, R.id.rel_subdomain_value, "1.2.3.4");
		form.findViewById(R.id.rel_weight).performClick();
		pickInWheel("5");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		add.back();
		// Three rows are expected: the two NS rows plus the new www record.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list).toString(), rows(list).contains("www 1.2.3.4 启用"));
		String stored = s.post("dns/recordList", "{\"token\":\"" + token() + "\",\"did\":" + did + "}");
		assertTrue(stored, stored.contains("\"weight\":\"5\"") && stored.contains("\"ttl\":\"300\""));
	}

	@Test
	public void editRecordKeepsItsLineAndSavesNote() throws Exception {
		seed("www;A;电信;1.1.1.1;;600;1");
		d = openDetail("shop.example.com").screen;
		tab(d, "记录管理");
		list = (ListView) in(d.fraRecord, R.id.record_list);
		// The seeded record brings the count to three; the wait must see that before row 2 is
		// tapped.
		AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		row(list, 2).findViewById(R.id.rel_record).performClick();
		Child<DnsRecordAddOrEditActivity> edit = child(d, DnsRecordAddOrEditActivity.class);
		DnsRecordAddOrEditActivity form = edit.screen;
		assertEquals("编辑记录", text(form, R.id.title_content));
		// The line chosen when the record was seeded, 电信, comes back into the form, and the update
		// keeps it unchanged on the server.
		assertEquals("电信(电信)", text(form, R.id.tv_line));
		edit(form, R.id.rel_subdomain_value, "2.2.2.2");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// An update keeps the form open, unlike an add, so the note can still be edited
		// afterwards.
		assertFalse(form.isFinishing());
		// The list is filtered by type A, so the NS rows are left out of the stored text.
		String stored = s.post("dns/recordList", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"recordtype\":\"A\"}");
		assertTrue(stored, stored.contains("\"value\":\"2.2.2.2\"") && stored.contains("\"recordline\":\"电信\""));

		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("主站入口");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(note.screen::isFinishing);
		note.back();
		assertEquals("主站入口", text(form, R.id.tv_remark));
		// The note is on the server before the form is left, so it is saved when the note screen
		// closes, not by the form's save.
		assertTrue(s.post("dns/recordList", "{\"token\":\"" + token() + "\",\"did\":" + did + "}").contains("主站入口"));

		form.findViewById(R.id.title_left_btn).performClick();
		// The back button leaves result code 1; after returning, the list shows the new value.
		assertEquals(1, shadowOf(form).getResultCode());
		edit.back();
		AppSession.waitFor(() -> rows(list).contains("www 2.2.2.2 启用"));
	}

	@Test
	public void pauseFilterAndDeleteSkipNsRecords() throws Exception {
		seed("www;A;默认;1.1.1.1;;600;1");
		seed("mail;A;默认;1.1.1.2;;600;1");
		d = openDetail("shop.example.com").screen;
		tab(d, "记录管理");
		list = (ListView) in(d.fraRecord, R.id.record_list);
		// Four rows: two NS rows plus www and mail, with www at index 2.
		AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		in(d.fraRecord, R.id.btn_edit).performClick();
		row(list, 2).findViewById(R.id.rel_record).performClick();
		tapItem((GridView) in(d.fraRecord, R.id.gv_oper), "暂停");
		confirm();
		AppSession.waitFor(() -> rows(list).contains("www 1.1.1.1 暂停"));
		assertEquals("暂停成功", ShadowToast.getTextOfLatestToast());

		in(d.fraRecord, R.id.rel_status).performClick();
		pickInSheet("暂停");
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("www 1.1.1.1 暂停")));

		// Picking 全部 clears the filter and brings back all four rows.
		in(d.fraRecord, R.id.rel_status).performClick();
		pickInSheet("全部");
		AppSession.waitFor(() -> list.getAdapter().getCount() == 4);
		in(d.fraRecord, R.id.btn_edit).performClick();
		in(d.fraRecord, R.id.rel_all).performClick();
		tapItem((GridView) in(d.fraRecord, R.id.gv_oper), "删除");
		confirm();
		// Select-all covered all four rows, but only the two records go away and the NS rows
		// remain.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("@ ns1.dns.example 启用", "@ ns2.dns.example 启用"), rows(list));
	}

	@Test
	public void formRefusesEmptyAndBadValuesAndShowsServerRefusal() throws Exception {
		open();
		// NS records open read-only
		row(list, 0).findViewById(R.id.rel_record).performClick();
		DnsRecordAddOrEditActivity ns = child(d, DnsRecordAddOrEditActivity.class).screen;
		assertEquals(View.GONE, ns.findViewById(R.id.title_right_btn).getVisibility());

		d.titleRightAddBtn.performClick();
		DnsRecordAddOrEditActivity form = child(d, DnsRecordAddOrEditActivity.class).screen;
		form.findViewById(R.id.title_right_btn).performClick();
		// The empty checks run in order: host first, and the value only once a host is set.
		assertEquals("主机记录不能为空", ShadowToast.getTextOfLatestToast());
		edit(form, R.id.rel_subdomain, "www");
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("记录值不能为空", ShadowToast.getTextOfLatestToast());

		// an A record's value must be an IP: the edit screen refuses other text and stays open
		form.findViewById(R.id.rel_subdomain_value).performClick();
		EditActivity value = child(form, EditActivity.class).screen;
		((EditText) value.findViewById(R.id.ed_edit)).setText("not-an-ip");
		value.findViewById(R.id.title_right_btn).performClick();
		assertEquals("输入的值不是正确的IP格式", ShadowToast.getTextOfLatestToast());
		// For an A record, the value editor refuses text that is not an IP and stays open.
		assertFalse(value.isFinishing());

		// the domain was removed by another client meanwhile: the server's refusal is shown
		edit(form, R.id.rel_subdomain_value, "1.2.3.4");
		// Removing the domain through the session before the save makes the server refuse it; the
		// refusal is shown and the form stays open.
		s.post("dns/domainDelete", "{\"token\":\"" + token() + "\",\"id\":" + did + "}");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "域名不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	/** Taps a row that opens EditActivity, types the value, saves and returns. */
	private static void edit(Activity form, int rowId, String value) {
		form.findViewById(rowId).performClick();
		Child<EditActivity> e = child(form, EditActivity.class);
		((EditText) e.screen.findViewById(R.id.ed_edit)).setText(value);
		e.screen.findViewById(R.id.title_right_btn).performClick();
		// Only an accepted value closes the editor, so a refused value fails the test here.
		assertTrue(e.screen.isFinishing());
		e.back();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
