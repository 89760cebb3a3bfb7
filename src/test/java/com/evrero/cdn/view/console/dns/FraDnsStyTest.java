/*
 * Covers the strategy tab 解析策略 of a domain: creating a strategy with the record, strategy and
 * template pickers, updating it, bulk pause and delete under the status filter, and the save
 * refusals. Setup seeds one A record and one CNAME record. Strategies are seeded with the session,
 * then read back from the server as raw JSON and checked by substring against what the form chose.
 * After each bulk action the test waits for the server, idles the main looper for two seconds and
 * then waits for the rows to change.
 */
package com.evrero.cdn.view.console.dns;

import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.confirm;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInSheet;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInWheel;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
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
import com.evrero.cdn.view.console.DnsDiskNetUi;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** A domain's strategies (tab 解析策略): add and update with the record and template pickers, bulk pause/open/delete, filter. */
@RunWith(RobolectricTestRunner.class)
public class FraDnsStyTest {
	/**
	 * Session that seeds records and strategies and reads them back; it is made before each test
	 * and closed after it.
	 */
	private AppSession s;
	private int did;
	private DnsDetailActivity d;
	private ListView list;

	@Before
	public void login() throws Exception {
		// The CNAME record for cdn is seeded next to the A record for www, so the picker test can
		// show that only one of them is offered.
		s = new AppSession().login();
		addDomain(s, "shop.example.com", 1);
		did = domainId(s, "shop.example.com");
		s.post("dns/recordAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"records\":\"www;A;默认;1.1.1.1;;600;1\"}");
		s.post("dns/recordAdd", "{\"token\":\"" + token() + "\",\"did\":" + did + ",\"records\":\"cdn;CNAME;默认;x.example.net;;600;1\"}");
	}

