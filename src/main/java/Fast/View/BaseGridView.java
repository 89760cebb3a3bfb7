/*
 * Reports a height that holds every row, so a ScrollView parent does the scrolling instead of the
 * grid itself.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @Description 显示全部行的GridView(高度按全部内容测量,可以放在ScrollView中)
 * */
public class BaseGridView extends GridView {

	public BaseGridView(Context context) {
		super(context);
	}

	public BaseGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid measure its full content height, and the shift by
		// 2 keeps the value within the size bits of a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
