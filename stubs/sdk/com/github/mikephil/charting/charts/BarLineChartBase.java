// Stand-in for MPAndroidChart's BarLineChartBase: a chart with an x axis and two value axes,
// labels, optional grid lines, grid background and border. No zooming or dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

	/**
	 * Every axis here gets exactly five evenly spaced labels from min to max, unrounded; the
	 * library chooses its own label count and rounds the interval to an even step.
	 */
	private static final int LABEL_COUNT = 5;

	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean drawBorders;
	private int maxVisibleValueCount = 100;

	/** 当前坐标范围：x 最小、最大，y 最小、最大。 */
	protected float xMin, xMax, yMin, yMax;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	/** 替身不支持拖动，图表始终完整显示。 */
	public void setDragEnabled(boolean enabled) {
	}

	/** 替身不支持缩放，图表始终完整显示。 */
	public void setScaleEnabled(boolean enabled) {
	}

	/** 替身不支持双指缩放。 */
	public void setPinchZoom(boolean enabled) {
	}

	/** 数值标签只在值的个数少于此数时画出。 */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	protected boolean isDrawValuesAllowed() {
		return mData.getEntryCount() < maxVisibleValueCount;
	}

	/** 横向图（HorizontalBarChart）：x 轴竖放，数值横放。 */
	protected boolean isHorizontal() {
		return false;
	}

	/** 子类可扩大范围（柱状图含 0、两端留半个柱宽）。 */
	protected void adjustRange() {
	}

	/** 数据坐标 (x, y) 在视图中的像素位置。 */
	protected float[] toPixel(float x, float y) {
		float fx = (float) (((double) x - xMin) / ((double) xMax - xMin));
		float fy = (float) (((double) y - yMin) / ((double) yMax - yMin));
		if (isHorizontal()) {
			return new float[] { content.left + fy * content.width(), content.bottom - fx * content.height() };
		}
		return new float[] { content.left + fx * content.width(), content.bottom - fy * content.height() };
	}

	/** 画数据本身（线或柱）。 */
	protected abstract void drawValues(Canvas canvas);

	@Override
	protected void drawData(Canvas canvas) {
		// One y range serves both value axes here; in the library the left and right axes each
		// have their own range, used by the data sets bound to them.
		float[] r = mData.getRange();
		xMin = r[0];
		xMax = r[1];
		yMin = r[2];
		yMax = r[3];
		if (axisLeft.isStartAtZero() || axisRight.isStartAtZero()) {
			yMin = Math.min(0f, yMin);
		}
		// No extra space is added above or below the data here, unlike the library's default top
		// and bottom spacing on each y axis.
		adjustRange();
		if (xMax <= xMin) {
			xMin -= 1f;
			xMax += 1f;
		}
		if (yMax <= yMin) {
			yMax += yMin == 0f ? 1f : Math.abs(yMin);
		}
		paint.setTextSize(dp(9));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textH = fm.descent - fm.ascent;
		XAxis xAxis = getXAxis();
		// 留出标签的位置
		if (isHorizontal()) {
			if (xAxis.isEnabled()) {
				content.left += labelWidth(xAxis, xMin, xMax) + dp(4);
			}
			if (axisLeft.isEnabled()) {
				content.top += textH + dp(2);
			}
			if (axisRight.isEnabled()) {
				content.bottom -= textH + dp(2);
			}
			content.right -= dp(8);
		} else {
			if (axisLeft.isEnabled()) {
				content.left += labelWidth(axisLeft, yMin, yMax) + dp(4);
			}
			if (axisRight.isEnabled()) {
				content.right -= labelWidth(axisRight, yMin, yMax) + dp(4);
			}
			if (xAxis.isEnabled()) {
				// Any position but TOP puts the labels below the chart here; the library's other
				// positions also draw them on both sides or inside the chart.
				if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
					content.top += textH + dp(2);
				} else {
					content.bottom -= textH + dp(2);
				}
			}
			// 给两端的 x 标签留半个标签宽
			content.left += dp(12);
			content.right -= dp(12);
		}
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}
		drawAxes(canvas, textH, fm);
		drawValues(canvas);
		if (highlightPos != null) {
			drawHighlightLine(canvas);
		}
	}

	private float labelWidth(com.github.mikephil.charting.components.AxisBase axis, float min, float max) {
		float w = 0;
		for (int i = 0; i < LABEL_COUNT; i++) {
			w = Math.max(w, paint.measureText(axis.getFormattedLabel(min + i * (max - min) / (LABEL_COUNT - 1))));
		}
		return w;
	}

	private void drawAxes(Canvas canvas, float textH, Paint.FontMetrics fm) {
		XAxis xAxis = getXAxis();
		paint.setStrokeWidth(dp(0.5f));
		for (int i = 0; i < LABEL_COUNT; i++) {
			float xv = xMin + i * (xMax - xMin) / (LABEL_COUNT - 1);
			float yv = yMin + i * (yMax - yMin) / (LABEL_COUNT - 1);
			float[] px = toPixel(xv, yMin);
			float[] py = toPixel(xMin, yv);
			if (isHorizontal()) {
				if (xAxis.isEnabled()) {
					drawLabel(canvas, xAxis.getFormattedLabel(xv), content.left - dp(4), px[1] - (fm.ascent + fm.descent) / 2, Paint.Align.RIGHT);
					if (xAxis.isDrawGridLinesEnabled()) {
						drawGrid(canvas, content.left, px[1], content.right, px[1]);
					}
				}
				if (axisLeft.isEnabled()) {
					drawLabel(canvas, axisLeft.getFormattedLabel(yv), py[0], content.top - dp(2) - fm.descent, Paint.Align.CENTER);
				}
				if (axisRight.isEnabled()) {
					drawLabel(canvas, axisRight.getFormattedLabel(yv), py[0], content.bottom + dp(2) - fm.ascent, Paint.Align.CENTER);
				}
				if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
					drawGrid(canvas, py[0], content.top, py[0], content.bottom);
				}
			} else {
				if (xAxis.isEnabled()) {
					float ty = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - dp(2) - fm.descent : content.bottom + dp(2) - fm.ascent;
					drawLabel(canvas, xAxis.getFormattedLabel(xv), px[0], ty, Paint.Align.CENTER);
					if (xAxis.isDrawGridLinesEnabled()) {
						drawGrid(canvas, px[0], content.top, px[0], content.bottom);
					}
				}
				float cy = py[1] - (fm.ascent + fm.descent) / 2;
				if (axisLeft.isEnabled()) {
					drawLabel(canvas, axisLeft.getFormattedLabel(yv), content.left - dp(4), cy, Paint.Align.RIGHT);
				}
				if (axisRight.isEnabled()) {
					drawLabel(canvas, axisRight.getFormattedLabel(yv), content.right + dp(4), cy, Paint.Align.LEFT);
				}
				if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
					drawGrid(canvas, content.left, py[1], content.right, py[1]);
				}
			}
		}
		// 轴线与边框
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(dp(1));
		if (drawBorders) {
			canvas.drawRect(content, paint);
		} else {
			canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
			canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
		}
	}

	private void drawLabel(Canvas canvas, String text, float x, float y, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(align);
		canvas.drawText(text, x, y, paint);
	}

	private void drawGrid(Canvas canvas, float x1, float y1, float x2, float y2) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(dp(0.5f));
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/** 数值文字：整数不带小数，其它保留两位。 */
	protected String formatValue(float value) {
		if (value == (long) value) {
			return String.valueOf((long) value);
		}
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Only one line along the selected x is drawn here; the library draws line-chart highlights as
	 * cross lines and shades a selected bar instead.
	 */
	private void drawHighlightLine(Canvas canvas) {
		IDataSet<? extends Entry> set = mData.getDataSets().get(highlight.getDataSetIndex());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(set instanceof ILineDataSet ? ((ILineDataSet) set).getHighLightColor() : Color.GRAY);
		if (isHorizontal()) {
			canvas.drawLine(content.left, highlightPos[1], content.right, highlightPos[1], paint);
		} else {
			canvas.drawLine(highlightPos[0], content.top, highlightPos[0], content.bottom, paint);
		}
	}

	@Override
	protected Highlight pick(float x, float y) {
		if (mData == null || content.width() <= 0 || xMax <= xMin) {
			return null;
		}
		List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
		float best = Float.MAX_VALUE;
		Highlight found = null;
		for (int s = 0; s < sets.size(); s++) {
			IDataSet<? extends Entry> set = sets.get(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float[] p = toPixel(e.getX(), e.getY());
				// 先比沿 x 轴的距离，同距离时比到点的距离
				float along = isHorizontal() ? Math.abs(p[1] - y) : Math.abs(p[0] - x);
				float d = along * 10000f + Math.abs(isHorizontal() ? p[0] - x : p[1] - y);
				if (d < best) {
					best = d;
					found = new Highlight(e.getX(), s);
					highlightEntry = e;
					highlightPos = p;
				}
			}
		}
		return found;
	}
}
