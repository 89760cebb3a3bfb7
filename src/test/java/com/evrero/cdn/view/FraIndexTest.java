/*
 * Drives the home tab of MainActivity against the AppSession server. The banner test waits for
 * three gallery items from the server, checks that the reply was stored through SPHelper, and
 * clicks one banner. It then stops the server and opens a fresh MainActivity that must still show
 * three banners from the stored reply. The tile test clicks each item of gv_home and matches the
 * started WebviewActivity's title and url, by index, to home_bottom_arr and
 * DefaultConst.indexUrlBottom.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import Fast.View.TabFramentViewV1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.view.common.WebviewActivity;
import com.evrero.cdn.widget.ImageGallery;

/** The home tab: the banners from carousel/list (kept for offline use) and the product tiles. */
@RunWith(RobolectricTestRunner.class)
public class FraIndexTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	/**
	 * Starts a new MainActivity and selects tab 0, the home tab.
	 */
	private static MainActivity homeTab() {
		MainActivity main = AppSession.start(MainActivity.class, null);
		((TabFramentViewV1) main.findViewById(R.id.tab_view)).setTabIndex(0);
		return main;
	}

	@Test
	public void bannersShowOpenTheirPageAndStayWhenOffline() throws Exception {
		s = new AppSession();
		MainActivity main = homeTab();
		ImageGallery gallery = (ImageGallery) main.findViewById(R.id.home_image_list);
		AppSession.waitFor(() -> gallery.getAdapter() != null && gallery.getCount() == 3);
		// The icon row holds one indicator per banner.
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.home_image_icon_layout)).getChildCount());
		assertTrue(SPHelper.getInstance(main).getHomePageData().contains("/activity/2.html"));

		// Position 1 is the second banner, whose page is /activity/2.html on the test server.
		gallery.performItemClick(null, 1, 1);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(s.server.origin() + "/activity/2.html", page.getStringExtra("url"));

		// without the server the kept reply is shown
		s.server.stop();
		MainActivity offline = homeTab();
		ImageGallery kept = (ImageGallery) offline.findViewById(R.id.home_image_list);
		AppSession.waitFor(() -> kept.getAdapter() != null && kept.getCount() == 3);
	}

	@Test
	public void productTilesOpenTheirPages() throws Exception {
		s = new AppSession();
		MainActivity main = homeTab();
		GridView grid = (GridView) main.findViewById(R.id.gv_home);
		String[] names = main.getResources().getStringArray(R.array.home_bottom_arr);
		assertEquals(DefaultConst.indexUrlBottom.length, grid.getAdapter().getCount());
		// The loop walks the title array while the count above checks the url array, so both
		// arrays must stay the same length.
		for (int i = 0; i < names.length; i++) {
			grid.performItemClick(null, i, i);
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(names[i], page.getStringExtra("title"));
			assertEquals(DefaultConst.indexUrlBottom[i], page.getStringExtra("url"));
		}
	}
}
