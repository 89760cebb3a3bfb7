/*
 * Robolectric tests for the DNS domain list (DnsActivity) and its create form
 * (DnsAddOrEditActivity), with each test logging in fresh and closing dialogs and the session
 * afterwards. Domains are seeded through DnsScreens.addDomain and read back by domains(), so tests
 * can wait on server state before checking the screen. The list is driven through edit mode: rows
 * or select-all are checked, an operation is picked in gv_oper and then confirmed, and the list
 * reloads after the server answers. Filters use the rel_status sheet, and a detail screen starts
 * only for open domains.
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
import static com.evrero.cdn.view.console.dns.DnsScreens.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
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

/** DNS domains: the list with its status filter, the bulk pause/open/delete, and the create form. */
@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {
	/**
	 * Session for the current test, replaced in login() and closed in close().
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

	@Test
	public void createDomainShowsInList() throws Exception {
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		// The empty-state view marks the end of the first load, with no domains seeded.
		AppSession.waitFor(() -> list.findViewById(R.id.tv_no_dns).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.title_right_btn).performClick();
		Child<DnsAddOrEditActivity> add = child(list, DnsAddOrEditActivity.class);
		DnsAddOrEditActivity form = add.screen;
		form.findViewById(R.id.rel_domain).performClick();
		Child<EditActivity> domain = child(form, EditActivity.class);
		((EditText) domain.screen.findViewById(R.id.ed_edit)).setText("shop.example.com");
		domain.screen.findViewById(R.id.title_right_btn).performClick();
		domain.back();
		assertEquals("shop.example.com", text(form, R.id.tv_domain));

		// Picking 企业版 reveals the term row and a one-year price of 399元; the 2年 pick that follows
		// gives 798元, that is 399 × 2.
		tapItem((GridView) form.findViewById(R.id.gv_meal), "企业版");
		assertEquals(View.VISIBLE, form.findViewById(R.id.rel_term).getVisibility());
		assertEquals("399元", text(form, R.id.tv_price));
		form.findViewById(R.id.rel_term).performClick();
		pickInWheel("2年");
		assertEquals("798元", text(form, R.id.tv_price));

		form.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(form, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("主站");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		note.back();

		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(form::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// The form finishes with result code 1; after add.back(), the list must show the new row.
		assertEquals(1, shadowOf(form).getResultCode());
		add.back();
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 1);
		// A row reads "<domain> <status>", and a new domain is 正常.
		assertEquals(Arrays.asList("shop.example.com 正常"), rows(rows));
		assertEquals(View.GONE, list.findViewById(R.id.tv_no_dns).getVisibility());
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// 16 domains are seeded so that one more than the first page of 15 exists.
		for (int i = 1; i <= 16; i++) {
			addDomain(s, "d" + i + ".example.com", 1);
		}
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		// The first page holds 15 rows with the newest first, so d16 is on top.
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 15);
		assertEquals("d16.example.com 正常", rows(rows).get(0));

		// Scrolls the list's ScrollView parent to the bottom; an upward drag (negative distance)
		// then asks for the next page.
		ScrollView scroll = (ScrollView) rows.getParent();
		scroll.scrollTo(0, 100000);
		AppSession.drag(list.findViewById(R.id.pullToRefreshView1), 300, -300);
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 16);
		// The 16th row is the oldest domain, d1.
		assertEquals("d1.example.com 正常", rows(rows).get(15));
	}


	@Test
	public void pauseThenFilterThenDelete() throws Exception {
		addDomain(s, "a.example.com", 1);
		addDomain(s, "b.example.com", 1);
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 2);

		list.findViewById(R.id.btn_edit).performClick();
		// Row 0 is b, the newest, so only b is checked for pausing.
		row(rows, 0).findViewById(R.id.rel_instance).performClick();
		tapItem((GridView) list.findViewById(R.id.gv_oper), "暂停");
		confirm();
		// Matches b's exact JSON with status 2; this relies on name, note and status being written
		// in that order.
		AppSession.waitFor(() -> domains().contains("\"name\":\"b.example.com\",\"note\":\"\",\"status\":2"));
		// Advancing the main looper by 2000 ms lets any delayed work posted after the operation
		// run before the rows are compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> rows(rows).equals(Arrays.asList("b.example.com 暂停", "a.example.com 正常")));
		assertEquals("操作完成", ShadowToast.getTextOfLatestToast());

		// a paused domain opens no detail; an open one does (login's start of the main screen comes first)
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		// The paused row at index 0 starts no screen; the open row at index 1 starts
		// DnsDetailActivity.
		row(rows, 0).findViewById(R.id.rel_instance).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		row(rows, 1).findViewById(R.id.rel_instance).performClick();
		assertEquals(DnsDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// 暂停 and 正常 each narrow the list to the one matching domain.
		list.findViewById(R.id.rel_status).performClick();
		pickInSheet("暂停");
		AppSession.waitFor(() -> rows(rows).equals(Arrays.asList("b.example.com 暂停")));
		list.findViewById(R.id.rel_status).performClick();
		pickInSheet("正常");
		AppSession.waitFor(() -> rows(rows).equals(Arrays.asList("a.example.com 正常")));

		// With the 正常 filter set, select-all covers only a, so b must survive the delete.
		list.findViewById(R.id.btn_edit).performClick();
		list.findViewById(R.id.rel_all).performClick();
		tapItem((GridView) list.findViewById(R.id.gv_oper), "删除");
		confirm();
		AppSession.waitFor(() -> !domains().contains("a.example.com"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// An emptied list shows the empty-state view again.
		AppSession.waitFor(() -> list.findViewById(R.id.tv_no_dns).getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
		assertTrue(domains().contains("b.example.com"));
	}

	@Test
	public void aSlowPauseReloadsOnlyOnceTheServerHasAnswered() throws Exception {
		addDomain(s, "a.example.com", 1);
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 1);
		list.findViewById(R.id.btn_edit).performClick();
		list.findViewById(R.id.rel_all).performClick();
		tapItem((GridView) list.findViewById(R.id.gv_oper), "暂停");
		// While the stall handle is open the server gives no answer. After 3 s of looper time
		// there must be no 操作完成 toast and the operation bar must still show; the rows update only
		// after the handle is released.
		try (AutoCloseable slow = s.stall()) {
			confirm();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNotEquals("操作完成", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, list.findViewById(R.id.rel_oper).getVisibility());
		}
		AppSession.waitFor(() -> rows(rows).equals(Arrays.asList("a.example.com 暂停")));
		assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowViewReusedForAnotherDomainKeepsTheCheck() throws Exception {
		addDomain(s, "a.example.com", 1);
		addDomain(s, "b.example.com", 1);
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		AppSession.waitFor(() -> rows.getAdapter().getCount() == 2);
		list.findViewById(R.id.btn_edit).performClick();
		// b's row view is checked, and then the adapter draws a into that same view as
		// convertView. The pause must still land on b, because the check follows the domain and
		// not the reused view.
		View b = row(rows, 0);
		b.findViewById(R.id.rel_instance).performClick();
		rows.getAdapter().getView(1, b, rows); // the list draws a in b's old row view
		tapItem((GridView) list.findViewById(R.id.gv_oper), "暂停");
		confirm();
		AppSession.waitFor(() -> domains().contains("\"name\":\"b.example.com\",\"note\":\"\",\"status\":2"));
	}

	@Test
	public void createFormRefusesMissingOrBadInputAndShowsServerRefusal() throws Exception {
		addDomain(s, "taken.example.com", 1);
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		list.findViewById(R.id.title_right_btn).performClick();
		DnsAddOrEditActivity form = child(list, DnsAddOrEditActivity.class).screen;
		// An empty domain is refused locally, before any post.
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("域名不能为空", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.rel_domain).performClick();
		Child<EditActivity> domain = child(form, EditActivity.class);
		((EditText) domain.screen.findViewById(R.id.ed_edit)).setText("not a domain");
		// A malformed domain is refused inside EditActivity, which stays open; the taken domain
		// then passes that local check.
		domain.screen.findViewById(R.id.title_right_btn).performClick();
		assertEquals("输入的值不是正确的域名格式", ShadowToast.getTextOfLatestToast());
		assertFalse(domain.screen.isFinishing());
		((EditText) domain.screen.findViewById(R.id.ed_edit)).setText("taken.example.com");
		domain.screen.findViewById(R.id.title_right_btn).performClick();
		domain.back();

		form.findViewById(R.id.title_right_btn).performClick();
		// With no plan picked, submit is refused locally.
		assertEquals("套餐类型不能为空", ShadowToast.getTextOfLatestToast());
		tapItem((GridView) form.findViewById(R.id.gv_meal), "免费版");
		// The free plan hides the term row.
		assertEquals(View.GONE, form.findViewById(R.id.rel_term).getVisibility());
		form.findViewById(R.id.title_right_btn).performClick();
		// The duplicate is refused by the server; the wait covers its late answer, and the form
		// stays open.
		AppSession.waitFor(() -> "该域名已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	/**
	 * Posts domainList with status 99, the listing these tests read for both paused and open
	 * domains; failures are rethrown unchecked so it can run inside waitFor lambdas.
	 */
	private String domains() {
		try {
			return s.post("dns/domainList", "{\"token\":\"" + token() + "\",\"status\":99}");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a TextView's current text by view id.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
