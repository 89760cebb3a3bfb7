/*
 * Checks the slider demo's two carousels: a four-image one that wraps from its last page to the
 * first and a three-page one that stays on its last page, both turning every three seconds as the
 * main looper's clock is advanced. It also checks the focus and blur dots that follow the current
 * page, the toast on reaching the last page, a swipe to the next page and the toasts from tapping
 * a page and the second slider's button.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import Fast.View.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The slider demo: an image carousel that turns round, and a three-page one that stops on its last page. */
@RunWith(RobolectricTestRunner.class)
public class test__View_SliderViewTest {
	/**
	 * All three fields are rebuilt in setUp for every test.
	 */
	private Activity a;
	private ViewPager images;
	private ViewPager pages;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(test__View_SliderView.class).setup().get();
		// Both sliders use the same inner pager id, so each lookup starts from its own slider.
		images = (ViewPager) a.findViewById(R.id.slider1).findViewById(R.id.viewPager);
		pages = (ViewPager) a.findViewById(R.id.slider2).findViewById(R.id.viewPager);
	}

	@Test
	public void slidersTurnEveryThreeSecondsAndTheSecondStopsOnItsLastPage() {
		assertEquals(4, images.getAdapter().getCount());
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(R.drawable.default_dot_focus, dot((SliderView) a.findViewById(R.id.slider1), 0));

		// A little over three seconds, so the first turn has surely run.
		wait(3100);
		assertEquals(1, images.getCurrentItem());
		assertEquals(1, pages.getCurrentItem());
		assertEquals(R.drawable.default_dot_focus, dot((SliderView) a.findViewById(R.id.slider1), 1));
		assertEquals(R.drawable.default_dot_blur, dot((SliderView) a.findViewById(R.id.slider1), 0));
		wait(3000);
		assertEquals(2, pages.getCurrentItem());
		assertEquals("切换到最后一页啦", ShadowToast.getTextOfLatestToast());
		// Ends 12200 ms in: the images turned at 9000 and 12000 ms, going 2, 3 and then back to 0.
		wait(6100);
		assertEquals(2, pages.getCurrentItem()); // stays on the last page
		assertEquals(0, images.getCurrentItem()); // 2, 3, then round to the first

		a.findViewById(R.id.slider2).findViewById(R.id.button1).performClick();
		assertEquals("还要还有很多!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipingAndTappingAPage() {
		swipeLeft(images);
		assertEquals(1, images.getCurrentItem());
		current(images).performClick();
		// The toast carries the index of the tapped page, 1 after the swipe.
		assertEquals("1", ShadowToast.getTextOfLatestToast());
	}

	private static View current(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side at their index times the pager's width, so the current page
			// is the one whose left edge is there.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return page;
		}
		throw new AssertionError("no page in view");
	}

	private static int dot(SliderView slider, int i) {
		LinearLayout dots = (LinearLayout) slider.findViewById(R.id.dotLayout);
		// The resource id the dot's background was made from tells focus from blur.
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	private static void wait(int ms) {
		// Advances the main looper's clock by ms and runs everything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void swipeLeft(View v) {
		int y = v.getHeight() / 2;
		// Starts 10 px in from the right edge.
		int from = v.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of from / 12 each; for a 480 px pager, from is 470 and the finger ends at
			// 470 − 10 × 470 / 12 = 470 − 391 = 79, far enough for the pager to go to the next
			// page.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * from / 12, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from - 10 * from / 12, y, 0));
		// Gives the page change one second to finish before the caller checks the current item.
		wait(1000);
	}
}
