// Stand-in for the Baidu map SDK (v2) MyLocationOverlay: keeps the marker and the position;
// the plain MapView stand-in draws neither.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private Drawable marker;
	private LocationData data;
	private boolean compass = false;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
		compass = true;
	}

	/** Called when the marker is tapped; true when the tap was handled. */
	protected boolean dispatchTap() {
		return false;
	}
}
