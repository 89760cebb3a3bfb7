/*
 * A popup window whose content is a ListView showing mActionItems through the inner ItemAdapter.
 * addAction appends an item and refreshes the list; a tap dismisses the popup and then reports the
 * item with its index. show places the popup below the anchor, aligned to its end edge.
 */
package com.evrero.cdn.widget.titlemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉菜单：在锚点 View 下方右侧弹出一列选项，点选后回调并关闭。
 */
public class TitlePopup extends PopupWindow {

	private final Context mContext;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private final ListView mListView;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		this.mContext = context;
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable with a background drawable set, so a tap outside the
		// window or the back key dismisses it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6333333")));

		mListView = new ListView(context);
		mListView.setAdapter(new ItemAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is already closed when the listener runs.
				dismiss();
				if (mItemOnClickListener != null) {
					// The list has no headers, so the click position indexes mActionItems
					// directly.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		setContentView(mListView);
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			// Null items are skipped; notifying the adapter refreshes a popup that is already
			// showing.
			mActionItems.add(action);
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 显示在锚点下方，靠右
	 */
	public void show(View anchor) {
		showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every recycled view was created below as a TextView, so the cast holds. Styling is
			// applied only on creation: 14dp at density 2 gives 28px vertical and 56px horizontal
			// padding.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics());
				tv.setPadding(pad * 2, pad, pad * 2, pad);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(mActionItems.get(position).mTitle);
			return tv;
		}
	}
}
