/*
 * Renders the activity's flat list as grouped rows. NodeEntity items become disabled header rows
 * that show the area name. InstanceEntity items become rows with a label and a checkbox. Each
 * checkbox change is sent, with its position, to the hosting ScheduleTaskInstanceActivity's
 * dataChange.
 */
package com.evrero.cdn.view.console.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.NodeEntity;
import com.evrero.cdn.view.console.schedule.ScheduleTaskInstanceActivity;

import java.util.List;

/**
 * 
 * 节点/云主机分组列表adapter
 *
 */
@SuppressLint("InflateParams")
public class InstanceGroupAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Object> mList = null;
	private LayoutInflater mLayoutInflater;
	/**
	 * Scratch fields that hold the item bound by the latest getView call; each call overwrites
	 * them.
	 */
	private InstanceEntity instance = null;
	private NodeEntity node = null;

	public InstanceGroupAdapter(Context context, List<Object> list) {
		this.mContext = context;
		this.mList = list;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be clicked or selected.
		return getItem(position) instanceof NodeEntity ? false : super.isEnabled(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused: every call inflates a fresh row, and the holder is never
		// stored as a tag.
		Holder holder = new Holder();
		if (getItem(position) instanceof NodeEntity) {
			node = (NodeEntity) getItem(position);
			convertView = mLayoutInflater.inflate(R.layout.item_task_instance_group, null);
			holder.itemNameTv = (TextView) convertView.findViewById(R.id.tv_node);
			holder.itemNameTv.setText(node.getAreaname());
		} else if (getItem(position) instanceof InstanceEntity) {
			instance = (InstanceEntity) getItem(position);
			convertView = mLayoutInflater.inflate(R.layout.item_task_instance_list, null);
			holder.itemNameTv = (TextView) convertView.findViewById(R.id.tv_instance_name);
			holder.itemCb = (CheckBox) convertView.findViewById(R.id.check_select);
			// With no name, the label is the instance_id alone; otherwise it is shown as e.g.
			// "abc(web)".
			if (TextUtils.isEmpty(instance.getName())) {
				holder.itemNameTv.setText(instance.getInstance_id());
			} else {
				holder.itemNameTv.setText(instance.getInstance_id() + "(" + instance.getName() + ")");
			}
			// The checked state is restored before the listener is attached, so binding a row does
			// not call dataChange.
			holder.itemCb.setChecked(instance.isIs_checked());
			holder.itemCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ScheduleTaskInstanceActivity) mContext).dataChange(position, isChecked);
				}
			});

		}

		return convertView;
	}

	private static class Holder {
		TextView itemNameTv;
		CheckBox itemCb;
	}
}
