/*
 * Chart marker for one series: when the chart highlights an entry, refreshContent writes the
 * entry's x as a date-time and its y, passed through Utils.storageTrans, into text views found
 * once in the constructor. The offset methods then place the box above and to the left of the
 * touch.
 */
package com.evrero.cdn.view.console.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CdnMarkerView extends MarkerView {

    private TextView tvMarker;
    private TextView tvMarkerT;
    private TextView tvDate;
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public CdnMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvMarker = findViewById(R.id.tv_marker);
        tvMarkerT = findViewById(R.id.tv_marker_t);
        tvDate = findViewById(R.id.tv_date);
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // X is cast to long with no base added, so entries must hold absolute epoch milliseconds.
        // At that size a float keeps about two minutes of precision.
        tvDate.setText(dateTimeFormat.format(new Date((long) e.getX())));

        tvMarker.setTextColor(getResources().getColor(R.color.title_bg));
        tvMarker.setText("CDN带宽：" + Utils.storageTrans(e.getY(), 2));
        tvMarkerT.setVisibility(GONE);
    }


    @Override
    public int getXOffset(float xpos) {
        // shift left by the touch position, at most by the marker's width
        return xpos < getWidth() ? -(int) xpos : -getWidth();
    }

    @Override
    public int getYOffset(float ypos) {
        // place the marker above the touched point
        return -getHeight();
    }

}
