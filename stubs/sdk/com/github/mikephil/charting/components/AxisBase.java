// Stand-in for MPAndroidChart's AxisBase: an axis with grid lines and a label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

	private boolean drawGridLines = true;
	private AxisValueFormatter valueFormatter;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setValueFormatter(AxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public AxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** 标签文字：有格式器用格式器，否则保留一位小数。 */
	public String getFormattedLabel(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value, this);
		}
		// One decimal is fixed here; MPAndroidChart's default formatter picks the digits from the
		// axis label spacing.
		return String.format(Locale.US, "%.1f", value);
	}
}
