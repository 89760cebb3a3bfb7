/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the right padding edge. onMeasure and onLayout apply the same wrapping rule, so the rows
 * counted in measure match the positions given in layout, and both skip GONE children. Children
 * must carry MarginLayoutParams, which the generate and check overrides provide.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description 流式布局:子控件从左到右排列,一行放不下时换行
 * */
public class FlowLayoutView extends ViewGroup {

	public FlowLayoutView(Context context) {
		super(context);
	}

	public FlowLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @Description 添加子控件
	 * @param view 子控件
	 * @param params 布局参数,为null时使用包裹内容的默认参数
	 * */
	public void addFlowView(View view, ViewGroup.LayoutParams params) {
		if (params == null)
			params = generateDefaultLayoutParams();
		addView(view, params);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	/**
	 * Returning false for other params makes addView convert them through
	 * generateLayoutParams(LayoutParams), so the later casts to MarginLayoutParams hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width means rows never wrap.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// Each child is measured against the parent's whole spec with zero used space, so the
			// space already taken in its row does not narrow it.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than maxWidth on its own row instead of
			// leaving an empty row before it. For example, with maxWidth 100, children of 60 and
			// 50 make two rows and usedWidth 60.
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The last row is never closed inside the loop, so its width and height are added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Uses the same rule as onMeasure, in local coordinates. Each child sits inside its
			// margins at the top of its row; children are not centred vertically in a taller row.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				// 换行
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
