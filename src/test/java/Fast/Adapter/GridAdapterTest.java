/*
 * Builds 60 items where every tenth is a heading marked with addGroup, binds them to a ListView,
 * and scrolls to several top positions. At each stop, every visible row must have text2 exactly
 * when it is a heading, which simple_list_item_2 has and simple_list_item_1 lacks, even though
 * scrolling reuses row views. A final click must report the item to Item_Click.
 */
package Fast.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rows and group-heading rows of one list, each with its own layout, also when rows are reused. */
@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {

	@Test
	public void headingRowsKeepTheirLayoutWhileTheListScrolls() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		final List<String> clicked = new ArrayList<String>();
		GridAdapter<String> data = new GridAdapter<String>(activity, android.R.layout.simple_list_item_1,
				android.R.layout.simple_list_item_2);
		for (int i = 0; i < 60; i++) {
			if (i % 10 == 0) {
				data.add("区域 " + (i / 10 + 1));
				// Marks the item just added; i / 10 + 1 numbers the headings 1 to 6 for indices 0,
				// 10 … 50.
				data.addGroup(i);
			} else {
				data.add("主机 " + i);
			}
		}
		data.bindListener(new GridAdapter.GridListener<String>() {
			@Override
			public void Item_View(View view, String item, int position) {
				((TextView) view.findViewById(android.R.id.text1)).setText(item);
			}

			@Override
			public void Item_Click(View view, String item, int position) {
				clicked.add(item);
			}
		});
		data.bindTo(list);
		shadowOf(Looper.getMainLooper()).idle();

		// The tops are not multiples of ten, so each stop starts mid-group and the reused rows
		// switch between heading and plain layouts.
		for (int top : new int[] { 0, 15, 33, 47 }) {
			list.setSelection(top);
			shadowOf(Looper.getMainLooper()).idle();
			// More than three rows on screen, so each stop checks a mix of layouts.
			assertTrue(list.getChildCount() > 3);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				int position = list.getFirstVisiblePosition() + i;
				boolean heading = position % 10 == 0;
				assertEquals("row " + position, heading, row.findViewById(android.R.id.text2) != null);
			}
		}
		// After the last stop, the first visible row is position 47, a plain row, so the click
		// must report that item.
		list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
		assertEquals("[主机 47]", clicked.toString());
	}
}
