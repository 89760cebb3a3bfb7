/*
 * Exercises the paged news grid against a fresh server per test, reached through the api.host
 * property that AppSession sets. Each page load ends with a toast of the row count just received
 * ("20", then "10"), or 亲,没数据啦 when a page is empty. The tests wait on those toasts and on the
 * loading dialog going away, since answers arrive on a worker thread. Pulls are simulated with the
 * drag helper from test__View_XListViewTest: an upward drag at the bottom loads the next page, and
 * a downward drag at the top reloads from page one.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evrero.cdn.AppSession;

import Fast.View.XGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paged news grid demo against the demo host's /ZX/ZXList (30 news of the module). */
@RunWith(RobolectricTestRunner.class)
public class test__View_XGridViewTest {
	/**
	 * A new session per test gives each test its own server, which the failure test can stop
	 * without affecting others.
	 */
	private AppSession s;

	@Before
	public void setUp() throws Exception {
		s = new AppSession();
	}

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void gridLoadsPagesByPullingUpUntilTheLastAndPullDownStartsAgain() throws Exception {
		test__View_XGridView a = Robolectric.buildActivity(test__View_XGridView.class).setup().get();
		XGridView xgrid = (XGridView) a.findViewById(R.id.xListView1);
		GridView grid = grid(xgrid);
		AppSession.waitFor(() -> "20".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, grid.getAdapter().getCount());
		// The first cell holds the first news item; its "src" field reads "11".
		assertEquals("云主机新机房上线（1）", ((TextView) grid.getChildAt(0).findViewWithTag("title")).getText().toString());
		assertEquals("11", ((TextView) grid.getChildAt(0).findViewWithTag("src")).getText().toString());
		AppSession.waitFor(() -> !loading()); // the loading dialog goes once the page is in

		pullUp(xgrid, grid);
		AppSession.waitFor(() -> "10".equals(ShadowToast.getTextOfLatestToast()));
		// The second page adds 10 rows to the first 20, reaching the 30 news the server holds.
		assertEquals(30, grid.getAdapter().getCount());
		pullUp(xgrid, grid);
		AppSession.waitFor(() -> "亲,没数据啦".equals(ShadowToast.getTextOfLatestToast()));
		// A third pull returns nothing, so the count stays at 30 and only the toast changes.
		assertEquals(30, grid.getAdapter().getCount());

		grid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging down 600 px from the top reloads: the grid drops back to the first 20 rows and
		// PageIndex resets to 1.
		test__View_XListViewTest.drag(xgrid, 100, 100, 100, 700);
		AppSession.waitFor(() -> "20".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(1, xgrid.PageIndex);
		AppSession.waitFor(() -> !loading());
	}

	@Test
	public void aFailedRefreshShowsAnErrorAndTheEmptiedGrid() throws Exception {
		test__View_XGridView a = Robolectric.buildActivity(test__View_XGridView.class).setup().get();
		XGridView xgrid = (XGridView) a.findViewById(R.id.xListView1);
		AppSession.waitFor(() -> "20".equals(ShadowToast.getTextOfLatestToast()) && !loading());
		// With the server stopped, the next refresh gets a connection failure instead of a page.
		s.server.stop();
		test__View_XListViewTest.drag(xgrid, 100, 100, 100, 700);
		AppSession.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !loading());
		// After a failed refresh the grid has no children left, so it was emptied before the
		// request.
		assertEquals(0, grid(xgrid).getChildCount());
	}

	/** Whether the loading dialog ("正在加载...") is up. */
	private static boolean loading() {
		// Any dialog still showing counts as loading, since the demo shows no other dialog during
		// these steps.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) return true;
		}
		return false;
	}

	/** Scrolls to the end of the grid and pulls up. */
	private static void pullUp(XGridView xgrid, GridView grid) {
		// Selects the last row so the grid sits at its bottom before the upward drag from y 400 to
		// 0.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		test__View_XListViewTest.drag(xgrid, 100, 400, 100, 0);
	}

	/**
	 * Returns the first direct child that is a GridView, and fails the test if there is none.
	 */
	private static GridView grid(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View c = parent.getChildAt(i);
			if (c instanceof GridView) return (GridView) c;
		}
		throw new AssertionError("no grid");
	}
}
