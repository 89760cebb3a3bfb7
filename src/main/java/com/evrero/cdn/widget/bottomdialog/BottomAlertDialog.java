/*
 * Bottom popup menu with an optional title, a list of choices and a cancel button. The Context
 * constructor inflates the layout and sets up a full-width, content-height, focusable window with
 * a transparent background and the PopupAnimation style. Callers then set a title and one of the
 * two list adapters, and handle item clicks through getListView; cancel dismisses the popup.
 */
package com.evrero.cdn.widget.bottomdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evrero.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class BottomAlertDialog extends PopupWindow implements View.OnClickListener { 
	private View mMenuView;
	protected ListView listview;
	protected TextView title, cancel;
	private Context context;
	
	/**
	 * Leaves the context and all views null, so the setters and cancel handling work only on
	 * instances built with the Context constructor.
	 */
	public BottomAlertDialog(){
	}

	public BottomAlertDialog(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bottom_alert_dialog, null);
		listview = (ListView) mMenuView.findViewById(R.id.listview);
		title = (TextView) mMenuView.findViewById(R.id.title);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		// 取消按钮
		cancel.setOnClickListener(this);
		// 设置BottomAlertDialog的View
		this.setContentView(mMenuView);
		// 设置BottomAlertDialog弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置BottomAlertDialog弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置BottomAlertDialog弹出窗体可点击
		this.setFocusable(true);
		// 设置BottomAlertDialog弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// Fully transparent, so only the inflated layout is visible around the menu.
		ColorDrawable dw = new ColorDrawable(0x00000000); ///透明
		// 设置BottomAlertDialog弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Each map supplies "name" and "id", shown in the item's name and id views; other keys are not
	 * displayed.
	 */
	public void setListviewAdapterNoIcon(List<Map<String, Object>> alertList){
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, alertList, R.layout.listview_item_no_icon, new String[]{"name","id"}, new int[]{R.id.listview_item_name, R.id.listview_item_id});
		listview.setAdapter(simpleAdapter);
	}
	
	/**
	 * A null or empty title hides the title view; any other text shows it.
	 */
	public void setTitle(String titles){
		if(TextUtils.isEmpty(titles)){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
			title.setText(titles);
		}
	}
	
	public void setTitle(int resId){
		setTitle(context.getResources().getString(resId));
	}
	
	/**
	 * Null or empty strings are skipped, so {"Copy", "", "Delete"} yields two rows, and list
	 * positions count only the kept strings.
	 */
	public void setListviewAdapter(String[] strs){
        List<Map<String,String>> listItems=new ArrayList<Map<String,String>>();   
        for(String str:strs){
        	Map<String,String> map=new HashMap<String,String>();   
        	if(!TextUtils.isEmpty(str)){
        		map.put("listview_item_name",str);   
        		listItems.add(map);   
        	}
        }
        SimpleAdapter simpleAdapter=new SimpleAdapter(context, listItems, R.layout.listview_item, new String[]{"listview_item_name"}, new int[]{R.id.listview_item_name});
		listview.setAdapter(simpleAdapter);
	}
	
	public ListView getListView(){
		return listview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel is the only view this class listens to, so the default branch does nothing.
			dismiss();
			break;
		default:
			break;
		}
	}
}
