/*
 * Checks the bandwidth tab of CdnActivity against a local server that each test logs in to through
 * AppSession and closes afterwards. Tests seed channels and access records through
 * CdnActivityTest's helpers, open the activity and take the page with tab(), then wait for its
 * load. They fetch the same answer with band() and compare it with the report list, and with the
 * chart through assertHolds. The search test drives CdnSearchActivity and hands its result back to
 * the activity. The rotation test drives configuration changes through the activity's controller.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.access;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.accessLog;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.tap;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The bandwidth tab: its chart and report from the server's figures, and a search applied to it. */
@RunWith(RobolectricTestRunner.class)
public class FraCdnBandTest {
	/**
	 * Session with the test server, made before each test and closed after it, so no channel or
	 * record carries over between tests.
	 */
	private AppSession s;

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void theChartAndReportHoldTodaysFiguresFromTheServer() throws Exception {
		addChannel(s, "www.band.example");
		// the edge nodes' records of today's first ten minutes: 36000 bytes in 00:00-00:05, 9000 in 00:05-00:10
		long midnight = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		String id = CdnActivityTest.ids(s).get(0);
		// Offsets of 60 and 90 seconds both fall in 00:00-00:05 and together give 30000 + 6000 =
		// 36000 bytes. The offset of 360 seconds falls in 00:05-00:10.
		accessLog(s, access(id, midnight + 60, 30000, "hit", "电信", "广东"),
				access(id, midnight + 90, 6000, "miss", "电信", "广东"),
				access(id, midnight + 360, 9000, "hit", "联通", "北京"));
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		assertEquals("带宽信息", text(a.topView, R.id.title_content));
		assertEquals(View.VISIBLE, a.titleBandBtn.getVisibility());
		ListView report = (ListView) tab.findViewById(R.id.report_list);
		// The report loads asynchronously, and more than one row means the header and at least one
		// server row have arrived.
		AppSession.waitFor(() -> count(report) > 1);

		// Asks the server again with the arguments the tab sends for today with no channel filter,
		// so the screen is compared against the server's own figures.
		JsonObject sent = band(s, "today", "");
		JsonArray rows = sent.getAsJsonArray("report");
		assertEquals(rows.size() + 1, count(report)); // a header row, then the server's rows
		assertEquals("峰值带宽", text(row(report, 0), R.id.tv_max));
		assertEquals(rows.get(0).getAsJsonObject().get("logtime").getAsString(), text(row(report, 1), R.id.tv_time));
		// 36000 bytes over 300 seconds is 120 bytes/s, and times 8 that is 960 bits/s, printed
		// with two decimals.
		assertEquals("960.00", text(row(report, 1), R.id.tv_max)); // the busiest 5 minutes: 36000 bytes, 960 bit/s
		// 45000 divided by 1024 is 43.945, which is shown rounded to two places as 43.95K.
		assertEquals("43.95K", text(row(report, 1), R.id.tv_sum)); // 45000 bytes
		LineChart chart = (LineChart) tab.findViewById(R.id.chart_band);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertHolds(chart, sent.getAsJsonArray("bandwidth"));
		// The first point's y is the same 960 bit/s as the report's peak.
		assertEquals(960f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
		// The x axis prints a point's millisecond time as hours and minutes.
		assertTrue(chart.getXAxis().getFormattedLabel(chart.getData().getDataSets().get(0).getEntryForIndex(0).getX()).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void aSearchForYesterdayAndAChannelRedrawsTheChart() throws Exception {
		addChannel(s, "www.one.example");
		addChannel(s, "www.two.example");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		ListView report = (ListView) tab.findViewById(R.id.report_list);
		AppSession.waitFor(() -> count(report) > 1);

		// The title's band button opens the search screen, and its intent is read from the shadow
		// so the search activity can be started by hand.
		a.titleBandBtn.performClick();
		Intent openSearch = shadowOf(a).getNextStartedActivity();
		CdnSearchActivity search = AppSession.start(CdnSearchActivity.class, openSearch);
		CdnSearchActivityTest.pickTime(search, 1); // 昨天
		CdnSearchActivityTest.pickChannel(search, 1); // www.two.example
		assertEquals("www.two.example", text(search.getWindow().getDecorView(), R.id.tv_channel));
		// The right title button confirms the search, and the result intent carries view_type and
		// the picked channel ids under channels.
		search.findViewById(R.id.title_right_btn).performClick();
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("yesterday", result.getStringExtra("view_type"));
		// Hands the search result back as if the search screen had finished, which makes the tab
		// load again.
		shadowOf(a).receiveResult(openSearch, shadowOf(search).getResultCode(), result);

		LineChart chart = (LineChart) tab.findViewById(R.id.chart_band);
		// Queries with the channel ids the search returned, matching the tab's own request.
		JsonObject sent = band(s, "yesterday", result.getStringExtra("channels"));
		JsonArray points = sent.getAsJsonArray("bandwidth");
		assertEquals(288, points.size()); // a point each 5 minutes of a whole day
		// Waits until the chart is redrawn with every point of yesterday, since until then it may
		// still hold today's figures.
		AppSession.waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() == points.size());
		assertHolds(chart, points);
		JsonArray rows = sent.getAsJsonArray("report");
		assertEquals(rows.size() + 1, count(report));
		// List row 24 holds server row 23, because row 0 of the list is the header.
		assertEquals(rows.get(23).getAsJsonObject().get("logtime").getAsString(), text(row(report, 24), R.id.tv_time));
	}

	@Test
	public void withoutChannelsTheTabSaysThereIsNoData() throws Exception {
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		// With no channel, the tab shows its no-data text once the load ends and hides the chart.
		AppSession.waitFor(() -> tab.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.chart_band).getVisibility());
		assertEquals(0, count((ListView) tab.findViewById(R.id.report_list)));
		// The server itself returns no report rows, so the empty list matches it.
		assertEquals(0, band(s, "today", "").getAsJsonArray("report").size());
	}

	@Test
	public void turnedSidewaysTheChartTakesTheScreen() throws Exception {
		addChannel(s, "www.wide.example");
		ActivityController<CdnActivity> c = Robolectric.buildActivity(CdnActivity.class).setup();
		CdnActivity a = c.get();
		View tab = tab(a);
		AppSession.waitFor(() -> count((ListView) tab.findViewById(R.id.report_list)) > 1);

		// Switching the qualifiers to landscape and reporting the change hides the title, the tab
		// strip and the report, and leaves the chart.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(a.getResources().getConfiguration());
		assertEquals(View.GONE, a.topView.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.sliding_tabs).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.report_list).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.chart_band).getVisibility());

		// Going back to portrait brings the title, tab strip and report back.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(a.getResources().getConfiguration());
		assertEquals(View.VISIBLE, a.topView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sliding_tabs).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.report_list).getVisibility());
	}

	// ---- helpers

	/** The server's answer to the bandwidth request the tab sends. */
	static JsonObject band(AppSession s, String viewType, String channels) throws Exception {
		// The body carries the token, the view type and the channel ids, with the other filters
		// left empty. Only the data object of the answer is returned.
		String r = s.post("cdn/domainBandwidth", "{\"token\":\"" + token() + "\",\"users\":\"\",\"serviceTypes\":\"\",\"domain_ids\":\""
				+ channels + "\",\"viewtype\":\"" + viewType + "\",\"begintime\":\"\",\"endtime\":\"\"}");
		return JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("data");
	}

	/**
	 * The chart holds one point a row: x the time in ms, y the bits per second of the 5 minutes' bytes.
	 * Today's points may have one more at the end, when a 5-minute period ended since the tab asked.
	 */
	static void assertHolds(LineChart chart, JsonArray points) {
		ILineDataSet set = chart.getData().getDataSets().get(0);
		// Today's chart may lag this fresher answer by one point, when a period ended between the
		// tab's request and this one. So the counts may differ by exactly one and no more.
		assertTrue(points.size() + " points, chart " + set.getEntryCount(),
				points.size() == set.getEntryCount() || points.size() == set.getEntryCount() + 1);
		// Loops over the chart's entries, so a trailing extra server point is not compared.
		for (int i = 0; i < set.getEntryCount(); i++) {
			JsonObject p = points.get(i).getAsJsonObject();
			Entry e = set.getEntryForIndex(i);
			long ms = p.get("logtime").getAsLong() * 1000;
			// The entry's data holds the time in ms as a long, and its x holds the same value as a
			// float.
			assertEquals(ms, e.getData());
			assertEquals(p.get("logtime").getAsFloat() * 1000, e.getX(), 0f);
			// For example, tx 36000 gives 8 * 36000 / 300 = 960.
			assertEquals(8 * p.get("tx").getAsFloat() / 300, e.getY(), 0f);
		}
	}

	/** Taps the bandwidth tab and returns its page. */
	static View tab(CdnActivity a) throws Exception {
		tap(withText(a.findViewById(R.id.sliding_tabs), "带宽信息"));
		// Gives the page 100 ms to settle before the bandwidth fragment's view is read.
		AppSession.settle(100);
		return a.fraBand.getView();
	}
}
