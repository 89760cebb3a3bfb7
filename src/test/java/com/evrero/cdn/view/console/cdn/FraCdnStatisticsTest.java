/*
 * Checks the statistics tab of CdnActivity. The title's menu switches between the traffic, ISP and
 * area sections, and each shows what the server counted from access records seeded through
 * CdnActivityTest's helpers. The search test drives CdnSearchActivity and hands its result back to
 * the activity. It then checks that only the statistics fragment's view type changed and that the
 * section shown stays the same.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.access;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.accessLog;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.pick;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.tap;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * The statistics tab: its sections (traffic, ISP, area) from the title's menu, counted from the
 * access records handed to the server, and the search applied to the section shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FraCdnStatisticsTest {
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		// Every test starts with one channel, so the tab has a channel to load figures for.
		addChannel(s, "www.stat.example");
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void eachSectionShowsWhatTheServerCounted() throws Exception {
		String id = CdnActivityTest.ids(s).get(0);
		// Records are stamped with the current time in seconds so they count for today.
		long now = System.currentTimeMillis() / 1000;
		accessLog(s, access(id, now, 30000, "hit", "电信", "广东"), access(id, now, 15000, "hit", "联通", "北京"),
				access(id, now, 15000, "miss", "电信", "广东"));
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		assertEquals(View.VISIBLE, a.titleStatisticsRel.getVisibility());
		assertEquals(View.VISIBLE, a.titleBandBtn.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.title_content).getVisibility());
		ListView hits = (ListView) tab.findViewById(R.id.report_hit_list);
		// Three rows: a header, then the hit and miss rows.
		AppSession.waitFor(() -> count(hits) == 3);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.liner_traffic).getVisibility());
		assertEquals("Hit", text(row(hits, 1), R.id.tv_code));
		assertEquals("75.00%", text(row(hits, 1), R.id.tv_percent)); // 45000 of 60000 bytes from the cache

		a.titleStatisticsRel.performClick();
		pick(1); // ISP
		ListView isps = (ListView) tab.findViewById(R.id.report_list);
		// A header plus the two ISPs.
		AppSession.waitFor(() -> count(isps) == 3);
		assertEquals("电信", text(row(isps, 1), R.id.tv_code));
		// 电信 served 30000 + 15000 = 45000 bytes over its two records, and 45000 / 1024 rounds to
		// 43.95K.
		assertEquals("43.95K", text(row(isps, 1), R.id.tv_rate));
		assertEquals("2", text(row(isps, 1), R.id.tv_req));
		assertEquals("75.00%", text(row(isps, 1), R.id.tv_percent));

		a.titleStatisticsRel.performClick();
		pick(2); // 地区
		assertEquals("地区", text(a.topView, R.id.tv_statistics));
		assertEquals(2, a.fraStatistics.currentIndex);
		HorizontalBarChart area = (HorizontalBarChart) tab.findViewById(R.id.area_chart);
		AppSession.waitFor(() -> area.getData() != null);
		float guangdong = -1;
		for (IBarDataSet bar : area.getData().getDataSets()) {
			// Keeps the value of the bar set labelled 广东, and stays at -1 if there is none.
			guangdong = "广东".equals(bar.getLabel()) ? bar.getEntryForIndex(0).getY() : guangdong;
		}
		// 广东's two records carry 45000 of the 60000 bytes, which is 75 percent.
		assertEquals(75f, guangdong, 0f);
		// a country's share is read from the same graph
		assertEquals("100.00%", text(row((ListView) tab.findViewById(R.id.report_country_list), 1), R.id.tv_percent));
	}

	@Test
	public void theSearchReloadsTheSectionShown() throws Exception {
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		a.titleStatisticsRel.performClick();
		pick(1); // ISP
		// No records are seeded in this test, so the ISP section stays hidden once loaded.
		AppSession.waitFor(() -> tab.findViewById(R.id.liner_isp).getVisibility() == View.GONE);

		a.titleBandBtn.performClick();
		Intent openSearch = shadowOf(a).getNextStartedActivity();
		CdnSearchActivity search = AppSession.start(CdnSearchActivity.class, openSearch);
		CdnSearchActivityTest.pickTime(search, 3); // 当月
		search.findViewById(R.id.title_right_btn).performClick();
		// Returns the search result to the activity, which applies it to the statistics tab.
		shadowOf(a).receiveResult(openSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("month", a.fraStatistics.viewType);
		assertEquals("today", a.fraBand.viewType); // the bandwidth tab keeps its own filter
		// The month load also finds no data, so the no-monitor text shows.
		AppSession.waitFor(() -> !a.isFinishing() && tab.findViewById(R.id.tv_no_monitor).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.liner_isp).getVisibility());
		assertEquals("ISP", text(a.topView, R.id.tv_statistics));
	}

	/** Taps the statistics tab and returns its page. */
	static View tab(CdnActivity a) throws Exception {
		tap(withText(a.findViewById(R.id.sliding_tabs), "统计分析"));
		AppSession.settle(100);
		return a.fraStatistics.getView();
	}
}
