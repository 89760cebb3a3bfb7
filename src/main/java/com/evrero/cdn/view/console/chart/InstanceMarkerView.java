/*
 * Chart marker whose text depends on a caller-set type. refreshContent adds base to the entry's x
 * to get the epoch-millisecond time it shows, then switches on type to fill one or two text views
 * found in the constructor. Both fields are read on every refresh, so callers should set them
 * before highlighting; type starts at 1 and base at 0.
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

public class InstanceMarkerView extends MarkerView {

    private TextView tvMarker;
    private TextView tvMarkerT;
    private TextView tvDate;
    /**
     * Selects the branch in refreshContent. Values outside 1 to 4 leave the text views as the
     * previous refresh left them.
     */
    private int type = 1;
    /**
     * Added to the entry's x value to give the time shown.
     */
    private long base;
    //1.CPU使用率，2.内存占用率，3.流量流出流入，4.磁盘IO
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public InstanceMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvMarker = findViewById(R.id.tv_marker);
        tvMarkerT = findViewById(R.id.tv_marker_t);
        tvDate = findViewById(R.id.tv_date);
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
    public void refreshContent(Entry e, Highlight highlight) {
        tvDate.setText(dateTimeFormat.format(new Date(base + (long) e.getX())));

        // Types 2 to 4 parse data[0] and data[1] as floats, so their entries need a String[]
        // payload of at least two numbers. Type 1 uses only the y value.
        String[] data = null;
        if (e.getData() instanceof String[]) {
            data = (String[]) e.getData();
        }
        switch (type) {
            case 1:
                tvMarker.setText("CPU使用率：" + e.getY() + "%");
                tvMarkerT.setVisibility(GONE);
                break;
            case 2:
                tvMarker.setTextColor(getResources().getColor(R.color.title_bg));
                tvMarker.setText("总内存：" + Utils.storageTrans(Float.parseFloat(data[0]), 2));
                tvMarkerT.setText("已使用：" + Utils.storageTrans(Float.parseFloat(data[1]), 2));
                tvMarkerT.setVisibility(VISIBLE);
                break;
            case 3:
                tvMarker.setTextColor(getResources().getColor(R.color.title_bg));
                tvMarker.setText("流出带宽：" + Utils.storageTrans(Float.parseFloat(data[0]), 2));
                tvMarkerT.setText("流入带宽：" + Utils.storageTrans(Float.parseFloat(data[1]), 2));
                tvMarkerT.setVisibility(VISIBLE);
                break;
            case 4:
                tvMarker.setTextColor(getResources().getColor(R.color.title_bg));
                // In this branch the second view gets data[0] and the first view gets data[1], the
                // reverse of types 2 and 3.
                tvMarkerT.setText("磁盘写速率：" + Utils.storageTrans(Float.parseFloat(data[0]), 2));
                tvMarker.setText("磁盘读速率：" + Utils.storageTrans(Float.parseFloat(data[1]), 2));
                tvMarkerT.setVisibility(VISIBLE);
                break;
        }
    }


    /**
     * With a 200-pixel marker, a touch at x=50 gives -50, so the box starts at the chart's left
     * edge. A touch at x=300 gives -200, so its right edge meets the touch.
     */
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
