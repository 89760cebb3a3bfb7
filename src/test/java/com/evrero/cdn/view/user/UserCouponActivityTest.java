/*
 * Tests UserCouponActivity, a ViewPager of coupon list fragments, one per tab, against a logged-in
 * session whose account holds one unused voucher. row() switches tab, waits until that tab's
 * adapter holds the expected count, lays the list out and returns its first row; badge() reads
 * which drawable the row's icon was built from, telling unused from activated. The tests cover
 * listing per tab, activation through a confirm dialog, the reload of a tab loaded before
 * activation, tabs keeping their own rows after recreation, and leaving the screen while
 * activation is in flight.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.PullToRefreshView;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** Coupons: the list by status and activating an unused one. */
@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {
	private AppSession s;
	private UserCouponActivity screen;

	@Before
	public void setUp() throws Exception {
		// a new account holds one unused voucher of 50
		s = new AppSession().login();
		screen = Robolectric.buildActivity(UserCouponActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private ListView list(int tab) {
		// Each tab's list sits in its own fragment view, indexed by tab position.
		return (ListView) screen.fragments.get(tab).getView().findViewById(R.id.coupon_list);
	}

	/** The tab's first row once the tab shows n rows (null when n is 0). */
	private View row(int tab, int n) throws Exception {
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(tab);
		// Fragments load asynchronously and the pager may not have created the view yet, so the
		// view and the adapter are null-checked before the count is read.
		AppSession.waitFor(() -> screen.fragments.get(tab).getView() != null && list(tab).getAdapter() != null
				&& list(tab).getAdapter().getCount() == n);
		ListView list = list(tab);
		// An unspecified height lets every row be laid out, so getChildAt(0) exists when n is
		// above 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		return n == 0 ? null : list.getChildAt(0);
	}

	/** A finger pulls the list down and lets go. */
	private static void pullDown(PullToRefreshView refresh) {
		// All events share one down time; event times advance 10 ms per move.
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 60 px carry the finger from y 100 to y 700, where it is released.
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	private static int badge(View row) {
		return shadowOf(row.findViewById(R.id.iv_coupon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theVoucherIsListedUnderAllAndUnused() throws Exception {
		View card = row(0, 1);
		assertEquals("50", ((TextView) card.findViewById(R.id.tv_coupon_price)).getText().toString());
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// Only the first ten characters, the date, are compared, so the time part of the label
		// does not matter.
		assertEquals(today, ((TextView) card.findViewById(R.id.tv_coupon_time)).getText().toString().substring(0, 10));
		assertEquals(R.drawable.cp_unused, badge(card));
		row(1, 1);
		// Tab 2 holds no voucher, so its empty notice must become visible.
		row(2, 0);
		AppSession.waitFor(() -> screen.fragments.get(2).getView().findViewById(R.id.tv_no_cash).getVisibility() == View.VISIBLE);
	}

	@Test
	public void activateAnUnusedVoucher() throws Exception {
		ListView list = list(0);
		row(1, 1); // 未使用 has loaded before the activation
		row(0, 1);
		// Clicking the unused voucher opens the activation confirm dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("代金券激活", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		AppSession.waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));

		// The list reloads after the toast, so the test polls until its single row, built through
		// the adapter, carries the activated badge.
		AppSession.waitFor(() -> list(0).getAdapter().getCount() == 1
				&& badge(list(0).getAdapter().getView(0, null, list(0))) == R.drawable.cp_activate);
		// an activated voucher offers no second activation
		int shown = ShadowDialog.getShownDialogs().size();
		row(0, 1);
		list(0).performItemClick(list(0).getChildAt(0), 0, 0);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// now under 已激活; 未使用, loaded before, drops it when pulled down
		assertEquals(R.drawable.cp_activate, badge(row(2, 1)));
		row(1, 1);
		// Tab 1 still holds its rows from before the activation until this pull reloads them.
		pullDown((PullToRefreshView) screen.fragments.get(1).getView().findViewById(R.id.pullToRefreshView1));
		row(1, 0);
	}

	@Test
	public void turningTheScreenKeepsEachTabsOwnCoupons() throws Exception {
		ActivityController<UserCouponActivity> c = Robolectric.buildActivity(UserCouponActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(2); // 已激活: none
		UserCouponActivity turned = c.recreate().get();
		// The tag follows the form a FragmentPagerAdapter gives its pages, pager id then position,
		// so the recreated tab 2 is found by it.
		View page = turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
		AppSession.waitFor(() -> page.findViewById(R.id.tv_no_cash).getVisibility() == View.VISIBLE);
		// After recreation tab 2 must show its own empty list rather than another tab's rows.
		assertEquals(0, ((ListView) page.findViewById(R.id.coupon_list)).getAdapter().getCount());
	}

	@Test
	public void leavingWhileTheVoucherActivatesIsFine() throws Exception {
		ActivityController<UserCouponActivity> c = Robolectric.buildActivity(UserCouponActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.coupon_list);
		AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is built through the adapter, since this controller's list has not been laid
		// out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		c.get().findViewById(R.id.title_left_btn).performClick(); // back, before the answer
		// The screen is destroyed before the answer arrives, and the test passes only if that
		// answer is still handled without failing.
		c.pause().stop().destroy();
		AppSession.waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
		// Gives pending work time to finish before the server is asked.
		AppSession.settle(300);
		// The token is read through setUp's screen; the server must list exactly one coupon for
		// status 1.
		String coupons = s.post("profile/couponList", "{\"token\":\"" + DalUtil.getToken(screen) + "\",\"status\":1}");
		assertEquals(1, com.google.gson.JsonParser.parseString(coupons).getAsJsonObject().getAsJsonArray("data").size());
	}
}
