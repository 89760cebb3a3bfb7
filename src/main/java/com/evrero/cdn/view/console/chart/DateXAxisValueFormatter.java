package com.evrero.cdn.view.console.chart;

import android.annotation.SuppressLint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * X values are milliseconds after the base (epoch milliseconds while it is 0). Type 1 shows time
 * of day, and every other type shows month and day.
 */
@SuppressLint("SimpleDateFormat")
public class DateXAxisValueFormatter implements AxisValueFormatter {

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");

    private int type;
    private long base;

    public DateXAxisValueFormatter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBase(long base) {
        this.base = base;
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String str;
        // Only 1 selects "HH:mm". Any other value, including 0 or unknown types, falls through to
        // "MM/dd".
        if (type == 1) {
            str = timeFormat.format(new Date(base + (long) value));
        } else {
            str = dateFormat.format(new Date(base + (long) value));
        }
        return str;
    }

}
