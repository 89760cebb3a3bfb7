// Stand-in for MPAndroidChart's PieData: the one data set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

	public PieData(PieDataSet set) {
		super(Collections.singletonList(set));
	}

	public PieDataSet getDataSet() {
		return getDataSets().isEmpty() ? null : getDataSets().get(0);
	}

	public float getYValueSum() {
		float sum = 0f;
		PieDataSet set = getDataSet();
		for (int i = 0; set != null && i < set.getEntryCount(); i++) {
			sum += set.getEntryForIndex(i).getY();
		}
		return sum;
	}
}
