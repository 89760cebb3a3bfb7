// Stand-in for MPAndroidChart's MarkerView: a layout drawn over the chart at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** 选中值变化时刷新标记内容。 */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** 标记相对选中点的水平偏移。 */
	public abstract int getXOffset(float xpos);

	/** 标记相对选中点的垂直偏移。 */
	public abstract int getYOffset(float ypos);
}
