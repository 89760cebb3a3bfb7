/*
 * Binds a V1Adapter to a ListView, fills each row's two texts through the ViewHolder in Item_View,
 * and checks the rendered rows. It also checks that a click reports the item and position to
 * Item_Click, and that after clear, add and notify the list shows only the new data.
 */
package Fast.Adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class V1AdapterTest {

	public static class Channel {
		String name;
		String domain;

		Channel(String name, String domain) {
			this.name = name;
			this.domain = domain;
		}
	}

	@Test
	public void rowsShowTheItemsAndClicksReportTheItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);

		final List<String> clicked = new ArrayList<String>();
		V1Adapter<Channel> data = new V1Adapter<Channel>(activity, android.R.layout.simple_list_item_2);
		// The adapter is bound before the listener and the items are added; rows appear only after
		// notifyDataSetChanged and an idle main looper.
		data.bindTo(list);
		data.bindListener(new V1Adapter.V1AdapterListener<Channel>() {
			@Override
			public void Item_View(ViewHolder view, Channel item, int position) {
				view.setText(android.R.id.text1, item.name);
				// position is zero-based, so the second row reads "2. b.example.com".
				view.setText(android.R.id.text2, (position + 1) + ". " + item.domain);
			}

			@Override
			public void Item_Click(ViewHolder view, Channel item, int position) {
				clicked.add(item.name + "@" + position);
			}
		});
		data.add(new Channel("cdn-a", "a.example.com"));
		data.add(new Channel("cdn-b", "b.example.com"));
		data.notifyDataSetChanged();
		// Runs the queued work so the ListView lays out the rows before they are inspected.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getChildCount());
		assertEquals("cdn-b", text(list, 1, android.R.id.text1));
		assertEquals("2. b.example.com", text(list, 1, android.R.id.text2));

		// Position 1 picks the second item; the reported position equals the one the list passed.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("[cdn-b@1]", clicked.toString());

		// rows are reused: the list shows the new items after a clear
		data.clear();
		data.add(new Channel("cdn-c", "c.example.com"));
		data.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the new item is shown; no row from before the clear remains.
		assertEquals(1, list.getChildCount());
		assertEquals("cdn-c", text(list, 0, android.R.id.text1));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
