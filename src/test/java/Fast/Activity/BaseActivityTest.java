/*
 * Robolectric tests of how AppHelper tracks pages built on this activity class. One test opens two
 * pages, lets the newer one use double-back exit, and checks that the first back press only shows
 * a toast while the second finishes every page and clears the current page. The other test checks
 * that destroying the top page makes the earlier page current again.
 */
package Fast.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Fast.Helper.AppHelper;

import android.view.KeyEvent;

import com.beltadex.test__DAL_SQLiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void secondBackWithinTwoSecondsClosesEveryPageButNotTheProcess() {
		test__DAL_SQLiteActivity first = Robolectric.buildActivity(test__DAL_SQLiteActivity.class).setup().get();
		test__DAL_SQLiteActivity home = Robolectric.buildActivity(test__DAL_SQLiteActivity.class).setup().get();
		// Only the second page opts in, and back is pressed only on it.
		home.setDbclickExitApp(true);

		pressBack(home);
		// The first press only shows the prompt; nothing finishes yet.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		pressBack(home);
		assertTrue(home.isFinishing());
		// The earlier page finishes too, even though back was never pressed on it.
		assertTrue(first.isFinishing());
		assertNull(AppHelper.getInstance().getCurrActivity());
	}

	@Test
	public void aDestroyedPageIsNoLongerTheCurrentPage() {
		test__DAL_SQLiteActivity first = Robolectric.buildActivity(test__DAL_SQLiteActivity.class).setup().get();
		ActivityController<test__DAL_SQLiteActivity> second = Robolectric.buildActivity(test__DAL_SQLiteActivity.class).setup();
		assertSame(second.get(), AppHelper.getInstance().getCurrActivity());

		// Taking the top page through pause, stop and destroy hands the current-page slot back to
		// the page opened before it.
		second.pause().stop().destroy();
		assertSame(first, AppHelper.getInstance().getCurrActivity());
	}

	private static void pressBack(test__DAL_SQLiteActivity activity) {
		// Both key down and key up are dispatched, as a real back press would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
