package Fast.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView refresh;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		refresh = new PullToRefreshView(activity);
		refresh.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(refresh);
		shadowOf(Looper.getMainLooper()).idle();

		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				events.add("refresh " + pageIndex + " " + refresh.PageIndex);
			}

			@Override
			public void onLoadMore(int pageIndex) {
				events.add("more " + pageIndex + " " + refresh.PageIndex);
			}
		});
	}

	@Test
	public void pullsPageThroughTheRecordsAndRefreshStartsAgainAtPageOne() {
		assertEquals(1, refresh.PageIndex);

		drag(300, -300); // pull up: next page
		assertEquals("more 2 2", events.get(0));
		refresh.setRecordCount(30);
		assertFalse(refresh.isPageLast());
		refresh.setRefreshComplete();

		drag(300, -300);
		assertEquals("more 3 3", events.get(1));
		assertTrue(refresh.isPageLast()); // page 3 starts past 30 records
		refresh.onFooterRefreshComplete();

		drag(100, 700); // pull down: refresh
		assertEquals("refresh 1 1", events.get(2));
		assertFalse(refresh.isPageLast());
		assertEquals(3, events.size());
	}

	@Test
	public void noPullWhileRefreshingOrWhenSwitchedOff() {
		drag(100, 700);
		drag(300, -300); // still refreshing: ignored
		assertEquals(1, events.size());
		refresh.setRefreshComplete();

		refresh.setRefreshHeadShow(false);
		refresh.setRefreshFooterShow(false);
		drag(100, 700);
		drag(300, -300);
		assertEquals(1, events.size());
		assertEquals(1, refresh.PageIndex);
	}

	/** A finger drag from y to toY and release. */
	private void drag(int y, int toY) {
		long t = SystemClock.uptimeMillis();
		int step = (toY - y) / 10;
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
