/*
 * Drives the fragment-tab demo activity through its tab heads, which are found by their visible
 * title text. Each head's fragment is looked up in the fragment manager by a tag equal to that
 * title, so visibility checks and taps share one key. A head's text colour shows selection:
 * #f2782f when selected, #666666 otherwise. The tap helper clicks by text and then drains the main
 * looper, because fragment transactions run as posted work and assertions made before that would
 * still see the old fragment.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fragment tabs demo: eight scrolling heads, each showing its own fragment. */
@RunWith(RobolectricTestRunner.class)
public class test__View_TabFramentViewTest {

	@Test
	public void tappingAHeadShowsItsFragmentAndMarksTheHead() {
		Activity a = Robolectric.buildActivity(test__View_TabFramentView.class).setup().get();
		View root = a.findViewById(R.id.tabView1);
		// On start the first head, 热销, is already selected and its fragment shown without any tap.
		assertTrue(fragment(a, "热销").isVisible());
		assertEquals(Color.parseColor("#f2782f"), head(root, "热销").getCurrentTextColor());

		// 推荐 is the third head; after the tap its fragment replaces 热销's and the two heads swap
		// colours.
		tap(root, "推荐");
		Fragment third = fragment(a, "推荐");
		assertTrue(third.isVisible());
		assertFalse(fragment(a, "热销").isVisible());
		// Each fragment shows its own number on button1, so "03" confirms that the third
		// fragment's own view was built, not a reused one.
		assertEquals("03", ((Button) third.getView().findViewById(R.id.button1)).getText().toString());
		assertEquals(Color.parseColor("#f2782f"), head(root, "推荐").getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), head(root, "热销").getCurrentTextColor());

		// Checked before the tap so the next assertion proves the tap created the fragment rather
		// than found an existing one.
		assertNull(a.getFragmentManager().findFragmentByTag("下架3")); // built on its first tap
		tap(root, "下架3");
		assertTrue(fragment(a, "下架3").isVisible());
		// Showing a later fragment hides whichever one was visible, not only the first.
		assertFalse(third.isVisible());
	}

	@Test
	public void badgesShowTheirCounts() {
		Activity a = Robolectric.buildActivity(test__View_TabFramentView.class).setup().get();
		View root = a.findViewById(R.id.tabView1);
		assertEquals(View.GONE, badge(root, "热销").getVisibility());
		assertEquals(View.VISIBLE, badge(root, "新品").getVisibility());
		assertEquals("16", badge(root, "新品").getText().toString());
		assertEquals(View.VISIBLE, badge(root, "推荐").getVisibility());
		// A zero count still leaves the badge visible, while 热销's badge is GONE, so visibility
		// depends on the head and not on the value.
		assertEquals("0", badge(root, "推荐").getText().toString());
	}

	private static Fragment fragment(Activity a, String title) {
		return a.getFragmentManager().findFragmentByTag(title);
	}

	private static TextView head(View root, String title) {
		return test__API_OAuthTest.find(root, title);
	}

	private static TextView badge(View root, String title) {
		View head = head(root, title);
		while (head.findViewWithTag("Num") == null) head = (View) head.getParent();
		return (TextView) head.findViewWithTag("Num");
	}

	private static void tap(View root, String title) {
		test__API_OAuthTest.clickText(root, title);
		// Runs the work the click posted, including the fragment transaction, so the caller sees
		// the committed state.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
