// Stand-in for the Baidu map SDK (v2) MKGeneralListener (network / key state callbacks).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
