// Stand-in for MPAndroidChart's ChartData: the data sets of one chart and their value range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	private final List<T> dataSets = new ArrayList<T>();

	public ChartData(List<T> sets) {
		if (sets != null) {
			dataSets.addAll(sets);
		}
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public int getEntryCount() {
		int count = 0;
		for (T set : dataSets) {
			count += set.getEntryCount();
		}
		return count;
	}

	/** {xMin, xMax, yMin, yMax}; null when there is no entry. */
	public float[] getRange() {
		float[] r = null;
		for (T set : dataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				if (r == null) {
					r = new float[] { e.getX(), e.getX(), e.getY(), e.getY() };
				}
				r[0] = Math.min(r[0], e.getX());
				r[1] = Math.max(r[1], e.getX());
				r[2] = Math.min(r[2], e.getY());
				r[3] = Math.max(r[3], e.getY());
			}
		}
		return r;
	}
}
