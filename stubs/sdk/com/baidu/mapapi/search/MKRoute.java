// Stand-in for the Baidu map SDK (v2) MKRoute: a custom route of start, end and point segments.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private GeoPoint start;
	private GeoPoint end;
	private GeoPoint[][] points;

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] points) {
		this.start = start;
		this.end = end;
		this.points = points;
	}
}
