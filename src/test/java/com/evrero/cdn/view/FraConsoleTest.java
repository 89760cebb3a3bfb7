/*
 * Checks the console tab of MainActivity, index 1 of TabFramentViewV1, before and after login. It
 * counts the tiles in the two grids, then clicks each tile and reads which activity was started.
 * Without a session every tile starts LoginActivity; after s.login() each tile starts its own
 * screen, listed in tops and bottoms in grid order. The click helper expects every click to start
 * one activity, taken from the main activity's shadow queue.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import Fast.View.TabFramentViewV1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.console.cdn.CdnActivity;
import com.evrero.cdn.view.console.disk.DiskActivity;
import com.evrero.cdn.view.console.dns.DnsActivity;
import com.evrero.cdn.view.console.firewall.FirewallActivity;
import com.evrero.cdn.view.console.instance.InstanceActivity;
import com.evrero.cdn.view.console.network.NetworkActivity;
import com.evrero.cdn.view.console.overdue.OverdueActivity;
import com.evrero.cdn.view.console.recycle.RecycleActivity;
import com.evrero.cdn.view.console.schedule.ScheduleActivity;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserRechargeAccountActivity;
import com.evrero.cdn.view.user.UserTicketActivity;

/** The console tab: its tiles open login without a session and their screens with one. */
@RunWith(RobolectricTestRunner.class)
public class FraConsoleTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void tilesOpenLoginBeforeAndTheirScreensAfter() throws Exception {
		s = new AppSession();
		MainActivity main = AppSession.start(MainActivity.class, null);
		((TabFramentViewV1) main.findViewById(R.id.tab_view)).setTabIndex(1);
		// Gives the tab switch time to build the console views before the grids are looked up.
		AppSession.settle(100);
		GridView top = (GridView) main.findViewById(R.id.gv_console_top);
		GridView bottom = (GridView) main.findViewById(R.id.gv_console_bottom);
		Class<?>[] tops = { OverdueActivity.class, UserTicketActivity.class, UserRechargeAccountActivity.class };
		Class<?>[] bottoms = { InstanceActivity.class, CdnActivity.class, DnsActivity.class, DiskActivity.class,
				FirewallActivity.class, NetworkActivity.class, ScheduleActivity.class, RecycleActivity.class };
		// Grid sizes must match the arrays, so adding or removing a tile fails here, before the
		// click loops run.
		assertEquals(tops.length, top.getAdapter().getCount());
		assertEquals(bottoms.length, bottom.getAdapter().getCount());

		for (int i = 0; i < tops.length; i++) {
			assertEquals(LoginActivity.class.getName(), click(main, top, i));
		}
		for (int i = 0; i < bottoms.length; i++) {
			assertEquals(LoginActivity.class.getName(), click(main, bottom, i));
		}

		s.login();
		// login opens the main screen again: that start is not a tile's
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Each getNextStartedActivity call removes one intent, so the empty loop above drained the
		// queue. Click i now pairs directly with tops[i].
		for (int i = 0; i < tops.length; i++) {
			assertEquals(tops[i].getName(), click(main, top, i));
		}
		for (int i = 0; i < bottoms.length; i++) {
			assertEquals(bottoms[i].getName(), click(main, bottom, i));
		}
	}

	/**
	 * Clicks the grid item at the given position, passing the child view at that index and the
	 * position as id. Returns the class name of the activity the click started.
	 */
	private static String click(MainActivity main, GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
