// Stand-in for the Baidu map SDK (v2) MapView: a plain grey view that keeps its controller and
// overlays; no map is drawn. A registered MKMapViewListener hears onMapLoadFinish once.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls = false;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.LTGRAY);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Only stored; no zoom buttons appear, unlike the SDK's MapView.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoadFinish();
				}
			});
		}
	}

	/**
	 * Null until the controller's setCenter is called; the SDK reports the centre of the map it
	 * shows.
	 */
	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
	}
}
