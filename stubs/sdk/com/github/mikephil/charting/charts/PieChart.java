// Stand-in for MPAndroidChart's PieChart: one slice per entry, sized by its share of the sum,
// with values (or percentages), optional slice labels, hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

public class PieChart extends Chart<PieData> {

	private boolean usePercentValues;
	private float holeRadius = 50f;
	private boolean drawHole = true;
	private boolean drawCenterText = true;
	private CharSequence centerText = "";
	private float rotationAngle = 270f;
	private boolean drawSliceText = true;
	private int highlightIndex = -1;

	private float centerX, centerY, radius;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 数值按占总和的百分比显示。 */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	/** 中间空心的半径，占饼半径的百分比。 */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setCenterText(CharSequence text) {
		centerText = text == null ? "" : text;
	}

	/** 第一块扇形的起始角度（度，顺时针，0 为三点钟方向）。 */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/** 替身不支持手势旋转。 */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
	}

	@Override
	public void setData(PieData data) {
		highlightIndex = -1;
		super.setData(data);
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		PieDataSet set = mData.getDataSet();
		for (int i = 0; i < set.getEntryCount(); i++) {
			labels.add(set.getEntryForIndex(i).getLabel());
			colors.add(set.getColor(i));
		}
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSet();
		float sum = mData.getYValueSum();
		float shift = set.getSelectionShift();
		centerX = content.centerX();
		centerY = content.centerY();
		radius = Math.min(content.width(), content.height()) / 2f - shift;
		if (radius <= 0 || sum <= 0) {
			return;
		}
		paint.setTextSize(dp(10));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry e = set.getEntryForIndex(i);
			float sweep = e.getY() / sum * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float off = i == highlightIndex ? shift : 0f;
			float cx = centerX + (float) Math.cos(mid) * off;
			float cy = centerY + (float) Math.sin(mid) * off;
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (set.getSliceSpace() > 0 && set.getEntryCount() > 1) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dp(set.getSliceSpace()));
				paint.setColor(Color.WHITE);
				canvas.drawArc(oval, angle, sweep, true, paint);
			}
			float lr = drawHole ? radius * (0.5f + holeRadius / 200f) : radius * 0.65f;
			float tx = cx + (float) Math.cos(mid) * lr;
			float ty = cy + (float) Math.sin(mid) * lr;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getValueTextColor());
			if (set.isDrawValuesEnabled()) {
				// Values always get one decimal here and percentages a " %" suffix, with no data
				// set value formatter as MPAndroidChart uses.
				String value = usePercentValues
						? String.format(Locale.US, "%.1f %%", e.getY() / sum * 100f)
						: String.format(Locale.US, "%.1f", e.getY());
				canvas.drawText(value, tx, ty - (fm.ascent + fm.descent) / 2, paint);
				ty += fm.descent - fm.ascent;
			}
			if (drawSliceText && e.getLabel() != null) {
				canvas.drawText(e.getLabel(), tx, ty - (fm.ascent + fm.descent) / 2, paint);
			}
			angle += sweep;
		}
		// Only the white hole is drawn here; MPAndroidChart by default also draws a translucent
		// circle around the hole.
		if (drawHole && holeRadius > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
		}
		if (drawCenterText && centerText.length() > 0) {
			paint.setColor(Color.BLACK);
			canvas.drawText(centerText.toString(), centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	protected Highlight pick(float x, float y) {
		highlightIndex = -1;
		if (mData == null || radius <= 0) {
			return null;
		}
		float dx = x - centerX;
		float dy = y - centerY;
		if (Math.hypot(dx, dy) > radius || (drawHole && Math.hypot(dx, dy) < radius * holeRadius / 100f)) {
			return null;
		}
		PieDataSet set = mData.getDataSet();
		float sum = mData.getYValueSum();
		float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
		float rel = ((touch - rotationAngle) % 360f + 720f) % 360f;
		float start = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = set.getEntryForIndex(i).getY() / sum * 360f;
			if (rel >= start && rel < start + sweep) {
				highlightIndex = i;
				highlightEntry = set.getEntryForIndex(i);
				double mid = Math.toRadians(rotationAngle + start + sweep / 2f);
				highlightPos = new float[] { centerX + (float) Math.cos(mid) * radius * 0.65f,
						centerY + (float) Math.sin(mid) * radius * 0.65f };
				return new Highlight(i, 0);
			}
			start += sweep;
		}
		return null;
	}
}
