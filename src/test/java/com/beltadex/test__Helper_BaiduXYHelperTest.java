/*
 * Checks the Baidu map demo with a fixed fix set through LocationClient before each test. With GPS
 * on, the activity shows the coordinates and address text, centres the map on the fix with one
 * position overlay, draws four markers and a route on request, and goes back to one overlay when
 * relocated. With GPS off it warns during create, opens location settings, and locates nothing.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;

import Fast.View.BaiDuMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Baidu map and location demo: the location stand-in reports a fix, the map shows it. */
@RunWith(RobolectricTestRunner.class)
public class test__Helper_BaiduXYHelperTest {
	/**
	 * The system location service; each test enables or disables its GPS provider before building
	 * the activity.
	 */
	private LocationManager gps;

	@Before
	public void setUp() {
		gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		BDLocation fix = new BDLocation();
		fix.setLocType(BDLocation.TypeGpsLocation);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setProvince("北京市");
		fix.setCity("北京市");
		fix.setCityCode("131");
		fix.setAddrStr("北京市东城区东长安街");
		// The fix is set again before every test, so each one starts from the same position and
		// address.
		LocationClient.setLocation(fix);
	}

	@Test
	public void opensAtTheCurrentPositionAndDrawsTheRouteLoop() {
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity a = Robolectric.buildActivity(test__Helper_BaiduXYHelper.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Latitude and longitude joined with a comma, in their given decimal form.
		assertEquals("39.915,116.404", text(a, R.id.textView1));
		// Four labelled lines joined with "\r\n".
		assertEquals("省份  : 北京市,\r\n城市  : 北京市,\r\n编码  : 131,\r\n具体地址  : 北京市东城区东长安街", text(a, R.id.textView2));
		assertEquals("地图载入完毕！", ShadowToast.getTextOfLatestToast());
		BaiDuMapView map = (BaiDuMapView) a.findViewById(R.id.bmapView);
		assertEquals(1, map.getOverlays().size());
		// The map works in microdegrees: 39.915 × 1,000,000 = 39915000, and 116.404 gives
		// 116404000.
		assertEquals(39915000, map.getMapCenter().getLatitudeE6());
		assertEquals(116404000, map.getMapCenter().getLongitudeE6());

		a.getWindow().getDecorView().findViewWithTag("路线规划").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// four markers around the position, and the route through them in their given order
		assertEquals(5, map.getOverlays().size());
		int markers = 0;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof MyLocationOverlay) markers++;
		}
		assertEquals(4, markers);
		assertTrue(map.getOverlays().get(4) instanceof RouteOverlay);
		// A tolerance of 1 absorbs rounding when 39.920 is turned into microdegrees.
		assertEquals(39920000, map.getMapCenter().getLatitudeE6(), 1); // route start: sort 1 = +0.005

		a.getWindow().getDecorView().findViewWithTag("定位到地图").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Locating again replaces the markers and route with the single position overlay.
		assertEquals(1, map.getOverlays().size());
		assertEquals(39.915, ((MyLocationOverlay) map.getOverlays().get(0)).getMyLocation().latitude, 1e-9);
	}

	@Test
	public void withGpsOffTheSettingsOpenAndNothingIsLocated() {
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<test__Helper_BaiduXYHelper> c = Robolectric.buildActivity(test__Helper_BaiduXYHelper.class).create();
		// Checked right after create, before start or resume, so the warning comes from creation.
		assertEquals("您的GPS未打开", ShadowToast.getTextOfLatestToast());
		Activity a = c.start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// The text view keeps its initial text because no fix was applied.
		assertEquals("经纬度", text(a, R.id.textView1));
		assertEquals(0, ((BaiDuMapView) a.findViewById(R.id.bmapView)).getOverlays().size());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
