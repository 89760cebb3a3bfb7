// Stand-in for MPAndroidChart's LineChart: each data set drawn as a straight-segment line,
// optionally filled down to the x axis, with optional circles and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawValues(Canvas canvas) {
		Path line = new Path();
		for (ILineDataSet set : mData.getDataSets()) {
			int count = set.getEntryCount();
			if (count == 0) {
				continue;
			}
			line.reset();
			float[] first = null;
			float[] last = null;
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				last = toPixel(e.getX(), e.getY());
				if (i == 0) {
					first = last;
					line.moveTo(last[0], last[1]);
				} else {
					line.lineTo(last[0], last[1]);
				}
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				float baseY = toPixel(xMin, yMin)[1];
				fill.lineTo(last[0], baseY);
				fill.lineTo(first[0], baseY);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(85);
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			// Only the first colour strokes the whole line here, unlike MPAndroidChart, which
			// colours segments in turn when a set has several colours.
			paint.setColor(set.getColor(0));
			paint.setStrokeWidth(dp(set.getLineWidth()));
			canvas.drawPath(line, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dp(9));
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				float[] p = toPixel(e.getX(), e.getY());
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(p[0], p[1], dp(set.getCircleSize()), paint);
				}
				if (set.isDrawValuesEnabled() && isDrawValuesAllowed()) {
					// Always dark grey here; MPAndroidChart uses the data set's value text colour.
					paint.setColor(Color.DKGRAY);
					canvas.drawText(formatValue(e.getY()), p[0], p[1] - dp(4), paint);
				}
			}
		}
	}
}
