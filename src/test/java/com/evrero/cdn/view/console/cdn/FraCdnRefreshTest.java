/*
 * Exercises the refresh tab of CdnActivity and the screens it opens: CdnRefreshAddActivity for a
 * new task and CdnRefreshInfoActivity for one task's URLs. Tests seed tasks with refresh(), as
 * another client would, open the activity and take the page with tab(). They then drive clicks and
 * menu picks and check the list and the toasts. tasks() reads the server's task count, which
 * confirms resubmits, deletions and refused input on the server side. Several tests advance the
 * main looper's clock by hand, because the success toast is expected only after the server's
 * answer.
 */
package com.evrero.cdn.view.console.cdn;

import static com.evrero.cdn.view.console.cdn.CdnActivityTest.confirm;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.count;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.pick;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.row;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.tap;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.text;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.token;
import static com.evrero.cdn.view.console.cdn.CdnActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.RefreshEntity;

/** The refresh tab: the task list and its filter, adding a task, a task's URLs, resubmitting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class FraCdnRefreshTest {
	/**
	 * Per-test session, so the server starts each test with no tasks, which the empty-list and
	 * zero-count checks rely on.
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
	public void theTabListsTheTasksAndFiltersThemByType() throws Exception {
		refresh(s, "file", "http://www.a.example/a.js,http://www.a.example/b.css");
		refresh(s, "file", "http://www.a.example/c.png");
		refresh(s, "dir", "http://www.a.example/img/");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		assertEquals("内容刷新", text(a.topView, R.id.title_content));
		assertEquals(View.VISIBLE, a.titleRefreshBtn.getVisibility());
		assertEquals(View.GONE, a.titleChannelBtn.getVisibility());
		ListView list = (ListView) tab.findViewById(R.id.refresh_list);
		// The list shows the newest task first. Row 0 is the directory task submitted last, and
		// row 2 is the first one, whose two URLs read as 2条.
		AppSession.waitFor(() -> count(list) == 3);
		assertEquals("http://www.a.example/img/", text(row(list, 0), R.id.tv_instance_name));
		assertEquals("2条", text(row(list, 2), R.id.tv_status));

		// Opening the status filter and picking item 1 keeps only file tasks, so two remain, with
		// c.png, the newer one, on top.
		tab.findViewById(R.id.rel_status).performClick();
		pick(1); // 文件
		AppSession.waitFor(() -> count(list) == 2);
		assertEquals("文件", text(tab, R.id.tv_status));
		assertEquals("http://www.a.example/c.png", text(row(list, 0), R.id.tv_instance_name));
	}

	@Test
	public void aTaskAddedFromTheTitleMenuIsListed() throws Exception {
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		ListView list = (ListView) tab.findViewById(R.id.refresh_list);
		// Waiting for the empty text makes sure the first load has ended before a task is added.
		AppSession.waitFor(() -> tab.findViewById(R.id.tv_no_refresh).getVisibility() == View.VISIBLE);

		a.titleRefreshBtn.performClick();
		// The title button opens a popup list of refresh types, and the latest popup is taken from
		// the application's shadow.
		ListView menu = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 1, 1); // 目录刷新
		Intent open = shadowOf(a).getNextStartedActivity();
		// The picked menu item decides the type the add screen is opened with.
		assertEquals("dir", open.getStringExtra("type"));
		CdnRefreshAddActivity add = AppSession.start(CdnRefreshAddActivity.class, open);
		((EditText) add.findViewById(R.id.ed_refresh)).setText("http://www.a.example/img/,http://www.a.example/js/");
		add.findViewById(R.id.title_right_btn).performClick();
		// The add screen finishes itself once the server has accepted the task.
		AppSession.waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// Reporting the result back, with no data, makes the tab load the list again.
		shadowOf(a).receiveResult(open, shadowOf(add).getResultCode(), null);
		AppSession.waitFor(() -> count(list) == 1);
		assertEquals("http://www.a.example/img/", text(row(list, 0), R.id.tv_instance_name));
		// One task with two URLs is listed under its first URL, with its count.
		assertEquals("2条", text(row(list, 0), R.id.tv_status));
		assertEquals(View.GONE, tab.findViewById(R.id.tv_no_refresh).getVisibility());
	}

	@Test
	public void aTasksUrlsAreShownAndItIsSubmittedAgain() throws Exception {
		refresh(s, "file", "http://www.a.example/a.js,http://www.a.example/b.css");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		ListView list = (ListView) tab(a).findViewById(R.id.refresh_list);
		AppSession.waitFor(() -> count(list) == 1);
		// Tapping a row opens the info screen with the task passed as a serializable RefreshEntity
		// that carries its URLs.
		row(list, 0).findViewById(R.id.rel_instance).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(2, ((RefreshEntity) open.getSerializableExtra("refresh")).getUrls().size());

		CdnRefreshInfoActivity info = AppSession.start(CdnRefreshInfoActivity.class, open);
		ListView urls = (ListView) info.findViewById(R.id.lv_url);
		AppSession.waitFor(() -> urls.getChildCount() == 2);
		assertEquals("http://www.a.example/b.css", text(urls.getChildAt(1), R.id.tv_name));
		// Submitting again creates a new task on the server, so the count goes from one to two.
		info.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> tasks(s) == 2);
		// Advances the main looper's clock by two seconds, so that work posted with a delay after
		// the answer can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppSession.waitFor(() -> "刷新已提交".equals(ShadowToast.getTextOfLatestToast())); // once the server has answered

		// With the server stopped, the resubmit gets no answer and the toast reports a network
		// error instead of success.
		s.server.stop(); // a resubmit that gets no answer is not reported as submitted
		info.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> "网络异常，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checkedTasksAreDeletedAndSubmittedAgain() throws Exception {
		refresh(s, "file", "http://www.a.example/a.js");
		refresh(s, "file", "http://www.a.example/b.js");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		ListView list = (ListView) tab.findViewById(R.id.refresh_list);
		AppSession.waitFor(() -> count(list) == 2);
		GridView oper = (GridView) tab.findViewById(R.id.gv_node_oper);

		// Edit mode lets rows be checked and brings up the operation grid. In that grid, item 1
		// deletes and item 0 submits again, each after a confirm dialog.
		tab.findViewById(R.id.btn_edit).performClick();
		row(list, 0).findViewById(R.id.rel_instance).performClick(); // b.js
		oper.performItemClick(null, 1, 1); // 删除
		confirm();
		AppSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppSession.waitFor(() -> count(list) == 1);
		assertEquals("http://www.a.example/a.js", text(row(list, 0), R.id.tv_instance_name));
		// After the deletion the tab leaves edit mode, which hides the operation grid.
		assertEquals(View.GONE, tab.findViewById(R.id.rel_node_oper).getVisibility());

		tab.findViewById(R.id.btn_edit).performClick();
		// Checking all selects the one task left, so resubmitting brings the server back to two
		// tasks.
		tab.findViewById(R.id.rel_all).performClick();
		oper.performItemClick(null, 0, 0); // 再次提交
		confirm();
		AppSession.waitFor(() -> tasks(s) == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppSession.waitFor(() -> "刷新已提交".equals(ShadowToast.getTextOfLatestToast())); // once the server has answered
	}

	@Test
	public void aSlowResubmitIsReportedOnlyOnceTheServerHasAnswered() throws Exception {
		refresh(s, "file", "http://www.a.example/a.js");
		CdnActivity a = Robolectric.buildActivity(CdnActivity.class).setup().get();
		View tab = tab(a);
		ListView list = (ListView) tab.findViewById(R.id.refresh_list);
		AppSession.waitFor(() -> count(list) == 1);
		tab.findViewById(R.id.btn_edit).performClick();
		tab.findViewById(R.id.rel_all).performClick();
		((GridView) tab.findViewById(R.id.gv_node_oper)).performItemClick(null, 0, 0); // 再次提交
		// While the stall is open, the server holds back its answer, so three seconds of looper
		// time must pass with no success toast. Closing it lets the answer and then the toast
		// arrive.
		try (AutoCloseable slow = s.stall()) {
			confirm();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertNotEquals("刷新已提交", ShadowToast.getTextOfLatestToast());
		}
		AppSession.waitFor(() -> "刷新已提交".equals(ShadowToast.getTextOfLatestToast()));
		// The request had reached the server even while its answer was held, so the server holds
		// two tasks.
		assertEquals(2, tasks(s));
	}

	@Test
	public void leavingRightAfterAResubmitIsSafe() throws Exception {
		refresh(s, "file", "http://www.a.example/a.js");
		ActivityController<CdnActivity> c = Robolectric.buildActivity(CdnActivity.class).setup();
		View tab = tab(c.get());
		ListView list = (ListView) tab.findViewById(R.id.refresh_list);
		AppSession.waitFor(() -> count(list) == 1);
		tab.findViewById(R.id.btn_edit).performClick();
		row(list, 0).findViewById(R.id.rel_instance).performClick();
		((GridView) tab.findViewById(R.id.gv_node_oper)).performItemClick(null, 0, 0); // 再次提交
		confirm();
		AppSession.waitFor(() -> tasks(s) == 2);
		// The activity is torn down right after the server got the resubmit. The answer arriving
		// afterwards must still show its toast without failing.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppSession.waitFor(() -> "刷新已提交".equals(ShadowToast.getTextOfLatestToast())); // once the server has answered
	}

	@Test
	public void anInvalidUrlIsNamedAndNothingIsSent() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CdnRefreshAddActivity.class);
		intent.putExtra("type", "file");
		CdnRefreshAddActivity add = AppSession.start(CdnRefreshAddActivity.class, intent);
		((EditText) add.findViewById(R.id.ed_refresh)).setText("http://www.a.example/a.js,www.a.example/b.js");
		add.findViewById(R.id.title_right_btn).performClick();
		// The second URL lacks a scheme, and the toast names it exactly as typed.
		assertEquals("www.a.example/b.js不是一个有效的URL", ShadowToast.getTextOfLatestToast());
		// Allows 300 ms for any request to go out; the screen staying open and the count staying
		// at zero show that none was sent.
		AppSession.settle(300);
		assertFalse(add.isFinishing());
		assertEquals(0, tasks(s));
	}

	// ---- helpers

	/** Submits a refresh task, as another client would. */
	static void refresh(AppSession s, String type, String urls) throws Exception {
		// The server's "code":1 marks success, and the raw answer becomes the failure message when
		// it is missing.
		String r = s.post("cdn/refresh", "{\"token\":\"" + token() + "\",\"type\":\"" + type + "\",\"urls\":\"" + urls + "\"}");
		assertTrue(r, r.contains("\"code\":1"));
	}

	/** How many refresh tasks the server holds. */
	static int tasks(AppSession s) {
		try {
			String r = s.post("cdn/refreshList", "{\"token\":\"" + token() + "\"}");
			// The regex replaces the whole answer with the digits of the total field. If it does
			// not match, parseInt gets the raw answer and throws.
			return Integer.parseInt(r.replaceAll(".*\"total\":\"(\\d+)\".*", "$1"));
		} catch (Exception e) {
			// Rethrown unchecked, so the method can be used inside waitFor conditions without
			// declaring exceptions.
			throw new IllegalStateException(e);
		}
	}

	/** Taps the refresh tab and returns its page. */
	static View tab(CdnActivity a) throws Exception {
		tap(withText(a.findViewById(R.id.sliding_tabs), "内容刷新"));
		AppSession.settle(100);
		// After the tap and a 100 ms settle, the refresh page is taken from the pager adapter at
		// index 3.
		return a.pageAdapter.getItem(3).getView();
	}
}
