/*
 * Formats percentage axis labels with String.format in the default locale, so a value of 12.3456
 * shows as 12.35%.
 */
package com.evrero.cdn.view.console.chart;

import android.annotation.SuppressLint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

@SuppressLint("DefaultLocale")
public class RateAxisValueFormatter implements AxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%.2f%%", value);
    }

    @Override
    public int getDecimalDigits() {
        return 1;
    }

}
