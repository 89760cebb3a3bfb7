// Stand-in for the Baidu map SDK (v2) MapPoi: a tapped point of interest.
package com.baidu.mapapi.map;

public class MapPoi {
	public String strText;
}
