// Stand-in for MPAndroidChart's Chart: a plain view that keeps its data and draws it, with a
// description, a legend, a "no data" text, tap selection and a marker at the selected value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

	protected T mData;
	/**
	 * Empty by default in this stub, so no text appears; the library's own default description is
	 * the word Description.
	 */
	private String description = "";
	private int descriptionColor = Color.BLACK;
	private float descriptionX = Float.NaN;
	private float descriptionY = Float.NaN;
	/**
	 * The library's own default no-data text is an English message.
	 */
	private String noDataText = "暂无数据";
	private String noDataTextDescription;
	private boolean touchEnabled = true;
	private MarkerView markerView;
	private OnChartValueSelectedListener selectionListener;
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();

	/** 当前选中的值及其在视图中的位置，未选中时为 null。 */
	protected Highlight highlight;
	protected Entry highlightEntry;
	protected float[] highlightPos;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float density;
	/** 绘图区：去掉边距和图例后的区域。 */
	protected final RectF content = new RectF();

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setData(T data) {
		mData = data;
		clearHighlight();
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		invalidate();
	}

	public void setDescriptionColor(int color) {
		descriptionColor = color;
	}

	/** 描述文字右下角的位置（像素）。 */
	public void setDescriptionPosition(float x, float y) {
		descriptionX = x;
		descriptionY = y;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public MarkerView getMarkerView() {
		return markerView;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	/** 不做动画，直接重画。 */
	public void animateX(int durationMillis) {
		invalidate();
	}

	public void animateY(int durationMillis) {
		invalidate();
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	protected float dp(float value) {
		return value * density;
	}

	private void clearHighlight() {
		highlight = null;
		highlightEntry = null;
		highlightPos = null;
	}

	/** 画出数据；content 已去掉边距与图例。 */
	protected abstract void drawData(Canvas canvas);

	/**
	 * 找出离触点最近的值：找到时设置 highlightEntry 与 highlightPos 并返回其 Highlight，否则返回 null。
	 */
	protected abstract Highlight pick(float x, float y);

	/** 图例项：默认每个数据集一项，取其第一种颜色。 */
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		for (IDataSet<? extends Entry> set : mData.getDataSets()) {
			labels.add(set.getLabel());
			colors.add(set.getColor(0));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getEntryCount() == 0) {
			drawNoData(canvas);
			return;
		}
		content.set(dp(8), dp(8), getWidth() - dp(8), getHeight() - dp(8));
		if (legend.isEnabled()) {
			drawLegend(canvas);
		}
		drawData(canvas);
		drawDescription(canvas);
		if (highlightEntry != null && markerView != null) {
			drawMarker(canvas);
		}
	}

	private void drawNoData(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(247, 189, 51));
		paint.setTextSize(dp(12));
		paint.setTextAlign(Paint.Align.CENTER);
		float y = getHeight() / 2f;
		if (noDataText != null) {
			canvas.drawText(noDataText, getWidth() / 2f, y, paint);
		}
		if (noDataTextDescription != null) {
			canvas.drawText(noDataTextDescription, getWidth() / 2f, y + dp(18), paint);
		}
	}

	private void drawDescription(Canvas canvas) {
		if (description.length() == 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(descriptionColor);
		paint.setTextSize(dp(9));
		paint.setTextAlign(Paint.Align.RIGHT);
		float x = Float.isNaN(descriptionX) ? getWidth() - dp(8) : descriptionX;
		float y = Float.isNaN(descriptionY) ? getHeight() - dp(8) : descriptionY;
		canvas.drawText(description, x, y, paint);
	}

	/** 画图例，并从 content 中去掉它占的地方。 */
	private void drawLegend(Canvas canvas) {
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		collectLegend(labels, colors);
		paint.setTextSize(dp(10));
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;
		float form = dp(legend.getFormSize());
		float xSpace = dp(legend.getXEntrySpace());
		float ySpace = dp(legend.getYEntrySpace());
		// Only LEFT_OF_CHART is placed at the left; every other position puts the legend at the
		// bottom left here, while the library places it where the position names.
		boolean left = legend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART;
		boolean vertical = left || legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
		// 先排版：每项的左上角
		float[][] pos = new float[labels.size()][2];
		float x = 0, y = 0, maxW = 0;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i) == null ? "" : labels.get(i);
			float w = form + dp(4) + paint.measureText(label);
			if (vertical) {
				pos[i][0] = 0;
				pos[i][1] = y;
				y += lineH + ySpace;
			} else {
				if (x > 0 && x + w > content.width()) {
					x = 0;
					y += lineH + ySpace;
				}
				pos[i][0] = x;
				pos[i][1] = y;
				x += w + xSpace;
			}
			maxW = Math.max(maxW, w);
		}
		float totalH = labels.isEmpty() ? 0 : pos[labels.size() - 1][1] + lineH;
		float originX, originY;
		if (left) {
			originX = content.left;
			originY = content.top + Math.max(0, (content.height() - totalH) / 2);
			content.left += maxW + xSpace;
		} else {
			originX = content.left;
			originY = content.bottom - totalH;
			content.bottom -= totalH + dp(4);
		}
		for (int i = 0; i < labels.size(); i++) {
			float lx = originX + pos[i][0];
			float ly = originY + pos[i][1];
			float cy = ly + lineH / 2;
			paint.setColor(colors.get(i));
			paint.setStyle(Paint.Style.FILL);
			switch (legend.getForm()) {
				case CIRCLE:
					canvas.drawCircle(lx + form / 2, cy, form / 2, paint);
					break;
				case LINE:
					paint.setStrokeWidth(dp(3));
					canvas.drawLine(lx, cy, lx + form, cy, paint);
					break;
				default:
					canvas.drawRect(lx, cy - form / 2, lx + form, cy + form / 2, paint);
					break;
			}
			paint.setColor(legend.getTextColor());
			canvas.drawText(labels.get(i) == null ? "" : labels.get(i), lx + form + dp(4), ly - fm.ascent, paint);
		}
	}

	private void drawMarker(Canvas canvas) {
		markerView.refreshContent(highlightEntry, highlight);
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		markerView.measure(spec, spec);
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		float px = highlightPos[0];
		float py = highlightPos[1];
		canvas.save();
		canvas.translate(px + markerView.getXOffset(px), py + markerView.getYOffset(py));
		markerView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || mData == null) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		// Both down and move select here, and touching the selected value again keeps it selected;
		// the library selects on tap and clears the selection when the same value is tapped again.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			Highlight h = pick(event.getX(), event.getY());
			if (h == null) {
				clearHighlight();
				if (selectionListener != null) {
					selectionListener.onNothingSelected();
				}
			} else {
				highlight = h;
				if (selectionListener != null) {
					selectionListener.onValueSelected(highlightEntry, h);
				}
			}
			invalidate();
		}
		return true;
	}
}
