// Stand-in for the Baidu map SDK (v2) Overlay: base type of the layers a MapView keeps.
package com.baidu.mapapi.map;

public class Overlay {
}
