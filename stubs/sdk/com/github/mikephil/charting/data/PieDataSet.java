// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, one colour each.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

	private float sliceSpace;
	/**
	 * Defaults to 12 here, unlike MPAndroidChart, whose default is 18.
	 */
	private float selectionShift = 12f;
	private int valueTextColor = Color.BLACK;

	public PieDataSet(List<PieEntry> entries, String label) {
		super(entries, label);
	}

	public void setSliceSpace(float space) {
		sliceSpace = space;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
