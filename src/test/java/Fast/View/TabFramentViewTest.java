/*
 * Builds a TabFramentView of BaseTabFragment pages, each writing its own text into
 * android.R.id.text1. Tab heads are found by their title text and clicked. The test switches tabs,
 * then clears the set, adds one tab and binds again. It checks that the new page shows and that
 * onPageSelected positions arrive in order.
 */
package Fast.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import Fast.Activity.BaseTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Tabs of plain views (BaseTabFragment): switching, and a tab set cleared and built anew. */
@RunWith(RobolectricTestRunner.class)
public class TabFramentViewTest {

	/**
	 * Uses the platform's one-line list item layout and writes its text into that layout's text1
	 * in onInit.
	 */
	static class Page extends BaseTabFragment {
		private final String text;

		Page(String text) {
			super(android.R.layout.simple_list_item_1);
			this.text = text;
		}

		@Override
		public void onInit(View view) {
			((TextView) view.findViewById(android.R.id.text1)).setText(text);
		}
	}

	@Test
	public void tabsSwitchPagesAndAClearedTabSetCanBeBuiltAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TabFramentView tabs = new TabFramentView(activity);
		activity.setContentView(tabs);
		final List<Integer> selected = new ArrayList<Integer>();
		TabFramentView.OnTabListener listener = new TabFramentView.OnTabListener() {
			@Override
			public void onPageSelected(View head, View content, int position) {
				selected.add(position);
			}

			@Override
			public void onBindItem(View head, View num, View content, int position) {
			}
		};
		tabs.addTab("主机", new Page("主机列表"));
		tabs.addTab("硬盘", new Page("硬盘列表"));
		// Bind comes after all addTab calls; it shows the first page, which is reported as
		// position 0.
		tabs.Bind(listener);
		assertEquals("主机列表", shownText(tabs));
		click(tabs, "硬盘");
		assertEquals("硬盘列表", shownText(tabs));

		// The same listener is reused after clearTab, so the list of selected positions runs on
		// across both tab sets.
		tabs.clearTab();
		tabs.addTab("网络", new Page("网络列表"));
		tabs.Bind(listener);
		assertEquals(1, tabs.getTabCount());
		assertEquals("网络列表", shownText(tabs));
		click(tabs, "网络");
		// Worked order: 0 from the first Bind, 1 from clicking the second tab, 0 from the second
		// Bind, and 0 from clicking the only tab.
		assertEquals("[0, 1, 0, 0]", selected.toString());
	}

	private static void click(View root, String title) {
		View v = find(root, title);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Idles the main looper so work posted by the click has run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the page in the content frame. */
	private static String shownText(View root) {
		return ((TextView) root.findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * Depth-first search for a TextView whose text equals the argument; it returns null when no
	 * view matches.
	 */
	private static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
