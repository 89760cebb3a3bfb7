// Stand-in for the Tencent map SDK's MapView: a plain grey view holding a TencentMap that keeps
// markers and lines; no map is drawn.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final TencentMap map = new TencentMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public TencentMap getMap() {
		return map;
	}
}
