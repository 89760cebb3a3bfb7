/*
 * Reports a height that holds every item, so an enclosing ScrollView scrolls the whole list.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @Description 显示全部行的ListView(高度按全部内容测量,可以放在ScrollView中)
 * */
public class BaseListView extends ListView {

	public BaseListView(Context context) {
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height makes the list measure all of its content, and the shift by 2
		// keeps the value within the size bits of a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
