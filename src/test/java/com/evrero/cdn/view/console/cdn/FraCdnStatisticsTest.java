package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.pick;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.tap;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;

/**
 * The statistics tab: its sections (traffic, ISP, area) from the title's menu and the search applied
 * to the section shown. The stand-in carries no traffic, so every section says there is no data,
 * and no chart gets figures.
 */
@RunWith(RobolectricTestRunner.class)
public class FraCdnStatisticsTest {
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		addChannel(s, "www.stat.example");
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void eachSectionShowsWhatTheServerCounted() throws Exception {
		String traffic = s.post("cdn/domainLogstat", "{\"token\":\"" + token() + "\",\"viewtype\":\"today\",\"types\":\"cache,code,summary\"}");
		assertTrue(traffic, traffic.contains("\"cacheGraph\":[]"));
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		assertEquals(View.VISIBLE, a.titleStatisticsRel.getVisibility());
		assertEquals(View.VISIBLE, a.titleBandBtn.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.title_content).getVisibility());
		AppSession.waitFor(() -> tab.findViewById(R.id.tv_no_monitor).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.liner_traffic).getVisibility());
		assertNull(((PieChart) tab.findViewById(R.id.chart_traffic)).getData());

		a.titleStatisticsRel.performClick();
		pick(2); // 地区
		assertEquals("地区", text(a.topView, R.id.tv_statistics));
		assertEquals(2, a.fraStatistics.currentIndex);
		AppSession.waitFor(() -> tab.findViewById(R.id.liner_area).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_monitor).getVisibility());
		assertNull(((HorizontalBarChart) tab.findViewById(R.id.area_chart)).getData());
	}

	@Test
	public void theSearchReloadsTheSectionShown() throws Exception {
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		a.titleStatisticsRel.performClick();
		pick(1); // ISP
		AppSession.waitFor(() -> tab.findViewById(R.id.liner_isp).getVisibility() == View.GONE);

		a.titleBandBtn.performClick();
		Intent openSearch = shadowOf(a).getNextStartedActivity();
		CdnSearchActivity search = AppSession.start(CdnSearchActivity.class, openSearch);
		CdnSearchActivityTest.pickTime(search, 3); // 当月
		search.findViewById(R.id.title_right_btn).performClick();
		shadowOf(a).receiveResult(openSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("month", a.fraStatistics.viewType);
		assertEquals("today", a.fraBand.viewType); // the bandwidth tab keeps its own filter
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
