/*
 * Lists the nodes from DalUtil.getNodeList and returns the chosen one to the caller. bindList runs
 * once from _OnInit and binds the adapter to the list. It copies each node's id, area name, status
 * and maxapply into a NodeEntity, then shows or hides the empty-state label by whether any were
 * added. Tapping a row's tv_oper view returns its entity under the node extra with result code
 * 103. The left title button finishes with RESULT_OK and no data.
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
import com.evrero.cdn.entity.NodeEntity;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NodeSelectActivity extends BaseActivity implements OnClickListener {
	private ListView nodeLv;
	private V1Adapter<NodeEntity> data = null;
	private TextView noNodeTv;

	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_node_select, null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_node_select, null);
		nodeLv = (ListView) __.get(contentView, R.id.node_list);
		noNodeTv = (TextView) __.get(contentView, R.id.tv_no_node);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		bindList();
	}

	private void bindList() {
		data = new V1Adapter<NodeEntity>(CurrContext, R.layout.item_sty_record_select_list);
		data.bindTo(nodeLv);
		data.bindListener(new V1Adapter.V1AdapterListener<NodeEntity>() {

			// Left empty, so tapping a row anywhere outside tv_oper selects nothing.
			@Override
			public void Item_Click(ViewHolder view, NodeEntity src, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view, final NodeEntity src, int position) {
				/**
				 * 区域名称
				 */
				view.setText(R.id.tv_record_name, src.getAreaname());

				view.get(R.id.tv_oper).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								// The entity travels inside the Intent, so putExtra accepts it
								// only as a Serializable or Parcelable. Code 103 marks a completed
								// choice, unlike the RESULT_OK sent by the back button.
								intent.putExtra("node", src);
								setResult(103, intent);
								finish();
							}
						});
			}
		});

		List<ConsoleNodeModel.Node> nodeList = DalUtil.getNodeList(CurrContext);
		List<NodeEntity> nodes=new ArrayList<NodeEntity>();
		for(ConsoleNodeModel.Node node:nodeList){
			nodes.add(new NodeEntity(node.id, node.areaname, node.status, node.maxapply));
		}
		data.add(nodes);
		data.notifyDataSetChanged();
		if (data.isEmpty()) {
			noNodeTv.setVisibility(View.VISIBLE);
		} else {
			noNodeTv.setVisibility(View.GONE);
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
