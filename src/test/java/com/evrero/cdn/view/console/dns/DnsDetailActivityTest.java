/*
 * Robolectric tests for DnsDetailActivity, opened through DnsScreens.openDetail on the domain that
 * login() seeds before each test. They switch tabs and check the title and the public
 * titleRightAddBtn and titleRightSaveBtn fields. They also save a plan change, waiting on the
 * public isNeedRefresh flag, and edit the note, then check what the server stores.
 */
package com.evrero.cdn.view.console.dns;

import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.pickInWheel;
import static com.evrero.cdn.view.console.DnsDiskNetUi.tapItem;
import static com.evrero.cdn.view.console.dns.DnsScreens.addDomain;
import static com.evrero.cdn.view.console.dns.DnsScreens.openDetail;
import static com.evrero.cdn.view.console.dns.DnsScreens.tab;
import static com.evrero.cdn.view.console.dns.DnsScreens.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.DnsDiskNetUi;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** A domain's detail: its tabs, the plan upgrade and the note (tab 基本信息). */
@RunWith(RobolectricTestRunner.class)
public class DnsDetailActivityTest {
	/**
	 * Session for the current test, replaced in login() and closed in close().
	 */
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		addDomain(s, "shop.example.com", 1);
	}

	@After
	public void close() {
		DnsDiskNetUi.closeDialogs();
		s.close();
	}

	@Test
	public void tabsSwitchTitleAndButtons() throws Exception {
		DnsDetailActivity d = openDetail("shop.example.com").screen;
		assertEquals("shop.example.com", text(d, R.id.title_content));
		// The base tab shows only a save button and uses the domain as its title.
		assertEquals(View.VISIBLE, d.titleRightSaveBtn.getVisibility());
		String[] tabs = { "记录管理", "解析策略", "宕机检测" };
		// Parallel to tabs: the title each tab shows, which for 解析策略 differs from the tab label.
		String[] titles = { "记录管理", "解析策略管理", "宕机检测" };
		for (int i = 0; i < tabs.length; i++) {
			tab(d, tabs[i]);
			assertEquals(titles[i], text(d, R.id.title_content));
			assertEquals(View.VISIBLE, d.titleRightAddBtn.getVisibility());
			assertEquals(View.GONE, d.titleRightSaveBtn.getVisibility());
		}
		tab(d, "基本信息");
		assertEquals("shop.example.com", text(d, R.id.title_content));
		assertEquals(View.GONE, d.titleRightAddBtn.getVisibility());
	}

	@Test
	public void upgradePlanAndTermReportsAChange() throws Exception {
		Child<DnsDetailActivity> detail = openDetail("shop.example.com");
		DnsDetailActivity d = detail.screen;
		// The term row stays hidden until a paid plan is picked.
		assertEquals(View.GONE, d.findViewById(R.id.rel_term).getVisibility());
		tapItem((GridView) d.findViewById(R.id.gv_meal), "企业版");
		d.findViewById(R.id.rel_term).performClick();
		pickInWheel("3年");
		// 3年 of 企业版 gives 1197元, that is 399 × 3.
		assertEquals("1197元", text(d, R.id.tv_price));
		d.titleRightSaveBtn.performClick();
		// isNeedRefresh is polled because the save completes asynchronously.
		AppSession.waitFor(() -> d.isNeedRefresh);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		String list = s.post("dns/domainList", "{\"token\":\"" + token() + "\"}");
		// The server stores plan_id 3 and plan_enable_strategy 3 for this choice.
		assertTrue(list, list.contains("\"plan_id\":3") && list.contains("\"plan_enable_strategy\":3"));

		d.findViewById(R.id.title_left_btn).performClick();
		// After a saved change, leaving via the left title button finishes with result code 1.
		assertEquals(1, shadowOf(d).getResultCode());
	}

	@Test
	public void editNoteShowsIt() throws Exception {
		DnsDetailActivity d = openDetail("shop.example.com").screen;
		d.findViewById(R.id.rel_remark).performClick();
		Child<RemarkActivity> note = child(d, RemarkActivity.class);
		((EditText) note.screen.findViewById(R.id.ed_remark)).setText("官网解析");
		note.screen.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(note.screen::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		note.back();
		assertEquals("官网解析", text(d, R.id.tv_remark));
		// The note must also be stored on the server, not only shown in tv_remark.
		assertTrue(s.post("dns/domainList", "{\"token\":\"" + token() + "\"}").contains("官网解析"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