	@After
	public void close() {
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	/**
	 * The wait accepts the empty-state text or any row, so it serves both an empty tab and a
	 * seeded one.
	 */
	private void open() throws Exception {
		d = openDetail("shop.example.com").screen;
		tab(d, "解析策略");
		list = (ListView) in(d.fraSty, R.id.sty_list);
		AppSession.waitFor(() -> in(d.fraSty, R.id.tv_no_sty).isShown() || list.getAdapter().getCount() > 0);
	}

	/**
	 * Returns the stored strategies as raw JSON for substring checks.
	 */
	private String stys() throws Exception {
		return s.post("dns/styList", "{\"token\":\"" + token() + "\",\"did\":" + did + "}");
	}

	@Test
	public void addStrategyWithRecordAndTemplatePickers() throws Exception {
		open();
		d.titleRightAddBtn.performClick();
		Child<DnsStyAddOrEditActivity> add = child(d, DnsStyAddOrEditActivity.class);
		DnsStyAddOrEditActivity form = add.screen;
		// A new form starts with the strategy 智能分区.
		assertEquals("智能分区", text(form, R.id.tv_strategy));

		form.findViewById(R.id.rel_domain).performClick();
		Child<DnsStyRecordSelectActivity> pick = child(form, DnsStyRecordSelectActivity.class);
		ListView records = (ListView) pick.screen.findViewById(R.id.record_list);
		AppSession.waitFor(() -> records.getAdapter().getCount() > 0);
		// Of the two seeded records only www, the A record, is offered, so the count is exactly 1.
		assertEquals(1, records.getAdapter().getCount());
		tapInRow(records, "www.shop.example.com", R.id.tv_oper);
		// A pick leaves result code 10 on the picker before it closes.
		assertEquals(10, shadowOf(pick.screen).getResultCode());
		pick.back();
		assertEquals("www.shop.example.com", text(form, R.id.tv_domain));

		form.findViewById(R.id.rel_strategy).performClick();
		pickInWheel("运营商+省");
		form.findViewById(R.id.rel_temp).performClick();
		Child<DnsStyTempSelectActivity> temp = child(form, DnsStyTempSelectActivity.class);
		ListView temps = (ListView) temp.screen.findViewById(R.id.temp_list);
		AppSession.waitFor(() -> temps.getAdapter().getCount() > 0);
		tapInRow(temps, "联通优先", R.id.tv_oper);
		temp.back();
		assertEquals("联通优先", text(form, R.id.tv_temp));
		form.findViewById(R.id.rel_maxip).performClick();
		pickInWheel("3");

		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		add.back();
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("www.shop.example.com 开启")));
		String stored = stys();
		// The choices come back in stored form: "运营商+省" is stored as isp_province, the template
		// 联通优先 as temp_id 2, and the wheel's 3 as maxip "3".
		assertTrue(stored, stored.contains("\"sty_en\":\"isp_province\"") && stored.contains("\"temp_id\":2")
				&& stored.contains("\"maxip\":\"3\""));
	}

	@Test
	public void updateStrategyDropsTemplateAndPauses() throws Exception {
		// The strategy is seeded with tid 1, which the form shows as 电信优先, and with maxip 2.
		s.post("dns/styAdd", "{\"token\":\"" + token() + "\",\"did\":" + did
				+ ",\"sty\":\"auto\",\"maxip\":\"2\",\"tid\":1,\"status\":1,\"subdomain\":\"www\"}");
		open();
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		tapInRow(list, "www.shop.example.com", R.id.rel_sty);
		Child<DnsStyAddOrEditActivity> edit = child(d, DnsStyAddOrEditActivity.class);
		DnsStyAddOrEditActivity form = edit.screen;
		assertEquals("更新解析策略", text(form, R.id.title_content));
		assertEquals("电信优先", text(form, R.id.tv_temp));
		assertEquals("2", text(form, R.id.tv_maxip));
		// On update the record row cannot be tapped, so the record of a strategy cannot change.
		assertFalse(form.findViewById(R.id.rel_domain).isClickable());

		form.findViewById(R.id.rel_temp).performClick();
		Child<DnsStyTempSelectActivity> temp = child(form, DnsStyTempSelectActivity.class);
		// Saving the template picker with nothing chosen drops the template, which is stored as
		// temp_id 0.
		temp.screen.findViewById(R.id.title_right_btn).performClick();
		temp.back();
		((CompoundButton) form.findViewById(R.id.switch_btn_status)).setChecked(false);
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// An update keeps the form open, so the test leaves through the back button and then
		// checks the row shows 暂停.
		assertFalse(form.isFinishing());
		String stored = stys();
		assertTrue(stored, stored.contains("\"temp_id\":0") && stored.contains("\"status\":0") && stored.contains("\"maxip\":\"2\""));

		form.findViewById(R.id.title_left_btn).performClick();
		edit.back();
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("www.shop.example.com 暂停")));
	}

	@Test
	public void pauseFilterAndDelete() throws Exception {
		for (String sub : new String[] { "www", "cdn" }) {
			s.post("dns/styAdd", "{\"token\":\"" + token() + "\",\"did\":" + did
					+ ",\"sty\":\"auto\",\"maxip\":\"1\",\"tid\":0,\"status\":1,\"subdomain\":\"" + sub + "\"}");
		}
		open();
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		in(d.fraSty, R.id.btn_edit).performClick();
		tapInRow(list, "www.", R.id.rel_sty);
		tapItem((GridView) in(d.fraSty, R.id.gv_oper), "暂停");
		confirm();
		// The lambda uses uncheckedStys because stys() throws a checked exception.
		AppSession.waitFor(() -> uncheckedStys().contains("\"status\":0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> rows(list).contains("www.shop.example.com 暂停"));
		assertEquals("执行成功", ShadowToast.getTextOfLatestToast());

		in(d.fraSty, R.id.rel_status).performClick();
		// After www is paused, the 开启 filter leaves only cdn.
		pickInSheet("开启");
		AppSession.waitFor(() -> rows(list).equals(Arrays.asList("cdn.shop.example.com 开启")));

		in(d.fraSty, R.id.btn_edit).performClick();
		// Select-all covers only the filtered cdn row, so the delete removes cdn and www remains
		// on the server.
		in(d.fraSty, R.id.rel_all).performClick();
		tapItem((GridView) in(d.fraSty, R.id.gv_oper), "删除");
		confirm();
		AppSession.waitFor(() -> !uncheckedStys().contains("cdn"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AppSession.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stys().contains("\"subdomain\":\"www\""));
	}

	@Test
	public void saveNeedsARecordAndShowsServerRefusal() throws Exception {
		open();
		d.titleRightAddBtn.performClick();
		DnsStyAddOrEditActivity form = child(d, DnsStyAddOrEditActivity.class).screen;
		// A save with no record picked is refused on the client before any request is sent.
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("域名记录不能为空", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.rel_domain).performClick();
		Child<DnsStyRecordSelectActivity> pick = child(form, DnsStyRecordSelectActivity.class);
		ListView records = (ListView) pick.screen.findViewById(R.id.record_list);
		AppSession.waitFor(() -> records.getAdapter().getCount() > 0);
		tapInRow(records, "www.", R.id.tv_oper);
		pick.back();
		// The domain is deleted on the server after the record is picked, so the save gets the
		// server's refusal and the form stays open.
		s.post("dns/domainDelete", "{\"token\":\"" + token() + "\",\"id\":" + did + "}");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "域名不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	/**
	 * Wraps the checked exception so the strategy list can be read inside waitFor lambdas.
	 */
	private String uncheckedStys() {
		try {
			return stys();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
