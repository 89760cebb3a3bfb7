/*
 * Robolectric tests that drive the schedule list screen and its add/edit form through a logged-in
 * AppSession, seeding schedules with the session's post calls and reading the stored result back
 * the same way. Each test gets a fresh login before it runs and a closed session after it. Child
 * screens are launched through open, which takes the intent the parent fired, checks its target,
 * starts the child and remembers that intent. giveBack then hands the child's result code and
 * intent to the parent under that same intent, so each giveBack needs an earlier open of the same
 * child.
 */
package com.evrero.cdn.view.console.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.common.EditActivity;

/** Schedules: the list with its type filter, multi-select delete, create and edit. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
	/**
	 * Session that sends every request in a test; it is created anew by login and closed by close.
	 */
	private AppSession s;
	/**
	 * Token read from the application after login; it is spliced into each JSON body the helpers
	 * post.
	 */
	private String token;
	/** child screen -> the intent that started it */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Before
	public void login() throws Exception {
		// Login runs before the token is read, so the token fetched next is the one every post in
		// the test sends.
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void schedulesShowTheirTypeAndTheTypeFilterNarrowsThem() throws Exception {
		// Seeded daily first, then once, yet the assertions below expect once in row 0 and daily
		// in row 1.
		addSchedule("daily", "\"type\":\"1\",\"cycle\":\"day\"");
		addSchedule("once", "\"type\":\"0\"");
		Activity a = AppSession.start(ScheduleActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.schedule_list);
		// Waits until both seeded rows are in the adapter before any cell is read.
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		// The row title wraps the schedule's own name in parentheses after a generated prefix,
		// e.g. sch-<word>(once).
		assertTrue(cell(list, 0, R.id.tv_schedule_name).matches("sch-\\w+\\(once\\)"));
		// Type "0" is labelled 执行一次 and type "1" is labelled 重复执行.
		assertEquals("执行一次", cell(list, 0, R.id.tv_notice));
		assertTrue(cell(list, 1, R.id.tv_schedule_name).endsWith("(daily)"));
		assertEquals("重复执行", cell(list, 1, R.id.tv_notice));

		// rel_status opens the type dialog; picking position 1 leaves only the type "1" schedule
		// and copies its label into tv_status.
		a.findViewById(R.id.rel_status).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		types.performItemClick(null, 1, 1); // 重复执行
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("重复执行", text(a, R.id.tv_status));
		assertTrue(cell(list, 0, R.id.tv_schedule_name).endsWith("(daily)"));
	}

	@Test
	public void tickedSchedulesAreDeleted() throws Exception {
		addSchedule("a", "\"type\":\"0\"");
		addSchedule("b", "\"type\":\"0\"");
		Activity a = AppSession.start(ScheduleActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.schedule_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		// btn_edit switches the list into tick mode, so a row click ticks the schedule instead of
		// opening the action sheet; gv_oper item 0 then asks for delete confirmation.
		a.findViewById(R.id.btn_edit).performClick();
		// row builds a throwaway view, so the tick has to be kept outside the view for the delete
		// to find it.
		row(list, 0).findViewById(R.id.rel_schedule).performClick();
		((GridView) a.findViewById(R.id.gv_oper)).performItemClick(null, 0, 0);
		assertEquals("确认将选中定时器删除？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Both the toast and the reload are awaited; the toast alone can come before the list
		// shrinks.
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_schedule_name).endsWith("(a)"));
		// Once the delete is done, the operation bar is hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.rel_oper).getVisibility());
	}

	@Test
	public void aTickStaysWhenItsRowViewIsReusedForAnotherSchedule() throws Exception {
		addSchedule("a", "\"type\":\"0\"");
		addSchedule("b", "\"type\":\"0\"");
		Activity a = AppSession.start(ScheduleActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.schedule_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		a.findViewById(R.id.btn_edit).performClick();
		// Row 0 holds b, as the previous test shows: deleting row 0 there leaves a.
		View first = row(list, 0);
		first.findViewById(R.id.rel_schedule).performClick();
		// The ticked view is reused for a, yet the delete below must still remove b, so the tick
		// follows the schedule and not the view.
		list.getAdapter().getView(1, first, list); // scrolling: the row's view now shows a
		((GridView) a.findViewById(R.id.gv_oper)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_schedule_name).endsWith("(a)"));
	}

	@Test
	public void weeklyScheduleIsCreatedFromTheForm() throws Exception {
		Activity a = AppSession.start(ScheduleActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.schedule_list);
		// With nothing seeded, the empty-state view is the signal that loading has finished.
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_schedule).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.title_right_btn).performClick();
		Activity form = open(a, ScheduleAddOrEditActivity.class);
		// The task row stays hidden while creating; when editing it is shown.
		assertEquals(View.GONE, form.findViewById(R.id.rel_task).getVisibility());
		editName(form, "nightly");
		chip(form, R.id.gv_cycle, 1); // 每周
		// The weekday grid appears only after the weekly cycle is chosen.
		assertEquals(View.VISIBLE, form.findViewById(R.id.liner_week).getVisibility());
		chip(form, R.id.gv_week, 0); // 周一
		// Weekday positions are saved one higher: positions 0 and 2 are stored as "1" and "3".
		chip(form, R.id.gv_week, 2); // 周三
		form.findViewById(R.id.rel_time).performClick();
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
		picker.setHour(3);
		picker.setMinute(30);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// The time is shown without zero padding: 3 and 30 display as "3 : 30", and 8 and 5
		// display as "8 : 5".
		assertEquals("3 : 30", text(form, R.id.tv_time));
		// Notice chip 1 is saved as ["fail"].
		chip(form, R.id.gv_notice, 1); // 失败
		form.findViewById(R.id.title_right_btn).performClick();
		// A successful create finishes the form, while an update keeps it open.
		AppSession.waitFor(() -> form.isFinishing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

		// The list reloads only after the form's result is delivered back to it.
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(cell(list, 0, R.id.tv_schedule_name).endsWith("(nightly)"));
		assertEquals("重复执行", cell(list, 0, R.id.tv_notice));
		JsonObject saved = firstSchedule();
		assertEquals("week", saved.get("cycle").getAsString());
		assertEquals("[\"1\",\"3\"]", saved.get("execute_day").toString());
		// Hour and minute are joined here so that one assertion checks both stored numbers.
		assertEquals("3:30", saved.get("execute_hour").getAsString() + ":" + saved.get("execute_minute").getAsString());
		assertEquals("[\"fail\"]", saved.get("notice_type").toString());
	}

	@Test
	public void runOnceScheduleIsEditedFromTheActionSheet() throws Exception {
		// An explicit time stops addSchedule from adding its default of 1:00.
		addSchedule("once", "\"type\":\"0\",\"execute_hour\":8,\"execute_minute\":5");
		Activity a = AppSession.start(ScheduleActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.schedule_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		// Outside tick mode, a row click opens an action sheet whose item 0 is edit.
		row(list, 0).findViewById(R.id.rel_schedule).performClick();
		ListView sheet = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		sheet.performItemClick(null, 0, 0); // 编辑
		Activity form = open(a, ScheduleAddOrEditActivity.class);
		assertEquals("编辑定时器", text(form, R.id.title_content));
		assertEquals("once", text(form, R.id.tv_name));
		assertEquals("8 : 5", text(form, R.id.tv_time));
		// The cycle section is hidden for a run-once schedule.
		assertEquals(View.GONE, form.findViewById(R.id.liner_cycle).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.rel_task).getVisibility());
		editName(form, "once-renamed");
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// After an update the form stays open; the left title button closes it and hands back the
		// result.
		assertFalse(form.isFinishing());

		form.findViewById(R.id.title_left_btn).performClick();
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && cell(list, 0, R.id.tv_schedule_name).endsWith("(once-renamed)"));
		assertEquals("执行一次", cell(list, 0, R.id.tv_notice));
	}

	@Test
	public void weeklyOrMonthlyScheduleWithoutADayIsRefused() throws Exception {
		// An empty intent opens the form in create mode.
		Activity form = AppSession.start(ScheduleAddOrEditActivity.class, new Intent());
		chip(form, R.id.gv_cycle, 2); // 每月
		assertEquals(View.VISIBLE, form.findViewById(R.id.liner_month).getVisibility());
		form.findViewById(R.id.title_right_btn).performClick();
		// Validation happens before any request, so the toast can be read without waiting.
		assertEquals("执行日期不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any stray request or finish time to happen, so the checks below can show that none
		// did.
		AppSession.settle(300);
		assertFalse(form.isFinishing());
		// A list reply with code -1 is taken as proof that no schedule was stored.
		assertTrue(s.post("instance/scheduleList", "{\"token\":\"" + token + "\"}").contains("\"code\":-1"));
	}

	// ---- helpers

	private void addSchedule(String name, String fields) throws Exception {
		// Adds a default time of 1:00 unless fields already has one; for example "type":"0" gets
		// ,"execute_hour":1,"execute_minute":0 appended.
		String time = fields.contains("execute_hour") ? "" : ",\"execute_hour\":1,\"execute_minute\":0";
		// fields is spliced in as raw JSON members, without braces and without a trailing comma.
		s.post("instance/scheduleAdd", "{\"token\":\"" + token + "\",\"name\":\"" + name + "\"," + fields + time + "}");
	}

	private JsonObject firstSchedule() throws Exception {
		// get(0) throws on an empty list, so call this only after a schedule exists.
		return JsonParser.parseString(s.post("instance/scheduleList", "{\"token\":\"" + token + "\"}")).getAsJsonObject()
				.getAsJsonArray("data").get(0).getAsJsonObject();
	}

	private void editName(Activity form, String name) {
		// Opens the shared text editor, fills it in, confirms it and passes its result back; the
		// name shows on the form only after giveBack.
		form.findViewById(R.id.rel_name).performClick();
		Activity edit = open(form, EditActivity.class);
		((EditText) edit.findViewById(R.id.ed_edit)).setText(name);
		edit.findViewById(R.id.title_right_btn).performClick();
		giveBack(form, edit);
		assertEquals(name, text(form, R.id.tv_name));
	}

	/**
	 * The grid position is passed again as the item id.
	 */
	private static void chip(Activity form, int grid, int position) {
		((GridView) form.findViewById(grid)).performItemClick(null, position, position);
	}

	/** Starts the screen that from asked for, as the system would. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next queued start from the parent's shadow, so each start can be opened only
		// once.
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		T child = AppSession.start(cls, request);
		// The original intent is kept so that giveBack can return the result against the request
		// that started this child.
		requests.put(child, request);
		return child;
	}

	/** Hands the finished child's result back to the screen that started it. */
	private void giveBack(Activity to, Activity child) {
		// requests.get gives null for a child not started through open.
		shadowOf(to).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// With a null convertView, the adapter builds a fresh view that reflects its current
		// state.
		return list.getAdapter().getView(i, null, list);
	}

	private static String cell(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
