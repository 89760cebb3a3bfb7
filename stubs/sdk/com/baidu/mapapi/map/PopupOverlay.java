// Stand-in for the Baidu map SDK (v2) PopupOverlay: keeps the shown bubble picture and position.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap popup;
	private GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.popup = bitmap;
		this.point = point;
	}

	public void hidePop() {
		popup = null;
		point = null;
	}
}
