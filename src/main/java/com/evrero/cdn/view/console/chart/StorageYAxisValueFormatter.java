/*
 * Labels y-axis values by passing each one to Utils.storageTrans with 1 as the second argument,
 * where the marker views pass 2.
 */
package com.evrero.cdn.view.console.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.evrero.cdn.utils.Utils;

public class StorageYAxisValueFormatter implements AxisValueFormatter {

    @Override
    public int getDecimalDigits() {
        return 0;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Utils.storageTrans(value, 1);
    }

}
