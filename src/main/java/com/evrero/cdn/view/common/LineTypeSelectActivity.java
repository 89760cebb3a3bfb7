/*
 * Lists the line types available for one node and returns the chosen one to the caller. _OnInit
 * reads node_id, and if it is 0 or missing, finishes at once without setting a result. Otherwise
 * bindList fetches the node's entries through DalUtil.getLineTypeList and builds one
 * LineTypeEntity per entry, with a display name from DefaultConst.lineTypeMap. It shows the
 * empty-state label when none were added. Tapping a row's tv_oper view returns the entity under
 * line_type with result code 104, and the left title button finishes with RESULT_OK.
 */
package com.evrero.cdn.view.common;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.LineTypeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class LineTypeSelectActivity extends BaseActivity implements
		OnClickListener {
	private ListView lineTypeLv;
	private V1Adapter<LineTypeEntity> data = null;
	private TextView noLineTypeTv;
	/**
	 * Node whose line types are listed; 0 means no node was passed.
	 */
	int nodeID = 0;

	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_linetype_select,
				null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_linetype_select,
				null);
		lineTypeLv = (ListView) __.get(contentView, R.id.linetype_list);
		noLineTypeTv = (TextView) __.get(contentView, R.id.tv_no_linetype);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		nodeID = getIntent().getIntExtra("node_id", 0);
		if (nodeID == 0) {
			// No setResult is called on this path, so the caller receives RESULT_CANCELED.
			finish();
		}else{
			bindList();
		}
	}

	private void bindList() {
		data = new V1Adapter<LineTypeEntity>(CurrContext,
				R.layout.item_sty_record_select_list);
		data.bindTo(lineTypeLv);
		data.bindListener(new V1Adapter.V1AdapterListener<LineTypeEntity>() {

			@Override
			public void Item_Click(ViewHolder view, LineTypeEntity src,
					int position) {

			}

			@Override
			public void Item_View(ViewHolder view, final LineTypeEntity src,
					int position) {
				/**
				 * 线路名称
				 */
				view.setText(R.id.tv_record_name, src.getName());

				view.get(R.id.tv_oper).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("line_type", src);
								setResult(104, intent);
								finish();
							}
						});
			}
		});

		List<ConsoleInstanceModel.InstanceNet> lineTypeList = DalUtil.getLineTypeList(CurrContext,
				nodeID);
		List<LineTypeEntity> lineTypes = new ArrayList<LineTypeEntity>();
		for (ConsoleInstanceModel.InstanceNet item : lineTypeList) {
			// The numeric line type becomes a string key for the name lookup, so line type 2 looks
			// up "2". The entity keeps both the number and the looked-up name.
			lineTypes.add(new LineTypeEntity(item.linetype, DefaultConst.lineTypeMap.get(String.valueOf(item.linetype))));
		}
		data.add(lineTypes);
		data.notifyDataSetChanged();
		if (data.isEmpty()) {
			noLineTypeTv.setVisibility(View.VISIBLE);
		} else {
			noLineTypeTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
