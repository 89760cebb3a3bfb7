/*
 * Checks the map demo against a location set through the static TencentLocationManager calls. Each
 * run sets or clears a fix, builds the activity, and drains the main looper so the fix reaches the
 * activity. It then clicks the view tagged 定位 and reads the map's markers, polylines and centre.
 * Because the location is held statically, it is cleared after each test so the next one starts
 * without a fix.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import Fast.View.TencentMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Tencent map demo: the location stand-in reports a fix, 定位 marks it and three fixed points. */
@RunWith(RobolectricTestRunner.class)
public class test__View_TencentMapViewTest {

	@After
	public void tearDown() {
		TencentLocationManager.clearLocation();
	}

	@Test
	public void locateMarksThePositionAndTheFixedPointsWithALineFromStartToEnd() {
		// Set before the activity is built so the fix is already there when the activity asks for
		// updates.
		TencentLocationManager.setLocation(39.908, 116.397, "北京市东城区");
		Activity a = Robolectric.buildActivity(test__View_TencentMapView.class).setup().get();
		// The location callback arrives as posted work, so the looper must run before 定位 has
		// anything to mark.
		shadowOf(Looper.getMainLooper()).idle();
		TencentMap map = ((TencentMapView) a.findViewById(R.id.mapviewOverlay)).getMap();

		a.getWindow().getDecorView().findViewWithTag("定位").performClick();
		a.getWindow().getDecorView().findViewWithTag("定位").performClick(); // again: no duplicates
		List<Marker> markers = map.getMarkers();
		// Four markers after two clicks: the position plus the three fixed points, with the second
		// click replacing rather than adding.
		assertEquals(4, markers.size());
		assertEquals(39.908, markers.get(0).getPosition().getLatitude(), 1e-9);
		assertEquals("开始", markers.get(0).getTitle());
		assertTrue(markers.get(0).isInfoWindowShown());
		// Only the first marker, the current position, opens its info window.
		assertFalse(markers.get(1).isInfoWindowShown());
		assertEquals("结束", markers.get(3).getTitle());
		// The last marker is the final fixed point, so 结束 lies at a fixed coordinate regardless of
		// the device's fix.
		assertEquals(40.095961, markers.get(3).getPosition().getLatitude(), 1e-9);
		assertEquals(1, map.getPolylines().size());
		// A single line joins all four markers in order, from the position to the last fixed
		// point.
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
		// The map is centred on the fix, here longitude 116.397.
		assertEquals(116.397, map.getMapCenter().getLongitude(), 1e-9);

		// the device moves: the next 定位 marks the new position
		TencentLocationManager.setLocation(31.230, 121.473, "上海市黄浦区");
		// Delivers the new fix; 定位 uses the latest one it received, not the one from the first
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		a.getWindow().getDecorView().findViewWithTag("定位").performClick();
		assertEquals(31.230, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
	}

	@Test
	public void withoutAFixLocateDoesNothing() {
		// Cleared here too so this test starts without a fix whatever ran earlier.
		TencentLocationManager.clearLocation();
		Activity a = Robolectric.buildActivity(test__View_TencentMapView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.getWindow().getDecorView().findViewWithTag("定位").performClick();
		// With no fix the fixed points are not drawn either: the map stays empty.
		assertEquals(0, ((TencentMapView) a.findViewById(R.id.mapviewOverlay)).getMap().getMarkers().size());
	}
}
