/*
 * Exercises the CDN channel console against the session's server. Each test logs in fresh, creates
 * channels and access records through direct API posts, then opens CdnActivity (or the main screen
 * first). It drives the channel list, the status filter, the edit-mode operations, the add screen,
 * sub-account rights and the three statistics screens. The list loads asynchronously, so checks
 * wait on conditions through AppSession.waitFor instead of asserting at once. The static helpers
 * at the end post to the API, walk view trees, tap views and dialogs, and read laid-out list rows.
 */
package com.evrero.cdn.view.console.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserAuth;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.MainActivity;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** The CDN console: opening it from the console tab, the channel list, its filter and bulk operations. */
@RunWith(RobolectricTestRunner.class)
public class CdnActivityTest {
	/**
	 * Created and logged in before each test and closed after it; the token the helpers post with
	 * belongs to this login.
	 */
	private AppSession s;

	/**
	 * Runs before every test, so token() returns a valid token whenever the helpers post.
	 */
	@Before
	public void login() throws Exception {
		s = new AppSession().login();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void consoleTileOpensTheChannelListWhichPagesThroughTheChannels() throws Exception {
		// Sixteen channels, one more than the first page holds, so a second page is needed.
		for (int i = 1; i <= 16; i++) {
			addChannel(s, "c" + i + ".example.com");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The console tab is found by its label and tapped; settle lets the tab's content lay out
		// before its grid is used.
		tap(withText(main.findViewById(R.id.tab_view), "控制台"));
		AppSession.settle(200);
		((GridView) main.findViewById(R.id.gv_console_bottom)).performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CdnActivity.class.getName(), open.getComponent().getClassName());

		// The activity is started from the captured intent, so it runs as if the tile had launched
		// it.
		CdnActivity a = AppSession.start(CdnActivity.class, open);
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 15);
		// Rows come newest first: c16 heads the first page, and c1 arrives only with the second
		// page.
		assertEquals("c16.example.com", text(row(list, 0), R.id.tv_instance_name));
		assertEquals("运行中", text(row(list, 0), R.id.tv_status));
		assertEquals(View.GONE, a.findViewById(R.id.tv_no_channel).getVisibility());

		ScrollView scroller = find(a.fraChannel.getView(), ScrollView.class);
		scroller.scrollTo(0, scroller.getChildAt(0).getHeight()); // to the end of the list, then pull up: next page
		// The drag on the pull-to-refresh view loads the next page, which adds the remaining
		// channel.
		AppSession.drag(a.fraChannel.getView().findViewById(R.id.pullToRefreshView1), 600, 100);
		AppSession.waitFor(() -> count(list) == 16);
		assertEquals("c1.example.com", text(row(list, 15), R.id.tv_instance_name));
	}

	@Test
	public void statusFilterShowsOnlyTheChosenState() throws Exception {
		addChannel(s, "on.example.com");
		addChannel(s, "off.example.com");
		// ids returns oldest first, so index 1 is off.example.com; it is closed before the screen
		// opens.
		s.post("cdn/domainClose", "{\"token\":\"" + token() + "\",\"domain_ids\":[\"" + ids(s).get(1) + "\"]}");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 2);

		a.findViewById(R.id.rel_status).performClick();
		pick(3); // 停用
		AppSession.waitFor(() -> count(list) == 1);
		// The value 停用, rather than a row's 已停用, shows that this lookup finds the filter label.
		assertEquals("停用", text(a.getWindow().getDecorView(), R.id.tv_status));
		assertEquals("off.example.com", text(row(list, 0), R.id.tv_instance_name));
		assertEquals("已停用", text(row(list, 0), R.id.tv_status));

