/*
 * Subclasses GridView to measure its full height, so it can sit inside a ScrollView and show every
 * row.
 */
package com.evrero.cdn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在 ScrollView 中的 GridView：按全部行的高度测量，不自行滚动。
 */
public class ScrollerContainGridView extends GridView {

	public ScrollerContainGridView(Context context) {
		super(context);
	}

	public ScrollerContainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerContainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
		// it can carry. With AT_MOST, the grid measures every row instead of a scrollable
		// viewport.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
