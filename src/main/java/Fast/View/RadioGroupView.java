/*
 * Builds a horizontal segmented selector: each addRadioText call appends an equal-width cell with
 * a centered label. The list and list2 fields hold the cells and their labels in the same order,
 * so an index means the same option in both. setRadioGroup selects index 0, then gives every
 * existing cell a click listener that reports its index and recolors all cells. Each cell is a
 * RelativeLayoutEx that draws its content off-screen and erases its four corners to make them
 * round.
 */
package Fast.View;

import Fast.Helper.MobileHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupView extends LinearLayout {

	public interface RadioGroupEvent {
		public void Item_click(View v, int iSelect);
	}

	private LinearLayout panelLayout;
	/**
	 * Cells and their labels are added in pairs, so index i in list matches index i in list2.
	 */
	private List<View> list = new ArrayList<View>();
	private List<TextView> list2 = new ArrayList<TextView>();
	private RadioGroupEvent _RadioGroupEvent;

	/**
	 * Colors stay strings until a selection is painted, when Color.parseColor converts them; a
	 * string it cannot parse throws at that point.
	 */
	private String BGDefcolor = "#fff8e5";
	private String BGSelcolor = "#ffc100";

	/**
	 * 结合setRadioTextFontColor 默认颜色
	 */
	private String TextDefcolor = "#ffc100";
	private String TextSelcolor = "#ffffff";
	int cornesRadius = 0;
	int topLeftRadius = 0;
	int topRightRadius = 0;
	int bottomLeftRadius = 0;
	int bottomRightRadius = 0;

	public RadioGroupView(Context context) {
		super(context);
		this.init();
	}

	public RadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public RadioGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		// In the layout editor init returns early, so no panel or background is built.
		if (isInEditMode()) {
			return;
		}

		// The radius fields must be set before the drawable below reads them, or every corner
		// would use the initial 0.
		setRadius();

		LayoutParams objParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		objParams.weight = 1;

		this.panelLayout = new LinearLayout(getContext());

		this.addView(panelLayout, objParams);
		this.panelLayout.setOrientation(LinearLayout.HORIZONTAL);

		GradientDrawable	gd = new GradientDrawable();
		// GradientDrawable reads radii as x/y pairs in the order top-left, top-right,
		// bottom-right, bottom-left, which is why each value appears twice.
		gd.setCornerRadii(new float[] { topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, bottomRightRadius,
				bottomRightRadius, bottomLeftRadius, bottomLeftRadius });

		this.setBackground(gd);

	}

	private void setRadius() {

		topLeftRadius = 10;
		topRightRadius = 10;
		bottomLeftRadius = 10;
		bottomRightRadius = 10;
		invalidate();
	}

	/**
	 * 设置文字 按照添加顺序设定索引
	 * 
	 * @param text
	 */
	public void addRadioText(String text) {

		// Each cell is clipped with a 10-pixel radius on every corner by its own draw override.
		RelativeLayoutEx mPanel = new RelativeLayoutEx(getContext(), 10, 10,
				10, 10);

		LayoutParams objParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Every cell has weight 1, so with three options each cell gets a third of the row.
		objParams.weight = 1;

		this.list.add(mPanel);
		this.panelLayout.addView(mPanel, objParams);
		mPanel.setPadding(MobileHelper.dpToPX(getContext(), 10), 0,
				MobileHelper.dpToPX(getContext(), 10), 0);

		TextView mText = new TextView(getContext());
		mText.setText(text);

		list2.add(mText);

		android.widget.RelativeLayout.LayoutParams objParams2 = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		objParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPanel.addView(mText, objParams2);


	}

	/**
	 * 字体颜色
	 * 
	 * @param Defcolor
	 *            没有选中时的 颜色 如：#ffc100
	 * @param Selcolor
	 *            选中时的 颜色 如 #ffc100
	 */
	public void setRadioTextFontColor(String Defcolor, String Selcolor) {
		// The new colors show only at the next selection change, because this setter does not
		// repaint.
		this.TextDefcolor = Defcolor;
		this.TextSelcolor = Selcolor;
	}

	/**
	 * 背景颜色
	 * 
	 * @param Defcolor
	 *            没有选中时的 颜色 如：#ffc100
	 * @param Selcolor
	 *            选中时的 颜色 如 #ffc100
	 */
	public void setRadioTextBGColor(String Defcolor, String Selcolor) {
		this.BGDefcolor = Defcolor;
		this.BGSelcolor = Selcolor;
	}

	/**
	 * 设置焦点选中事件
	 * 
	 * @param event
	 */
	public void setRadioGroup(RadioGroupEvent event) {

		this.setRadius();

		this._RadioGroupEvent = event;
		// Selection starts at index 0; with no cells added, both recolor loops do nothing.
		int i = 0;
		this.setRadioChangeBGColor(i);
		this.setRadioChangeTextColor(i);

		// Only cells added before this call get listeners, so all addRadioText calls must come
		// first.
		for (View item : list) {

			// The index is stored in the listener because i keeps changing and the anonymous class
			// cannot capture it.
			item.setOnClickListener(new OnClickListener_Ex(i) {

				@Override
				public void onClick(View v) {

					// The callback runs before the cells are recolored and receives the clicked
					// cell.
					if (_RadioGroupEvent != null) {
						_RadioGroupEvent.Item_click(item, this.index);
					}

					setRadioChangeBGColor(this.index);
					setRadioChangeTextColor(this.index);
				}
			});

			i++;
		}
	}

	private class OnClickListener_Ex implements View.OnClickListener {
		public int index = 0;

		public OnClickListener_Ex(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
		}
	}

	private void setRadioChangeBGColor(int iSelect) {

		// Example: with three cells and iSelect 1, cell 1 gets BGSelcolor and cells 0 and 2 get
		// BGDefcolor; an index out of range leaves every cell in the default color.
		for (int iStyle = 0; iStyle < this.list.size(); iStyle++) {

			View item = list.get(iStyle);

			item.setBackgroundColor(0x00000000);
			if (iStyle == iSelect) {
				item.setBackgroundColor(Color.parseColor(this.BGSelcolor));
			} else {
				item.setBackgroundColor(Color.parseColor(this.BGDefcolor));

			}

		}
	}

	private void setRadioChangeTextColor(int iSelect) {

		for (int iStyle = 0; iStyle < this.list2.size(); iStyle++) {

			TextView item = list2.get(iStyle);

			// Clearing the label's own background lets the cell color show behind the text.
			item.setBackgroundColor(0x00000000);
			if (iStyle == iSelect) {
				item.setTextColor(Color.parseColor(this.TextSelcolor));
			} else {
				item.setTextColor(Color.parseColor(this.TextDefcolor));

			}

		}
	}

	class RelativeLayoutEx extends RelativeLayout {

		private Paint paint;
		private Paint paint2;

		private int topLeftRadius = 0;
		private int topRightRadius = 0;
		private int bottomLeftRadius = 0;
		private int bottomRightRadius = 0;

		public RelativeLayoutEx(Context context, int topLeftRadius,
				int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {

			super(context);

			this.topLeftRadius = topLeftRadius;
			this.topRightRadius = topRightRadius;
			this.bottomLeftRadius = bottomLeftRadius;
			this.bottomRightRadius = bottomRightRadius;
			this.init(context);
		}

		private void init(Context context) {
			if (isInEditMode()) {
				return;
			}

			this.paint = new Paint();
			this.paint.setColor(Color.WHITE);
			this.paint.setAntiAlias(true);
			// DST_OUT removes destination pixels wherever this paint draws, so filled corner
			// shapes become transparent.
			this.paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));

			this.paint2 = new Paint();
			// With no xfermode, the finished bitmap is drawn onto the real canvas with normal
			// blending.
			this.paint2.setXfermode(null);

		}

		@Override
		public void draw(Canvas canvas) {

			if (isInEditMode()) {
				return;
			}

			// Drawing into a separate bitmap means the erase affects only this cell's pixels, so
			// the parent shows through the cut corners.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(bitmap);
			super.draw(canvas2);
			drawLeftUp(canvas2);
			drawRightUp(canvas2);
			drawLeftDown(canvas2);
			drawRightDown(canvas2);
			canvas.drawBitmap(bitmap, 0, 0, paint2);

		}

		/**
		 * 按左上圆角半径擦除角外区域
		 * */
		private void drawLeftUp(Canvas canvas) {
			// With r = 10 the path runs (0,10) to (0,0) to (10,0), then follows the arc of the
			// circle inscribed in (0,0,20,20) from its top point back to its left point, enclosing
			// only the area outside the curve.
			Path path = new Path();
			path.moveTo(0, this.topLeftRadius);
			path.lineTo(0, 0);
			path.lineTo(this.topLeftRadius, 0);
			path.arcTo(new RectF(0, 0, this.topLeftRadius * 2,
					this.topLeftRadius * 2), -90, -90);

			path.close();
			canvas.drawPath(path, paint);
		}

		/**
		 * 按左下圆角半径擦除角外区域
		 * */
		private void drawLeftDown(Canvas canvas) {
			Path path = new Path();
			// The arc starts at 90 degrees (bottom point) and sweeps to 180 degrees (left point),
			// closing the region between the corner and the curve.
			path.moveTo(0, getHeight() - this.bottomLeftRadius);
			path.lineTo(0, getHeight());
			path.lineTo(this.bottomLeftRadius, getHeight());
			path.arcTo(new RectF(0, getHeight() - this.bottomLeftRadius * 2,
					this.bottomLeftRadius * 2 + 0, getHeight()), 90, 90);
			path.close();
			canvas.drawPath(path, paint);

		}

		/**
		 * 按右下圆角半径擦除角外区域
		 * */
		private void drawRightDown(Canvas canvas) {
			Path path = new Path();
			// The arc starts at 0 degrees, which is the current point (width, height - r), and
			// sweeps 90 degrees to the bottom point.
			path.moveTo(getWidth() - this.bottomRightRadius, getHeight());
			path.lineTo(getWidth(), getHeight());
			path.lineTo(getWidth(), getHeight() - this.bottomRightRadius);
			path.arcTo(new RectF(getWidth() - this.bottomRightRadius * 2,
					getHeight() - this.bottomRightRadius * 2, getWidth(),
					getHeight()), 0, 90);

			path.close();
			canvas.drawPath(path, paint);
		}

		/**
		 * 按右上圆角半径擦除角外区域
		 * */
		private void drawRightUp(Canvas canvas) {
			Path path = new Path();
			// The arc runs from the top point at -90 degrees to the right point at 0 degrees,
			// matching the two lines drawn before it.
			path.moveTo(getWidth(), this.topRightRadius);
			path.lineTo(getWidth(), 0);
			path.lineTo(getWidth() - this.topRightRadius, 0);
			path.arcTo(new RectF(getWidth() - this.topRightRadius * 2, 0,
					getWidth(), this.topRightRadius * 2 + 0), -90, 90);

			path.close();
			canvas.drawPath(path, paint);
		}
	}

	Drawable[] sDrawables;
}
