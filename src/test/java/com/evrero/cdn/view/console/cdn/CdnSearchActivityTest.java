/*
 * Exercises the statistics search screen through each picker it opens, and checks the result
 * intent it finishes with. Each row of CdnSearchActivity starts a picker activity. open() starts
 * the recorded intent and remembers it, and back() confirms the picker and returns its code and
 * intent to the search screen, so the two must be called in pairs. The pickers answer with codes
 * 10 for the account, 11 for the service type, 12 for the channel and 13 for the time. On its
 * right title button, the search screen finishes with code 1 and the choices as string extras.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.addChannel;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.find;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** The statistics search: accounts, service types, channels and the time range, each from its picker. */
@RunWith(RobolectricTestRunner.class)
public class CdnSearchActivityTest {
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
	public void theSearchCarriesTheAccountTypeChannelAndRangePicked() throws Exception {
		addChannel(s, "www.web.example");
		s.post("cdn/domainAdd", "{\"token\":\"" + token() + "\",\"name\":\"dl.web.example\",\"type\":\"download\",\"origintype\":\"ip\",\"ip\":{\"10.0.0.9\":80}}");
		CdnSearchActivity search = Robolectric.buildActivity(CdnSearchActivity.class).setup().get();
		// uid is the logged-in profile's id, which the result must carry as the "users" extra.
		int uid = DalUtil.getProfile(search).id;

		Activity accounts = open(search, R.id.rel_user, CdnSelectAccountActivity.class);
		ListView users = (ListView) accounts.findViewById(R.id.user_list);
		AppSession.waitFor(() -> count(users) == 1);
		assertEquals(s.username, text(row(users, 0), R.id.tv_instance_name));
		row(users, 0).findViewById(R.id.rel_instance).performClick();
		back(search, accounts, 10);
		assertEquals(s.username, text(search.getWindow().getDecorView(), R.id.tv_user));

		Activity types = open(search, R.id.rel_type, CdnSelectServiceTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.type_list);
		// Two types are listed because the account now has a web channel and a download channel.
		AppSession.waitFor(() -> count(typeList) == 2);
		row(typeList, 1).findViewById(R.id.rel_instance).performClick(); // 下载加速
		back(search, types, 11);
		assertEquals("下载加速", text(search.getWindow().getDecorView(), R.id.tv_type));

		Activity channels = open(search, R.id.rel_channel, CdnSelectChannelActivity.class);
		ListView channelList = (ListView) channels.findViewById(R.id.channel_list);
		// After "下载加速" is picked, the channel picker lists only the download channel.
		AppSession.waitFor(() -> count(channelList) == 1);
		assertEquals("dl.web.example", text(row(channelList, 0), R.id.tv_instance_name));
		row(channelList, 0).findViewById(R.id.rel_instance).performClick();
		back(search, channels, 12);

		Activity time = open(search, R.id.rel_time, CdnSelectTimeActivity.class);
		((ListView) time.findViewById(R.id.time_list)).performItemClick(null, 5, 5); // 自定义
		date(2024, 3, 5);
		date(2024, 3, 9);
		back(search, time, 13);
		// The range is shown as the start and end dates joined by "~".
		assertEquals("2024-03-05~2024-03-09", text(search.getWindow().getDecorView(), R.id.tv_time));

		search.findViewById(R.id.title_right_btn).performClick();
		assertEquals(1, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(String.valueOf(uid), result.getStringExtra("users"));
		assertEquals("download", result.getStringExtra("types"));
		assertEquals(String.valueOf(CdnChannelInfoActivityTest.channels(s).get(0).getId()), result.getStringExtra("channels"));
		assertEquals("custom", result.getStringExtra("view_type"));
		assertEquals("2024-03-05", result.getStringExtra("time_start"));
		assertEquals("2024-03-09", result.getStringExtra("time_end"));
	}

	@Test
	public void anEndNotAfterTheStartIsRefused() throws Exception {
		CdnSelectTimeActivity time = Robolectric.buildActivity(CdnSelectTimeActivity.class).setup().get();
		((ListView) time.findViewById(R.id.time_list)).performItemClick(null, 5, 5);
		date(2024, 3, 9);
		// An end equal to the start is refused as well, so the end must be strictly later.
		date(2024, 3, 9);
		assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(time.isFinishing());
		date(2024, 3, 10);
		// A valid end finishes the picker by itself, with no press of the title button.
		assertTrue(time.isFinishing());
		assertEquals("2024-03-10", shadowOf(time).getResultIntent().getStringExtra("time_end"));
	}

	@Test
	public void anotherTypeClearsTheChosenChannelsAndNoTimeMeansToday() throws Exception {
		addChannel(s, "www.web.example");
		CdnSearchActivity search = Robolectric.buildActivity(CdnSearchActivity.class).setup().get();
		pickChannel(search, 0);
		assertEquals("www.web.example", text(search.getWindow().getDecorView(), R.id.tv_channel));
		Activity types = open(search, R.id.rel_type, CdnSelectServiceTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.type_list);
		// With only a web channel, the type list has one row, which the result reports as "cloud".
		AppSession.waitFor(() -> count(typeList) == 1);
		row(typeList, 0).findViewById(R.id.rel_instance).performClick();
		back(search, types, 11);
		// The channel chosen earlier is cleared once a type is picked, and the result then carries
		// an empty "channels" extra.
		assertEquals("", text(search.getWindow().getDecorView(), R.id.tv_channel));

		search.findViewById(R.id.title_right_btn).performClick();
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("", result.getStringExtra("channels"));
		assertEquals("cloud", result.getStringExtra("types"));
		// With no time picked, the result's view_type is "today".
		assertEquals("today", result.getStringExtra("view_type"));
	}

	@Test
	public void anOfflinePullKeepsTheChannelsAndEndsTheRefresh() throws Exception {
		addChannel(s, "www.web.example");
		CdnSearchActivity search = Robolectric.buildActivity(CdnSearchActivity.class).setup().get();
		Activity channels = open(search, R.id.rel_channel, CdnSelectChannelActivity.class);
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		AppSession.waitFor(() -> count(list) == 1);
		// Clearing the active network puts the picker offline before the pull.
		shadowOf((ConnectivityManager) channels.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View pull = channels.findViewById(R.id.pullToRefreshView1);
		AppSession.drag(pull, 100, 700);
		assertEquals(1, count(list));
		// The list still has its one row, and the header is back to its pull label, showing that
		// the refresh ended.
		assertEquals(channels.getString(R.string.pull_to_refresh_pull_label), text(pull, R.id.pull_to_refresh_text));
	}

	// ---- helpers

	/** Picks the range at position of the time list (0 当天, 1 昨天 ... 4 上月). */
	static void pickTime(CdnSearchActivity search, int position) throws Exception {
		Activity time = open(search, R.id.rel_time, CdnSelectTimeActivity.class);
		((ListView) time.findViewById(R.id.time_list)).performItemClick(null, position, position);
		back(search, time, 13);
	}

	/** Checks the channel at position of the channel picker and confirms. */
	static void pickChannel(CdnSearchActivity search, int position) throws Exception {
		Activity channels = open(search, R.id.rel_channel, CdnSelectChannelActivity.class);
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		// Waits until the list has more rows than position, so that row(list, position) exists.
		AppSession.waitFor(() -> count(list) > position);
		row(list, position).findViewById(R.id.rel_instance).performClick();
		back(search, channels, 12);
	}

	/** Taps the row, and starts the picker it opened. */
	static Activity open(CdnSearchActivity search, int rowId, Class<? extends Activity> picker) {
		search.findViewById(rowId).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(picker.getName(), open.getComponent().getClassName());
		Activity a = AppSession.start(picker, open);
		// Only the latest picker's intent is kept, per thread; the next open replaces it, so back
		// must follow its own open before another picker is opened.
		PICKER_INTENT.set(open);
		return a;
	}

	private static final ThreadLocal<Intent> PICKER_INTENT = new ThreadLocal<Intent>();

	/** Confirms the picker (its right title button unless it finished itself) and hands its result back. */
	static void back(CdnSearchActivity search, Activity picker, int code) {
		// The time picker can finish by itself after a range or a second date; the other pickers
		// need the title button.
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.title_right_btn).performClick();
		}
		assertTrue(picker.isFinishing());
		assertEquals(code, shadowOf(picker).getResultCode());
		// The intent passed must be the one the search screen started, because Robolectric matches
		// it to the pending request when it delivers the result.
		shadowOf(search).receiveResult(PICKER_INTENT.get(), code, shadowOf(picker).getResultIntent());
	}

	/** Sets the date dialog now showing and presses its confirm button. */
	static void date(int year, int month, int day) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// DatePicker months are zero-based, so month - 1 lets callers pass calendar months, for
		// example 3 for March.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		View ok = d.findViewById(R.id.confirm);
		ok.performClick();
	}
}
