// Stand-in for the Tencent map SDK's Marker: keeps its options, title and whether the info
// window is shown.
package com.tencent.mapsdk.raster.model;

public class Marker {

	private final MarkerOptions options;
	private String title;
	private boolean infoWindowShown = false;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
