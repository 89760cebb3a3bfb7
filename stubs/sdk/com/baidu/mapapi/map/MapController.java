// Stand-in for the Baidu map SDK (v2) MapController: keeps zoom, centre and click setting.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private boolean clickEnabled = false;
	private float zoom = 12f;
	private GeoPoint center;

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public float setZoom(float level) {
		zoom = level;
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	GeoPoint getCenter() {
		return center;
	}
}
