// Stand-in for MPAndroidChart's HorizontalBarChart: a bar chart whose bars lie horizontally;
// the x axis runs up the left side, the left axis is labelled on top and the right one below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		super(context);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}
