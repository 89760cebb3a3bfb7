// Stand-in for MPAndroidChart's LineDataSet: entries drawn as one line, optionally filled.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	/**
	 * Default 1 here; MPAndroidChart defaults to 2.5, and its setLineWidth clamps to 0.2 to 10 dp.
	 */
	private float lineWidth = 1f;
	private boolean drawCircles = true;
	private int circleColor;
	private float circleSize = 4f;
	private boolean drawFilled;
	private int fillColor;
	private int highLightColor;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
		circleColor = getColor(0);
		fillColor = getColor(0);
		highLightColor = getColor(0);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	@Override
	public float getCircleSize() {
		return circleSize;
	}

	/** 线条画成折线，不做平滑，强度不影响绘制。 */
	public void setCubicIntensity(float intensity) {
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	@Override
	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	@Override
	public int getFillColor() {
		return fillColor;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	@Override
	public int getHighLightColor() {
		return highLightColor;
	}
}
