/*
 * Supplies a GridView as the content of PullToRefreshView and forwards adapter, click and pull
 * settings to that grid or to the parent. Grid attributes are copied from the XML tag.
 */
package Fast.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Arrays;

/**
 * @Description 下拉刷新,上拉加载更多的GridView(PullToRefreshView的网格形式)
 * 布局中的 android:numColumns / horizontalSpacing / verticalSpacing / stretchMode / columnWidth 用于内部的GridView
 * 分页属性与事件同PullToRefreshView: PageIndex, PageSize, setRecordCount, isPageLast, RefreshEvent
 * */
public class XGridView extends PullToRefreshView {

	// 内部网格
	private GridView mGridView;

	public XGridView(Context context) {
		this(context, null);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridView = new GridView(context);
		if (attrs != null)
			applyGridAttrs(context, attrs);
		// Weight 1 with height 0 gives the grid the height left over. The footer, added later in
		// onFinishInflate or onAttachedToWindow, follows the grid, and findContentView picks the
		// grid as the content.
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	// 读取布局中网格的属性
	private void applyGridAttrs(Context context, AttributeSet attrs) {
		int[] ids = { android.R.attr.numColumns, android.R.attr.horizontalSpacing,
				android.R.attr.verticalSpacing, android.R.attr.stretchMode, android.R.attr.columnWidth };
		// obtainStyledAttributes expects the ids in ascending order, so each index is found by
		// binary search in the sorted copy rather than taken from the original order.
		int[] sorted = ids.clone();
		Arrays.sort(sorted);
		TypedArray a = context.obtainStyledAttributes(attrs, sorted);
		try {
			int i = Arrays.binarySearch(sorted, android.R.attr.numColumns);
			mGridView.setNumColumns(a.getInt(i, 1));
			i = Arrays.binarySearch(sorted, android.R.attr.horizontalSpacing);
			mGridView.setHorizontalSpacing(a.getDimensionPixelSize(i, 0));
			i = Arrays.binarySearch(sorted, android.R.attr.verticalSpacing);
			mGridView.setVerticalSpacing(a.getDimensionPixelSize(i, 0));
			i = Arrays.binarySearch(sorted, android.R.attr.stretchMode);
			mGridView.setStretchMode(a.getInt(i, GridView.STRETCH_COLUMN_WIDTH));
			i = Arrays.binarySearch(sorted, android.R.attr.columnWidth);
			// Column width is set only when the XML gives one, so the grid keeps its own default
			// otherwise.
			if (a.hasValue(i))
				mGridView.setColumnWidth(a.getDimensionPixelSize(i, 0));
		} finally {
			a.recycle();
		}
	}

	/**
	 * @Description 设置数据源
	 * */
	public void setAdapter(ListAdapter adapter) {
		mGridView.setAdapter(adapter);
	}

	/**
	 * @Description 设置点击事件
	 * */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	/**
	 * @Description 是否可以上拉加载更多
	 * */
	public void setPullLoadEnable(boolean enable) {
		setRefreshFooterShow(enable);
	}

	/**
	 * @Description 是否可以下拉刷新
	 * */
	public void setPullRefreshEnable(boolean enable) {
		setRefreshHeadShow(enable);
	}
}
