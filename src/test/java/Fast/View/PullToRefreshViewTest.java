/*
 * Drives PullToRefreshView with drags from AppSession over a ListView of three rows. Each callback
 * is logged as its kind, the page index passed in and the view's PageIndex at that moment. With
 * PageSize 15, pulling up moves to the next page, and setRecordCount decides when the last page is
 * reached; pulling down starts again at page 1. The second test checks that pulls are ignored
 * while a refresh is running and when head and footer are both switched off.
 */
package Fast.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrero.cdn.AppSession;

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
		// Height 0 with weight 1 lets the list take the space the layout has left.
		refresh.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(refresh);
		// Runs pending main-looper work so the view is laid out before any drag.
		shadowOf(Looper.getMainLooper()).idle();

		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// Logging refresh.PageIndex beside the argument shows that the field is already
				// updated when the callback runs.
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

		AppSession.drag(refresh, 300, -300); // pull up: next page
		assertEquals("more 2 2", events.get(0));
		refresh.setRecordCount(30);
		// Page 2 starts at record 16, which lies within the 30 records, so it is not reported as
		// last.
		assertFalse(refresh.isPageLast());
		refresh.setRefreshComplete();

		AppSession.drag(refresh, 300, -300);
		assertEquals("more 3 3", events.get(1));
		// Worked: the first record of page 3 would be (3-1)*15+1 = 31, which is beyond the 30 set.
		assertTrue(refresh.isPageLast()); // page 3 starts past 30 records
		refresh.onFooterRefreshComplete();

		AppSession.drag(refresh, 100, 700); // pull down: refresh
		assertEquals("refresh 1 1", events.get(2));
		// Refresh puts PageIndex back to 1, so isPageLast is false again.
		assertFalse(refresh.isPageLast());
		assertEquals(3, events.size());
	}

	@Test
	public void noPullWhileRefreshingOrWhenSwitchedOff() {
		AppSession.drag(refresh, 100, 700);
		AppSession.drag(refresh, 300, -300); // still refreshing: ignored
		assertEquals(1, events.size());
		refresh.setRefreshComplete();

		// With both sides off, neither drag calls back and PageIndex stays at 1.
		refresh.setRefreshHeadShow(false);
		refresh.setRefreshFooterShow(false);
		AppSession.drag(refresh, 100, 700);
		AppSession.drag(refresh, 300, -300);
		assertEquals(1, events.size());
		assertEquals(1, refresh.PageIndex);
	}
}
