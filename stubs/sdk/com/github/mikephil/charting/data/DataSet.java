// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

	private final List<T> entries;
	private final String label;
	private final List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;

	public DataSet(List<T> entries, String label) {
		this.entries = entries == null ? new ArrayList<T>() : entries;
		this.label = label;
		colors.add(Color.rgb(64, 137, 230));
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	public void setColors(List<Integer> colors) {
		// A null or empty list keeps the old colours here; MPAndroidChart takes the list as given.
		if (colors == null || colors.isEmpty()) {
			return;
		}
		this.colors.clear();
		this.colors.addAll(colors);
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