		a.findViewById(R.id.rel_status).performClick();
		pick(2); // 配置中: none
		// the list empties before the answer comes: wait for the answer's empty label
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_channel).getVisibility() == View.VISIBLE);
		// Zero rows rather than -1 shows that the adapter is set and empty.
		assertEquals(0, count(list));
	}

	@Test
	public void checkedChannelsAreStoppedStartedAndDeleted() throws Exception {
		addChannel(s, "c1.example.com");
		addChannel(s, "c2.example.com");
		addChannel(s, "c3.example.com");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 3);
		GridView oper = (GridView) a.findViewById(R.id.gv_node_oper);

		// btn_edit enters edit mode, where rows can be checked and the operation grid acts on the
		// checked ones.
		a.findViewById(R.id.btn_edit).performClick();
		row(list, 0).findViewById(R.id.rel_instance).performClick(); // c3 by a tap on the row
		row(list, 2).findViewById(R.id.check_select).performClick(); // c1 by its box
		oper.performItemClick(null, 1, 1); // 关闭
		confirm();
		AppSession.waitFor(() -> "停用成功".equals(ShadowToast.getTextOfLatestToast()));
		// Waiting for three rows first keeps the status check off a list that is still reloading.
		AppSession.waitFor(() -> count(list) == 3 && "已停用".equals(text(row(list, 0), R.id.tv_status)));
		assertEquals("运行中", text(row(list, 1), R.id.tv_status));
		assertEquals("已停用", text(row(list, 2), R.id.tv_status));
		// After a successful operation, edit mode closes and the operation bar is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.rel_node_oper).getVisibility());

		a.findViewById(R.id.btn_edit).performClick();
		row(list, 0).findViewById(R.id.rel_instance).performClick();
		oper.performItemClick(null, 0, 0); // 开启
		confirm();
		AppSession.waitFor(() -> "启动成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> count(list) == 3 && "运行中".equals(text(row(list, 0), R.id.tv_status)));

		a.findViewById(R.id.btn_edit).performClick();
		// rel_all checks every row; unchecking c2 below leaves c1 and c3 to delete.
		a.findViewById(R.id.rel_all).performClick();
		row(list, 1).findViewById(R.id.check_select).performClick(); // all but c2
		oper.performItemClick(null, 2, 2); // 删除
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> count(list) == 1);
		assertEquals("c2.example.com", text(row(list, 0), R.id.tv_instance_name));
	}

	@Test
	public void aChannelAddedFromTheTitleButtonIsListedOnce() throws Exception {
		addChannel(s, "old.example.com");
		// The controller is kept so the screen can be paused and resumed around the add screen.
		ActivityController<CdnActivity> c = Robolectric.buildActivity(CdnActivity.class).setup();
		CdnActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 1);

		a.findViewById(R.id.title_channel_btn).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CdnChannelAddActivity.class.getName(), open.getComponent().getClassName());
		// Pausing the list before the add screen starts follows the lifecycle a device would run.
		c.pause();
		CdnChannelAddActivity add = AppSession.start(CdnChannelAddActivity.class, open);
		((EditText) add.findViewById(R.id.ed_channel)).setText("new.example.com");
		// Entering a name triggers a check that ends in the ICP error label; waiting for the label
		// ensures that check has run before the form is saved.
		AppSession.waitFor(() -> text(add.getWindow().getDecorView(), R.id.tv_channel_error).startsWith("*ICP备"));
		CdnChannelAddActivityTest.type((ListView) add.findViewById(R.id.lv_ip), 0, "192.0.2.7", "");
		add.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(add::isFinishing);

		// back on the list: the result, then the screen resumes
		shadowOf(a).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		c.resume();
		AppSession.waitFor(() -> count(list) >= 2);
		// Waiting 500 ms after two rows appear gives any second reload time to show; exactly two
		// rows means the new channel is listed once.
		AppSession.settle(500);
		assertEquals(2, count(list));
		assertEquals("new.example.com", text(row(list, 0), R.id.tv_instance_name));
		assertEquals("old.example.com", text(row(list, 1), R.id.tv_instance_name));
	}

	@Test
	public void aFailedOperationIsShownAndEditModeStays() throws Exception {
		addChannel(s, "gone.example.com");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 1);
		a.findViewById(R.id.btn_edit).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 2, 2);
		// With nothing checked, the delete item opens no confirmation, so the latest dialog is
		// still the same object as before.
		assertTrue("no confirmation without a checked channel", ShadowDialog.getLatestDialog() == before);

		// another client deletes it meanwhile
		s.post("cdn/domainDelete", "{\"token\":\"" + token() + "\",\"domain_ids\":[\"" + ids(s).get(0) + "\"]}");
		row(list, 0).findViewById(R.id.rel_instance).performClick();
		((GridView) a.findViewById(R.id.gv_node_oper)).performItemClick(null, 0, 0);
		confirm();
		// The server's message for the missing channel is shown as a toast.
		AppSession.waitFor(() -> "请选择频道".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_node_oper).getVisibility());
	}

	@Test
	public void aSubAccountSeesOnlyTheTabsItsRightsAllow() throws Exception {
		addChannel(s, "main.example.com");
		// The sub-account's only role is the channel list API, and its name is the main username
		// prefixed with cdn-.
		s.post("profile/subaccountAdd", "{\"token\":\"" + token() + "\",\"username\":\"cdn-" + s.username
				+ "\",\"password\":\"Sub0rdinate!\",\"roles\":[\"API/cdn/domainList\"]}");
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the stored user and token rows logs the main account out locally, so the login
		// screen can sign in as the sub-account.
		new DalUserInfo(app).deleteWhere("1=1");
		new DalTokenInfo(app).deleteWhere("1=1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_username)).setText("cdn-" + s.username);
		((EditText) login.findViewById(R.id.ed_pwd)).setText("Sub0rdinate!");
		login.findViewById(R.id.btn_login).performClick();
		// Login is done once the profile marks a sub-account (subFlag 1) and exactly one stored
		// right exists, the single role granted above.
		AppSession.waitFor(() -> DalUtil.getProfile(app).subFlag == 1 && new DalUserAuth(app).where("1=1").size() == 1);

		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 1); // the main account's channel
		assertEquals("main.example.com", text(row(list, 0), R.id.tv_instance_name));
		tap(withText(a.findViewById(R.id.sliding_tabs), "带宽信息"));
		AppSession.settle(100);
		// This account has no right for the band tab, so the tab's fragment shows the no-rights
		// label.
		assertEquals(View.VISIBLE, a.fraBand.getView().findViewById(R.id.tv_no_auth).getVisibility());

		a.titleBandBtn.performClick();
		CdnSearchActivity search = AppSession.start(CdnSearchActivity.class, shadowOf(a).getNextStartedActivity());
		// The search screen hides the user field for a sub-account.
		assertEquals(View.GONE, search.findViewById(R.id.rel_user).getVisibility());
	}

	@Test
	public void theTrafficScreenOpensFromTheStatisticsTitle() throws Exception {
		records();
		CdnTrafficActivity t = statisticsScreen(0, CdnTrafficActivity.class);
		ListView http = (ListView) t.findViewById(R.id.report_http_list);
		ListView hit = (ListView) t.findViewById(R.id.report_hit_list);
		// Only the hit list is waited on; the assertions on the other list and the chart assume
		// the same load has filled them.
		AppSession.waitFor(() -> count(hit) == 3);
		assertEquals("HTTP", text(row(http, 0), R.id.tv_code));
		assertEquals("Miss", text(row(hit, 2), R.id.tv_code));
		PieEntry hits = ((PieChart) t.findViewById(R.id.chart_traffic)).getData().getDataSet().getEntryForIndex(0);
		assertEquals("Hit", hits.getLabel());
		// The Hit slice is 40000: 30000 hit bytes in 广东 plus 10000 in 北京.
		assertEquals(40000f, hits.getY(), 0f);
	}

	@Test
	public void theIspScreenOpensFromTheStatisticsTitle() throws Exception {
		records();
		CdnIspActivity t = statisticsScreen(1, CdnIspActivity.class);
		ListView isp = (ListView) t.findViewById(R.id.report_list);
		// Three rows with the ISP heading first; row 1 is 电信, which carries 40000 of the 50000
		// bytes.
		AppSession.waitFor(() -> count(isp) == 3);
		assertEquals("ISP", text(row(isp, 0), R.id.tv_code));
		assertEquals("电信", text(row(isp, 1), R.id.tv_code));
		// Two slices, one for each ISP in the records.
		assertEquals(2, ((PieChart) t.findViewById(R.id.chart_isp)).getData().getDataSet().getEntryCount());
	}

	@Test
	public void theAreaScreenOpensFromTheStatisticsTitle() throws Exception {
		records();
		CdnAreaActivity t = statisticsScreen(2, CdnAreaActivity.class);
		ListView country = (ListView) t.findViewById(R.id.report_country_list);
		// Two rows: the heading, and the one country, 中国, that every record names.
		AppSession.waitFor(() -> count(country) == 2);
		assertEquals("国家跟地区", text(row(country, 0), R.id.tv_code));
		assertEquals("省份", text(row((ListView) t.findViewById(R.id.report_province_list), 0), R.id.tv_code));
		HorizontalBarChart chart = (HorizontalBarChart) t.findViewById(R.id.area_chart);
		IBarDataSet bar = chart.getData().getDataSets().get(0);
		assertEquals("广东", bar.getLabel());
		// 80 is 广东's share in percent: 40000 of the 50000 bytes.
		assertEquals(80f, bar.getEntryForIndex(0).getY(), 0f);
		// each bar (and so its legend entry) in its own colour
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		// The first colour of each data set is collected; as many distinct colours as data sets
		// means none repeats.
		for (IBarDataSet set : chart.getData().getDataSets()) {
			colours.add(set.getColor(0));
		}
		assertEquals(chart.getData().getDataSetCount(), colours.size());
	}

	@Test
	public void theIspScreenShowsAZeroShareWhenNothingWasServed() throws Exception {
		addChannel(s, "www.stat.example");
		// One record of zero bytes, so the ISP total is 0.
		accessLog(s, access(ids(s).get(0), System.currentTimeMillis() / 1000, 0, "hit", "电信", "广东"));
		CdnIspActivity t = statisticsScreen(1, CdnIspActivity.class);
		ListView isp = (ListView) t.findViewById(R.id.report_list);
		AppSession.waitFor(() -> count(isp) == 2);
		// Row 1 is 电信; with nothing served, its share reads 0.00%.
		assertEquals("0.00%", text(row(isp, 1), R.id.tv_percent));
	}

	// ---- helpers

	/** A channel with three access records: 30000 bytes hit and 10000 missed in 广东 by 电信, 10000 hit in 北京 by 联通. */
	private void records() throws Exception {
		addChannel(s, "www.stat.example");
		String id = ids(s).get(0);
		// Record times are in seconds, so the milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		accessLog(s, access(id, now, 30000, "hit", "电信", "广东"), access(id, now, 10000, "miss", "电信", "广东"),
				access(id, now, 10000, "hit", "联通", "北京"));
	}

	/** Picks the section in the statistics tab's title menu, taps 统计 beside 筛选 and starts the screen it opens. */
	static <T extends android.app.Activity> T statisticsScreen(int section, Class<T> screen) throws Exception {
		// A fresh console screen is built on each call, and the caller gets back only the
		// statistics screen.
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		tap(withText(a.findViewById(R.id.sliding_tabs), "统计分析"));
		// The statistics title opens a dialog whose rows pick the section: the tests use 0 for
		// traffic, 1 for ISP and 2 for area.
		a.titleStatisticsRel.performClick();
		pick(section);
		View btn = withText(a.topView, "统计");
		// The 统计 button must be shown and must end left of the band button, which must also be
		// shown, so the two do not overlap.
		assertTrue(btn.isShown() && btn.getRight() <= a.titleBandBtn.getLeft() && a.titleBandBtn.isShown());
		tap(btn);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return AppSession.start(screen, open);
	}

	/** Ids of the account's channels, oldest first. */
	static List<String> ids(AppSession s) throws Exception {
		// The token must belong to the current login; the reply is read as raw text.
		String r = s.post("cdn/domainList", "{\"token\":\"" + token() + "\"}");
		List<String> out = new ArrayList<String>();
		// Matches each object whose first key is id followed by a comma, and captures its digits.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"id\":(\\d+),").matcher(r);
		while (m.find()) {
			// Inserting at the front reverses the server's order, which gives oldest first.
			out.add(0, m.group(1));
		}
		return out;
	}

	/** The first TextView under root showing text. */
	static View withText(View root, String text) {
		// Searches depth-first, the root itself and then each child in order; the text must match
		// exactly, and null means no match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Taps v, or the nearest parent of it that takes taps. */
	static void tap(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Idling the main looper runs whatever the click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String token() {
		// Reads the stored token, so it is valid only after login.
		return DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	/** Adds a running channel with an IP origin, as another client would. */
	static void addChannel(AppSession s, String name) throws Exception {
		// Posts the channel with two origin IPs and their ports; a reply without code 1 fails the
		// test with the reply as its message.
		String r = s.post("cdn/domainAdd", "{\"token\":\"" + token() + "\",\"name\":\"" + name
				+ "\",\"type\":\"cloud\",\"origintype\":\"ip\",\"ip\":{\"10.0.0.1\":80,\"10.0.0.2\":8080}}");
		assertTrue(r, r.contains("\"code\":1"));
	}

	/** One access record of a channel (HTTP 200, from 中国), as its edge nodes report it. */
	static String access(String channel, long time, long bytes, String cache, String isp, String province) {
		// The channel id goes in unquoted, as a JSON number, and the time in seconds; code is
		// always 200 and country is always 中国.
		return "{\"domain_id\":" + channel + ",\"time\":" + time + ",\"bytes\":" + bytes + ",\"code\":200,\"cache\":\"" + cache
				+ "\",\"isp\":\"" + isp + "\",\"country\":\"中国\",\"province\":\"" + province + "\"}";
	}

	/** Hands the records to the server, as the edge nodes would. */
	static void accessLog(AppSession s, String... records) throws Exception {
		// The log post carries no token, unlike the other posts.
		String r = s.post("cdn/accessLog", "{\"logs\":[" + String.join(",", records) + "]}");
		assertTrue(r, r.contains("\"code\":1"));
	}

	static int count(ListView list) {
		// Returns -1 before any adapter is set, so a wait for zero rows cannot pass before the
		// list is built.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The row view of position i, laid out. */
	static View row(ListView list, int i) {
		// Idles first so pending adapter updates are laid out; getChildAt counts from the first
		// visible row, so i is a position only while the list is scrolled to the top.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the row at position in the list of the dialog now showing. */
	static void pick(int position) {
		// Takes the first ListView found in the latest dialog's window; the item click passes null
		// as the view and the position as the id.
		ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertNotNull(l);
		l.performItemClick(null, position, position);
		// Idling lets the pick's follow-up work, such as a reload, start before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the confirm button of the dialog now showing. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.confirm).performClick();
		// The dialog must close on confirm; one that stays open fails here.
		assertFalse(d.isShowing());
	}

	static <T extends View> T find(View root, Class<T> type) {
		// Returns the root when it matches, otherwise the first match found depth-first, otherwise
		// null.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
