// Stand-in for MPAndroidChart's Legend: one coloured form and label per data set (per slice in a pie).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend extends ComponentBase {

	/**
	 * Only two of MPAndroidChart's legend positions exist in this stub.
	 */
	public enum LegendPosition {
		BELOW_CHART_LEFT, LEFT_OF_CHART
	}

	public enum LegendOrientation {
		HORIZONTAL, VERTICAL
	}

	public enum LegendForm {
		SQUARE, CIRCLE, LINE
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
	private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	private LegendForm form = LegendForm.SQUARE;
	private float formSize = 8f;
	private int textColor = Color.BLACK;
	private float xEntrySpace = 6f;
	private float yEntrySpace = 0f;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public LegendPosition getPosition() {
		return position;
	}

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	public LegendOrientation getOrientation() {
		return orientation;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}

	/** 图例色块大小，单位 dp。 */
	public void setFormSize(float size) {
		formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	/** 图例项水平间距，单位 dp。 */
	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	/** 图例项垂直间距，单位 dp。 */
	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}
}
