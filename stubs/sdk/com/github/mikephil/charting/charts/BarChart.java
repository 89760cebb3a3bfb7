// Stand-in for MPAndroidChart's BarChart: each entry drawn as a bar from zero, one colour per
// data set, with its value above (or inside) the bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private boolean fitBars;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	/** 两端各留半个柱宽，使首尾的柱子完整显示。 */
	public void setFitBars(boolean enabled) {
		fitBars = enabled;
	}

	@Override
	protected void adjustRange() {
		yMin = Math.min(0f, yMin);
		yMax = Math.max(0f, yMax);
		if (drawValueAboveBar) {
			// 给柱外的数值文字留地方
			yMax += (yMax - yMin) * 0.1f;
		}
		if (fitBars) {
			xMin -= mData.getBarWidth() / 2f;
			xMax += mData.getBarWidth() / 2f;
		}
	}

	@Override
	protected void drawValues(Canvas canvas) {
		float half = mData.getBarWidth() / 2f;
		paint.setTextSize(dp(9));
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (IBarDataSet set : mData.getDataSets()) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getEntryForIndex(i);
				float[] a = toPixel(e.getX() - half, 0f);
				float[] b = toPixel(e.getX() + half, e.getY());
				RectF bar = new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
				paint.setStyle(Paint.Style.FILL);
				if (drawBarShadow) {
					// The shadow colour is fixed here; the library reads each data set's bar
					// shadow colour, whose default is this grey.
					paint.setColor(Color.rgb(215, 215, 215));
					if (isHorizontal()) {
						canvas.drawRect(content.left, bar.top, content.right, bar.bottom, paint);
					} else {
						canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
					}
				}
				paint.setColor(set.getColor(i));
				canvas.drawRect(bar, paint);
				if (!set.isDrawValuesEnabled() || !isDrawValuesAllowed()) {
					continue;
				}
				String text = formatValue(e.getY());
				// The text colour is fixed here, dark grey outside the bar and white inside it;
				// the library uses each data set's value text colour instead.
				paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
				if (isHorizontal()) {
					paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
					float tx = drawValueAboveBar ? bar.right + dp(3) : bar.right - dp(3);
					canvas.drawText(text, tx, bar.centerY() - (fm.ascent + fm.descent) / 2, paint);
				} else {
					paint.setTextAlign(Paint.Align.CENTER);
					float ty = drawValueAboveBar ? bar.top - dp(3) : bar.top + dp(3) - fm.ascent;
					canvas.drawText(text, bar.centerX(), ty, paint);
				}
			}
		}
	}
}
