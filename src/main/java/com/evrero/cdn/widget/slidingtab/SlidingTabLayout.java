/*
 * A horizontally scrolling tab bar that fills its TabStrip child with one TextView per page of a
 * ViewPager's adapter. setViewPager registers a page listener on the pager and rebuilds the tabs.
 * When a page is selected, the strip highlights that tab and the bar scrolls to centre it. The
 * strip draws a divider between neighbouring tabs and an indicator under the selected one. Tabs
 * are rebuilt only in setViewPager and setShouldExpand, so adapter changes after binding appear
 * only after one of those is called again.
 */
package com.evrero.cdn.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条：每页一个标签（标题取自 adapter.getPageTitle），选中的标签下有指示线，标签间有分隔线。
 * 点标签切换页面。adapter 本身是 ViewPager.OnPageChangeListener 时，也把翻页事件转给它。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int DEFAULT_SELECTED_COLOR = 0xFF2188F1;
	private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Kept so this exact adapter can be removed from the old pager when another pager is bound.
	 */
	private ViewPager.OnPageChangeListener adapterListener;
	private boolean shouldExpand = false;
	/**
	 * Scroll progress is ignored, so the indicator jumps to the new tab on selection instead of
	 * following the drag.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.select(position);
			View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				// Centres the tab: with a left edge of 300, tab width 100 and bar width 400, the
				// target is 300 - (400 - 100) / 2 = 150. Tabs near the start clamp to 0.
				smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least the bar's width, which the weighted equal-width tabs of
		// shouldExpand need in order to fill it.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 标签是否等宽铺满
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// With no pager bound yet, the flag is only stored and is used when setViewPager builds
		// the tabs.
		if (viewPager != null) {
			populateTabs();
		}
	}

	public void setDividerColors(int... colors) {
		// Colours are picked by tab index modulo the array length; null or an empty array falls
		// back to the default colour when drawing.
		tabStrip.dividerColors = colors;
		tabStrip.invalidate();
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	public void setViewPager(ViewPager pager) {
		// Listeners are detached from the old pager first so a pager never receives this bar's
		// events twice.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
			if (adapterListener != null) {
				viewPager.removeOnPageChangeListener(adapterListener);
			}
		}
		viewPager = pager;
		// Reset so an adapter that is not a listener does not inherit the previous one; a null
		// pager leaves the strip empty.
		adapterListener = null;
		if (pager != null) {
			pager.addOnPageChangeListener(pageListener);
			// The adapter is checked only at bind time; an adapter set on the pager later is not
			// forwarded events.
			if (pager.getAdapter() instanceof ViewPager.OnPageChangeListener) {
				adapterListener = (ViewPager.OnPageChangeListener) pager.getAdapter();
				pager.addOnPageChangeListener(adapterListener);
			}
		}
		populateTabs();
	}

	private void populateTabs() {
		// Cleared first so a rebuild never duplicates tabs.
		tabStrip.removeAllViews();
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int pad = dp(16);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(pad, 0, pad, 0);
			// Expanded tabs get width 0 and weight 1 and so share the width equally; otherwise
			// each tab wraps its title plus 16dp of padding on each side.
			LinearLayout.LayoutParams lp = shouldExpand
					? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the pager moves here; the highlight and scroll follow through
					// pageListener.onPageSelected.
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, lp);
		}
		// The page listener reports only changes, so the current page is marked explicitly after a
		// rebuild.
		tabStrip.select(viewPager.getCurrentItem());
	}

	private int dp(int value) {
		// Truncates to whole pixels; for example, 16dp at density 1.5 gives 24.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 标签容器，画指示线和分隔线
	 */
	private class TabStrip extends LinearLayout {
		/**
		 * Package-private so the outer setters can replace the arrays directly; selected can point
		 * past the last tab, and select and onDraw tolerate this.
		 */
		int[] indicatorColors = { DEFAULT_SELECTED_COLOR };
		int[] dividerColors = { DEFAULT_DIVIDER_COLOR };
		int selected = 0;
		final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			// Needed because a LinearLayout without a background otherwise skips onDraw, and
			// neither the dividers nor the indicator would appear.
			setWillNotDraw(false);
		}

		void select(int position) {
			selected = position;
			for (int i = 0; i < getChildCount(); i++) {
				TextView tab = (TextView) getChildAt(i);
				// Only the selected tab takes the indicator colour for its text; every other tab
				// gets one fixed colour.
				tab.setSelected(i == position);
				tab.setTextColor(i == position ? color(indicatorColors, i) : Color.parseColor("#515151"));
			}
			invalidate();
		}

		private int color(int[] colors, int position) {
			// Example: with three colours, position 4 uses colors[1].
			return colors == null || colors.length == 0 ? DEFAULT_SELECTED_COLOR : colors[position % colors.length];
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int height = getHeight();
			int dividerHeight = height / 2;
			// With n tabs, n - 1 dividers are drawn, each 1px wide at a tab's right edge and half
			// the strip's height, centred; a height of 48 gives a span from 12 to 36.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(dividerColors == null || dividerColors.length == 0 ? DEFAULT_DIVIDER_COLOR
						: dividerColors[i % dividerColors.length]);
				canvas.drawRect(tab.getRight(), (height - dividerHeight) / 2, tab.getRight() + 1,
						(height + dividerHeight) / 2, paint);
			}
			// getChildAt returns null for an index out of range, such as an empty strip, and then
			// no indicator is drawn.
			View tab = getChildAt(selected);
			if (tab != null) {
				paint.setColor(color(indicatorColors, selected));
				// The indicator is 3dp tall and spans the selected tab's width at the bottom of
				// the strip.
				canvas.drawRect(tab.getLeft(), height - dp(3), tab.getRight(), height, paint);
			}
		}
	}
}
