// Stand-in for the Baidu location SDK's LocationClient. There is no positioning device: the fix
// is the one set with setLocation (a failed fix, type 62, until then). start() hands it to the
// listeners on the main thread, again every scan span (>= 1000 ms) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation current = new BDLocation();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = copy(current, option.isNeedAddress());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	/** Sets the position the device reports from now on. */
	public static void setLocation(BDLocation location) {
		current = location == null ? new BDLocation() : location;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation copy(BDLocation src, boolean withAddress) {
		BDLocation location = new BDLocation();
		location.setLocType(src.getLocType());
		location.setLatitude(src.getLatitude());
		location.setLongitude(src.getLongitude());
		if (withAddress) {
			location.setProvince(src.getProvince());
			location.setCity(src.getCity());
			location.setCityCode(src.getCityCode());
			location.setAddrStr(src.getAddrStr());
		}
		return location;
	}
}
