/*
 * Robolectric tests for the task list of one schedule, the task form with its instance picker, and
 * the schedule's log screen. Before each test the session logs in, creates a daily schedule named
 * nightly and reads its id into sid, which each screen start and task request carries. Tasks are
 * seeded by addTask, each linked to a single instance. Child screens open and return as in a real
 * launch: open sends the intent through a Parcel so the child gets copies of the extras, while
 * requests keeps the original intent for giveBack to match the result.
 */
package com.evrero.cdn.view.console.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/** A schedule's tasks (list, delete, create and edit with the instance picker) and its log. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskActvityTest {
	private AppSession s;
	private String token;
	/**
	 * Id of the schedule created in login; the task screens and task requests are scoped to it.
	 */
	private int sid;
	/** child screen -> the intent that started it */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Before
	public void login() throws Exception {
		s = new AppSession().login();
		token = DalUtil.getToken(RuntimeEnvironment.getApplication());
		// This schedule's creation becomes the older entry in the log test.
		s.post("instance/scheduleAdd", "{\"token\":\"" + token + "\",\"name\":\"nightly\",\"type\":\"1\",\"cycle\":\"day\","
				+ "\"execute_hour\":2,\"execute_minute\":0}");
		// Passing an empty extra lists schedules; the fresh session holds only the schedule just
		// added, so entry 0 is it.
		sid = data("instance/scheduleList", "").get(0).getAsJsonObject().get("id").getAsInt();
	}

	@After
	public void close() {
		s.close();
	}

	@Test
	public void tasksShowTheirNameOrIdAndStatus() throws Exception {
		// addInstance returns the new instance's id, which addTask links to.
		int host = s.addInstance(1, "h1");
		addTask("bk", "backup", 1, host);
		// A task with an empty name is titled with a generated task-<word>; status 0 is labelled
		// 关闭 and status 1 is labelled 开启.
		addTask("", "stop", 0, host);
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.task_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		// The actual title is the failure message, so a mismatch shows what was rendered.
		assertTrue(cell(list, 0, R.id.tv_schedule_name), cell(list, 0, R.id.tv_schedule_name).matches("task-\\w+"));
		assertEquals("关闭", cell(list, 0, R.id.tv_notice));
		assertEquals("bk", cell(list, 1, R.id.tv_schedule_name));
		assertEquals("开启", cell(list, 1, R.id.tv_notice));
	}

	@Test
	public void tickedTasksAreDeleted() throws Exception {
		int host = s.addInstance(1, "h1");
		addTask("keep", "start", 1, host);
		addTask("drop", "stop", 1, host);
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.task_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);

		a.findViewById(R.id.btn_edit).performClick();
		// Row 0 is drop, the task added last, so keep is the one that remains.
		row(list, 0).findViewById(R.id.rel_schedule).performClick();
		((GridView) a.findViewById(R.id.gv_oper)).performItemClick(null, 0, 0);
		assertEquals("确认将选中定时任务删除？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertEquals("keep", cell(list, 0, R.id.tv_schedule_name));
	}

	@Test
	public void taskIsCreatedForTheInstancesTickedInThePicker() throws Exception {
		int h1 = s.addInstance(1, "h1");
		s.addInstance(1, "h2");
		int h3 = s.addInstance(2, "h3");
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.task_list);
		AppSession.waitFor(() -> a.findViewById(R.id.tv_no_task).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.title_right_btn).performClick();
		Activity form = open(a, ScheduleTaskAddOrEditActivity.class);
		editName(form, "backup-all");
		((GridView) form.findViewById(R.id.gv_type)).performItemClick(null, 0, 0); // 定时备份
		assertEquals(View.VISIBLE, form.findViewById(R.id.rel_old).getVisibility());
		assertEquals("删除旧备份", text(form, R.id.tv_old_label));
		// Turning the switch on is saved as delete_old "1".
		form.findViewById(R.id.switch_btn_old).performClick();

		form.findViewById(R.id.rel_source).performClick();
		Activity picker = open(form, ScheduleTaskInstanceActivity.class);
		ListView hosts = (ListView) picker.findViewById(R.id.instance_list);
		// Three instances under two first-argument values give five rows: two region headers and
		// three instance rows.
		AppSession.waitFor(() -> hosts.getAdapter().getCount() == 5);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			View r = row(hosts, i);
			TextView node = (TextView) r.findViewById(R.id.tv_node);
			// Header rows carry tv_node and instance rows do not; headers are recorded in brackets
			// so that they cannot match the instance names.
			shown.add(node != null ? "[" + node.getText() + "]" : ((TextView) r.findViewById(R.id.tv_instance_name)).getText().toString());
			// Ticks h1 and h3 and leaves h2 unticked.
			if (node == null && (shown.get(i).endsWith("(h1)") || shown.get(i).endsWith("(h3)"))) {
				r.findViewById(R.id.check_select).performClick();
			}
		}
		assertTrue(shown.toString(), shown.contains("[华东-上海]") && shown.contains("[华北-北京]"));
		// h3, the only instance added with 2, sits right after the 华北-北京 header.
		assertEquals(shown.indexOf("[华北-北京]") + 1, indexEndingWith(shown, "(h3)"));
		picker.findViewById(R.id.title_right_btn).performClick();
		// The picker confirms with result code 10, the code the form reads back.
		assertEquals(10, shadowOf(picker).getResultCode());
		giveBack(form, picker);
		// The source row shows the ticked count followed by 台.
		assertEquals("2台", text(form, R.id.tv_source));

		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> form.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("backup-all", cell(list, 0, R.id.tv_schedule_name));
		JsonObject task = data("instance/scheduleTaskList", ",\"sid\":" + sid).get(0).getAsJsonObject();
		assertEquals("backup", task.get("type").getAsString());
		assertEquals("1", task.getAsJsonObject("params").get("delete_old").getAsString());
		// The chosen instances are stored as an object keyed by instance id.
		JsonObject chosen = task.getAsJsonObject("resources").getAsJsonObject("instance");
		assertEquals(2, chosen.size());
		assertTrue(chosen.has(String.valueOf(h1)) && chosen.has(String.valueOf(h3)));
	}

	@Test
	public void editShowsTheSavedChoicesAndKeepsTheFormOpen() throws Exception {
		int h1 = s.addInstance(1, "h1");
		s.addInstance(1, "h2");
		// The seeded task has delete_old set to 1, so the form opens with that switch on.
		addTask("snap", "snapshot", 1, h1);
		Activity a = start();
		ListView list = (ListView) a.findViewById(R.id.task_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1);

		row(list, 0).findViewById(R.id.rel_schedule).performClick();
		Activity form = open(a, ScheduleTaskAddOrEditActivity.class);
		assertEquals("编辑任务", text(form, R.id.title_content));
		assertEquals("1台", text(form, R.id.tv_source));
		assertEquals("删除旧快照", text(form, R.id.tv_old_label));
		assertTrue(((CompoundButton) form.findViewById(R.id.switch_btn_old)).isChecked());

		form.findViewById(R.id.rel_source).performClick();
		Activity picker = open(form, ScheduleTaskInstanceActivity.class);
		ListView hosts = (ListView) picker.findViewById(R.id.instance_list);
		// One header and two instances; the loop starts at 1 because row 0 is the header.
		AppSession.waitFor(() -> hosts.getAdapter().getCount() == 3);
		for (int i = 1; i < 3; i++) {
			View r = row(hosts, i);
			String name = ((TextView) r.findViewById(R.id.tv_instance_name)).getText().toString();
			// Only the saved instance h1 comes in pre-ticked; h2 is then ticked, which makes the
			// count 2.
			assertEquals(name, name.endsWith("(h1)"), ((CheckBox) r.findViewById(R.id.check_select)).isChecked());
			if (!name.endsWith("(h1)")) {
				r.findViewById(R.id.check_select).performClick();
			}
		}
		picker.findViewById(R.id.title_right_btn).performClick();
		giveBack(form, picker);
		assertEquals("2台", text(form, R.id.tv_source));
		// Turning the status switch off is what the list later shows as 关闭.
		form.findViewById(R.id.switch_btn_status).performClick(); // off
		form.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		form.findViewById(R.id.title_left_btn).performClick();
		giveBack(a, form);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 1 && "关闭".equals(cell(list, 0, R.id.tv_notice)));
		assertEquals(2, data("instance/scheduleTaskList", ",\"sid\":" + sid).get(0).getAsJsonObject()
				.getAsJsonObject("resources").getAsJsonObject("instance").size());
	}

	@Test
	public void taskNeedsATypeAndAnInstance() throws Exception {
		// Passing sid without a task opens the form in create mode for this schedule.
		Activity form = AppSession.start(ScheduleTaskAddOrEditActivity.class, new Intent().putExtra("sid", sid));
		form.findViewById(R.id.title_right_btn).performClick();
		// The type is checked before the instance, so each missing field gets its own toast.
		assertEquals("类型不能为空", ShadowToast.getTextOfLatestToast());
		((GridView) form.findViewById(R.id.gv_type)).performItemClick(null, 2, 2); // 定时开机
		assertEquals(View.GONE, form.findViewById(R.id.rel_old).getVisibility());
		form.findViewById(R.id.title_right_btn).performClick();
		assertEquals("关联资源不能为空", ShadowToast.getTextOfLatestToast());
		AppSession.settle(300);
		assertFalse(form.isFinishing());
		// A task-list reply with code -1 is taken to mean that nothing was saved.
		assertTrue(s.post("instance/scheduleTaskList", "{\"token\":\"" + token + "\",\"sid\":" + sid + "}").contains("\"code\":-1"));
	}

	@Test
	public void logListsTheScheduleEventsNumbered() throws Exception {
		int host = s.addInstance(1, "h1");
		addTask("bk", "backup", 1, host);
		Activity log = AppSession.start(ScheduleLogActivity.class, new Intent().putExtra("sid", sid));
		ListView list = (ListView) log.findViewById(R.id.history_list);
		AppSession.waitFor(() -> list.getAdapter().getCount() == 2);
		// Entries are numbered from 01 with two digits, newest first, so the task addition comes
		// before the schedule's creation.
		assertEquals("01", cell(list, 0, R.id.tv_count));
		assertEquals("添加任务 bk（backup）", cell(list, 0, R.id.tv_content));
		assertEquals("02", cell(list, 1, R.id.tv_count));
		assertEquals("创建定时器 nightly", cell(list, 1, R.id.tv_content));
		// The time must be formatted as year-month-day hour:minute:second.
		assertTrue(cell(list, 1, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	// ---- helpers

	private Activity start() {
		// Opens the task list for the schedule made in login.
		return AppSession.start(ScheduleTaskActvity.class, new Intent().putExtra("sid", sid));
	}

	private JsonArray data(String api, String more) throws Exception {
		// more is appended right after the token, so it must be empty or start with a comma; for
		// example, ,"sid":5 gives {"token":"…","sid":5}.
		return JsonParser.parseString(s.post(api, "{\"token\":\"" + token + "\"" + more + "}")).getAsJsonObject().getAsJsonArray("data");
	}

	private void addTask(String name, String type, int status, int host) throws Exception {
		// Posts a task for sid that links one instance through resources and sets delete_old to 1
		// through params.
		s.post("instance/scheduleTaskAdd", "{\"token\":\"" + token + "\",\"sid\":" + sid + ",\"name\":\"" + name + "\",\"type\":\""
				+ type + "\",\"status\":" + status + ",\"resources\":\"instance#" + host + ":i-x\",\"params\":\"delete_old,1\"}");
	}

	private static int indexEndingWith(List<String> shown, String end) {
		// This is a linear search for the first entry ending with end.
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).endsWith(end)) {
				return i;
			}
		}
		// Returns -1 when there is no match; the check at its caller then fails even if the header
		// is also missing, because -1 + 1 is 0.
		return -1;
	}

	private void editName(Activity form, String name) {
		// Opens the shared text editor for the name and returns its result; tv_name updates only
		// after giveBack.
		form.findViewById(R.id.rel_name).performClick();
		Activity edit = open(form, EditActivity.class);
		((EditText) edit.findViewById(R.id.ed_edit)).setText(name);
		edit.findViewById(R.id.title_right_btn).performClick();
		giveBack(form, edit);
		assertEquals(name, text(form, R.id.tv_name));
	}

	/**
	 * Starts the screen that from asked for, as the system would: the intent crosses to the new
	 * screen through a Parcel, so Serializable extras arrive as copies.
	 */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the parent's next queued start, so each start can be opened only once.
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		Parcel p = Parcel.obtain();
		request.writeToParcel(p, 0);
		// Resets the read position to the start; without this, reading would begin at the end of
		// what was written.
		p.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(p);
		// The Parcel is released once the copy has been read out of it.
		p.recycle();
		T child = AppSession.start(cls, delivered);
		// The original intent is kept, not the delivered copy, because the parent's result is
		// matched against the intent it started.
		requests.put(child, request);
		return child;
	}

	/** Hands the finished child's result back to the screen that started it. */
	private void giveBack(Activity to, Activity child) {
		// requests.get gives null for a child that was not started through open.
		shadowOf(to).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// With a null convertView, the adapter builds a fresh view from its current data.
		return list.getAdapter().getView(i, null, list);
	}

	private static String cell(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
