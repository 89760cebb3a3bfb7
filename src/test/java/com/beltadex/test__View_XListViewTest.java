/*
 * Exercises the paged news list against a fresh server per test. Set-up builds the activity and
 * waits until its first page of 20 rows is in. Rows are counted in the adapter wrapped inside the
 * list's HeaderViewListAdapter, because the wrapper also counts the header and the footer. The
 * static drag helper sends a timed DOWN, ten MOVEs and an UP, then drains the main looper;
 * test__View_XGridViewTest uses it too.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.evrero.cdn.AppSession;

import Fast.View.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The paged news list demo against the demo host's /ZX/ZXList (30 news of the module). */
@RunWith(RobolectricTestRunner.class)
public class test__View_XListViewTest {
	private AppSession s;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		s = new AppSession();
		test__View_XListView a = Robolectric.buildActivity(test__View_XListView.class).setup().get();
		list = (XListView) a.findViewById(R.id.xListView1);
		// Every test starts from the loaded first page, so a timeout here means the first page
		// never arrived.
		AppSession.waitFor(() -> rows() == 20);
	}

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void loadsPageByPageUntilTheLastAndPullDownStartsAgain() throws Exception {
		// Child 0 is the list's header, so the first news row is child 1.
		assertEquals("云主机新机房上线（1）", text(1, "title"));
		assertEquals("资讯模块", text(1, "news_class_name"));

		View more = list.findViewById(R.id.xlistview_footer_content);
		// Clicking the footer loads the next page; the second page brings 10 rows, for 30 in all.
		more.performClick();
		AppSession.waitFor(() -> rows() == 30);
		// Clears earlier toasts so the wait below can only be met by this click's reply.
		ShadowToast.reset();
		more.performClick();
		AppSession.waitFor(() -> "亲,没数据啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, rows());

		drag(list, 100, 100, 100, 500); // pull down
		// Pulling down reloads from page one: 20 rows again, with the page index back at 1.
		AppSession.waitFor(() -> rows() == 20 && list.getPageIndex() == 1);
	}

	@Test
	public void aFailedRefreshShowsAnErrorAndTheEmptiedList() throws Exception {
		// Stopping the server makes the pull-down refresh fail.
		s.server.stop();
		drag(list, 100, 100, 100, 500); // pull down
		AppSession.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows());
		assertEquals(2, list.getChildCount()); // header and footer only
	}

	@Test
	public void swipingARowLeftShowsItsDeleteButton() {
		View row = list.getChildAt(1);
		View delete = row.findViewById(R.id.button1);
		assertEquals(View.GONE, delete.getVisibility());
		// A 10 px leftward drag leaves the button hidden; 40 px further down shows it, so small
		// moves do not count as swipes.
		drag(row, 200, 20, 190, 20); // 10 px: not a swipe
		assertEquals(View.GONE, delete.getVisibility());
		drag(row, 200, 20, 160, 20);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// A press with no movement on another row closes the open delete button.
		drag(list.getChildAt(2), 100, 20, 100, 20); // a press elsewhere hides it
		assertEquals(View.GONE, delete.getVisibility());
	}

	private int rows() {
		// Unwraps the header/footer adapter so only news rows are counted.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private String text(int child, String tag) {
		return ((TextView) list.getChildAt(child).findViewWithTag(tag)).getText().toString();
	}

	/** A finger drag from (x, y) to (toX, toY) and release. */
	static void drag(View v, int x, int y, int toX, int toY) {
		// Events share one down time t; each MOVE is 10 ms later, and the UP comes at t + 120.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Points step linearly with integer division; for y from 100 to 500, step 3 is 100 +
			// 400 * 3 / 10 = 220, and step 10 lands on the target exactly.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
		// Runs what the gesture posted, such as a refresh or a layout change, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
