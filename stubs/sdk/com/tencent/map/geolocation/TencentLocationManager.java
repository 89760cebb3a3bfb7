// Stand-in for the Tencent location SDK's TencentLocationManager. There is no positioning
// device: the fix is the one set with setLocation. Registered listeners hear it on the main
// thread when they register, and again whenever a new fix is set; with no fix yet they hear
// nothing.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {

	public static final int COORDINATE_TYPE_WGS84 = 0;
	public static final int COORDINATE_TYPE_GCJ02 = 1;

	private static TencentLocationManager instance;
	private static Fix current;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<TencentLocationListener> listeners = new ArrayList<TencentLocationListener>();
	private int coordinateType = COORDINATE_TYPE_WGS84;

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	/** Sets the position the device reports from now on. */
	public static void setLocation(double latitude, double longitude, String address) {
		current = new Fix(latitude, longitude, address);
		if (instance != null) {
			for (TencentLocationListener listener : new ArrayList<TencentLocationListener>(instance.listeners)) {
				instance.deliver(listener);
			}
		}
	}

	/** The device has no fix (yet). */
	public static void clearLocation() {
		current = null;
	}

	public void setCoordinateType(int type) {
		coordinateType = type;
	}

	public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		deliver(listener);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		listeners.remove(listener);
	}

	private void deliver(final TencentLocationListener listener) {
		final Fix fix = current;
		if (fix == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
				}
			}
		});
	}

	private static class Fix implements TencentLocation {

		private final double latitude;
		private final double longitude;
		private final String address;

		Fix(double latitude, double longitude, String address) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.address = address;
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		@Override
		public float getAccuracy() {
			return 0f;
		}

		@Override
		public String getProvider() {
			return "stand-in";
		}

		@Override
		public String getAddress() {
			return address;
		}
	}
}
