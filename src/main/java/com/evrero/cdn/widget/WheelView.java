/*
 * Shows a list of CommonAddEntity options as a tap-to-select ListView. The class keeps its own
 * copy of the items and the selected index, and its inner adapter reads both. Every change goes
 * setItems or setSeletion, then notifyDataSetChanged, then the adapter restyles the rows. Taps go
 * through setSeletion, so touch and code share one path, and getSeletedItem reads the same index.
 */
package com.evrero.cdn.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrero.cdn.view.console.entity.CommonAddEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项滚轮：竖向列表显示各项的 name，点一项即选中（选中项高亮）。未选择时默认第一项。
 */
public class WheelView extends ListView {

	/**
	 * Items are copied in, so later changes to the caller's list do not reach the wheel without
	 * another setItems.
	 */
	private final List<CommonAddEntity> items = new ArrayList<CommonAddEntity>();
	private int selectedIndex = 0;
	private final WheelAdapter adapter = new WheelAdapter();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setAdapter(adapter);
		setVerticalScrollBarEnabled(false);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap goes through the same bounds check and refresh as a selection made in
				// code.
				setSeletion(position);
			}
		});
	}

	public void setItems(List<CommonAddEntity> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// Replacing the items always moves the selection back to the first entry.
		selectedIndex = 0;
		adapter.notifyDataSetChanged();
	}

	public void setSeletion(int position) {
		// Out-of-range positions are ignored and the current selection stays.
		if (position < 0 || position >= items.size()) {
			return;
		}
		selectedIndex = position;
		// The rows are restyled first, then setSelection scrolls the chosen row into view.
		adapter.notifyDataSetChanged();
		setSelection(position);
	}

	/**
	 * 当前选中项；没有选项时返回 null
	 */
	public CommonAddEntity getSeletedItem() {
		if (items.isEmpty()) {
			return null;
		}
		// selectedIndex is reset to 0 on each setItems and changed only within bounds, so it is
		// valid whenever items is non-empty.
		return items.get(selectedIndex);
	}

	private class WheelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows are the TextViews this adapter created, so the cast holds. Size and
			// gravity are set only when a row is first made.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				// Each row is 44 dp high, converted to pixels for the current screen density.
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(items.get(position).getName());
			// Every bind restyles the row, so a reused view never keeps the highlight of another
			// position.
			boolean selected = position == selectedIndex;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 15);
			tv.setTextColor(selected ? Color.parseColor("#2188F1") : Color.parseColor("#999999"));
			tv.setBackgroundColor(selected ? Color.parseColor("#FFF2F2F2") : Color.TRANSPARENT);
			return tv;
		}
	}
}
