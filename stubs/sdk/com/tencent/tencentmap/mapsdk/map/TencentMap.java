// Stand-in for the Tencent map SDK's TencentMap: keeps zoom, centre, markers and lines.
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private int zoom = 10;
	private LatLng center;

	TencentMap(View view) {
		this.view = view;
	}

	public void clearAllOverlays() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.invalidate();
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void animateTo(LatLng latLng) {
		center = latLng;
	}

	public LatLng getMapCenter() {
		return center;
	}

	/** The markers the map holds (a real map draws them). */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The lines the map holds (a real map draws them). */
	public List<PolylineOptions> getPolylines() {
		return polylines;
	}
}
