// Stand-in for the Baidu map SDK (v2) BMapManager: no key server is asked; an empty key is
// reported as a permission error (300) through the listener, any other key is accepted.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	private final Context context;
	private String key;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, final MKGeneralListener listener) {
		key = strKey;
		if (key == null || key.isEmpty()) {
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onGetPermissionState(300);
					}
				});
			}
			return false;
		}
		return true;
	}

	public void destroy() {
		key = null;
	}
}
