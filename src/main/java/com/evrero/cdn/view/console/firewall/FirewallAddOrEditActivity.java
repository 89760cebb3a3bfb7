/*
 * Shows a form that either creates a new firewall or edits one passed in the "firewall" extra, and
 * _OnInit picks the mode by whether that extra is present. In add mode the user picks a data
 * center from a wheel dialog built from locally stored nodes. In edit mode the node is fixed, and
 * instance and rule rows lead to other screens. Name and remark are edited in separate activities
 * whose replies come back through _OnActivityResult, and the title's right button posts JSON to
 * the add or update endpoint. HTTP callbacks hand their outcome to the handler, and isNeedRefresh
 * decides what result the screen reports when the user leaves.
 */
package com.evrero.cdn.view.console.firewall;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.FirewallEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FirewallAddOrEditActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Codes passed from the HTTP callbacks to the handler; ADD_FAIL is shared by add failures,
	 * update failures and network failures.
	 */
	private static final int ADD_SUCCESS = 2;
	private static final int ADD_FAIL = -2;
	private static final int UPDATE_SUCCESS = 3;
	
	/**
	 * Stays null in add mode; in edit mode it comes from the intent and is replaced when the
	 * instance screen returns an updated entity.
	 */
	private FirewallEntity firewall = null;

	private TextView titleContent;
	
	private RelativeLayout nodeRel;
	private TextView nodeTv;
	private RelativeLayout remarkRel;
	private TextView remarkTv;
	private RelativeLayout nameRel;
	private TextView nameTv;
	private RelativeLayout instanceRel;
	private TextView instanceTv;
	private RelativeLayout ruleRel;
	
	/**
	 * Filled once by initNodeData; each map holds the node's area name under "name" and its id
	 * under "id".
	 */
	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String,Object>>();
	
	/**
	 * 0 means no data center is chosen yet, and doFirewallAdd will not submit while it stays 0.
	 */
	private int nodeID = 0;	//节点ID
	/**
	 * Set after a successful update or an instance change; leaving the screen then reports result
	 * code 1 with "oper_success" instead of RESULT_OK.
	 */
	private boolean isNeedRefresh = false;
	
	/**
	 * The handler is created with the activity, so its messages run on the UI thread; the network
	 * callbacks post here rather than touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// A successful create closes the screen and returns code 1 with "add_success"; a
			// successful update below keeps the screen open and only marks it for refresh.
			case ADD_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent data = new Intent();
				data.putExtra("add_success", true);
				setResult(1, data);
				finish();
				break;
			case UPDATE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				isNeedRefresh = true;
				break;
			}
		}
	};
	
	@Override
	protected View getTopView() {
		// _OnInit writes to titleContent and the form fields, so these views must already be bound
		// when it runs.
		View topView = inflater.inflate(R.layout.view_title_firewall_add_edit, null);
		titleContent = (TextView) __.get(topView, R.id.title_content);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_firewall_add_edit, null);
		nodeRel=(RelativeLayout) __.get(centerView, R.id.rel_node);
		nodeRel.setOnClickListener(this);
		nodeTv = (TextView) __.get(centerView, R.id.tv_node);
		remarkRel = (RelativeLayout) __.get(centerView, R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) __.get(centerView, R.id.tv_remark);
		nameRel = (RelativeLayout) __.get(centerView, R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) __.get(centerView, R.id.tv_name);
		instanceRel= (RelativeLayout) __.get(centerView, R.id.rel_instance);
		instanceRel.setOnClickListener(this);
		instanceTv = (TextView) __.get(centerView, R.id.tv_instance);
		ruleRel =(RelativeLayout) __.get(centerView, R.id.rel_rule);
		ruleRel.setOnClickListener(this);
		
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		
		// The presence of this extra is the only switch between add mode and edit mode throughout
		// the activity.
		firewall = (FirewallEntity) getIntent().getSerializableExtra("firewall");
		if (firewall == null) {
			titleContent.setText("新建防火墙");
		}else {
			titleContent.setText("编辑" + firewall.getFirewall_id());
			
			nameTv.setText(firewall.getName());
			remarkTv.setText(firewall.getNote());
			
			// Only edit mode reveals the instance and rule rows; nodeID is prefilled from the
			// existing node, so the add-only check on it is never hit here.
			instanceRel.setVisibility(View.VISIBLE);
			instanceTv.setText(firewall.getNum() + "台");
			
			ruleRel.setVisibility(View.VISIBLE);
			nodeTv.setText(firewall.getNode().getAreaname());
			nodeID = firewall.getNode().getId();
		}
		initNodeData();
	}

	private void initNodeData() {
		// Copies each local node into a name/id map that onClick later converts into wheel
		// entries.
		List<ConsoleNodeModel.Node> localNodeList = DalUtil.getNodeList(CurrContext);
		Map<String, Object> nodeMap;
		for (ConsoleNodeModel.Node node : localNodeList) {
			nodeMap = new HashMap<String, Object>();
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}
	
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rel_node:
			// The data center can only be picked when creating; in edit mode a tap on this row
			// does nothing. This also clears the red background that doFirewallAdd sets.
			if (firewall == null) {
				nodeRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
				for (Map<String, Object> map : nodeMapList) {
					CommonAddEntity entity = new CommonAddEntity();
					entity.setCode(map.get("id").toString());
					entity.setName(map.get("name").toString());
					tmpList.add(entity);
				}
				CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil.createDialog(this, DialogUtil.ENUM_LIST_DIALOG);
		        // Anchors the dialog at the bottom-left, full window width and 3/7 of its height;
		        // for example, a 1400 px tall window gives a 600 px dialog.
		        dialog.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0, Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) * 3 / 7, 1.0F);
		        dialog.setDialogAnim(R.style.dialogWindowAnim);
				dialog.setTitle("数据中心");
				final WheelView wheelView = dialog.getWheelView();
				wheelView.setItems(tmpList);
				// Preselects the entry whose code equals the current nodeID; if none matches, the
				// wheel keeps its default selection.
				for (int i = 0; i < tmpList.size(); i++) {
					if (tmpList.get(i).getCode().equals(String.valueOf(nodeID))) {
						wheelView.setSeletion(i);
						break;
					}
				}
				dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						CommonAddEntity current = wheelView.getSeletedItem();
						// The code string was built from the node id, so it parses back to the
						// same int.
						nodeID = Integer.parseInt(current.getCode());
						nodeTv.setText(current.getName());
					}
					
				});
		        dialog.show();
			}
			break;
		case R.id.title_left_btn:
			// Title back button; it reports the same result as the hardware back key in onKeyDown.
			if (isNeedRefresh) {
				Intent intentBack = new Intent();
				intentBack.putExtra("oper_success", true);
				setResult(1, intentBack);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.title_right_btn:
			if (firewall == null) {
				doFirewallAdd();
			}else {
				doFirewallUpdate();
			}
			break;
		case R.id.rel_name:
			intent = new Intent();
			intent.setClass(CurrContext, EditActivity.class);
			// _OnActivityResult switches on resultCode, so the editor's reply is applied only if
			// it returns result code 101 with "success_value".
			intent.putExtra("edit", nameTv.getText().toString().toString());
			startActivityForResult(intent, 101);
			break;
		case R.id.rel_remark:
			intent = new Intent();
			intent.setClass(CurrContext, RemarkActivity.class);
			intent.putExtra("remark", remarkTv.getText().toString().toString());
			// The remark reply is likewise matched by result code 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.rel_instance:
			intent = new Intent();
			// The instance screen's reply is handled under result code 99, which carries the
			// updated firewall.
			intent.setClass(CurrContext, FirewallInstanceActivity.class);
			intent.putExtra("firewall", firewall);
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_rule:
			intent = new Intent();
			intent.setClass(CurrContext, FirewallRuleListActivity.class);
			// Passes the firewall's id, not the firewall_id shown in the title.
			intent.putExtra("fid", firewall.getId());
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 编辑防火墙
	 */
	private void doFirewallUpdate() {
		// With no network the method returns before showing the progress dialog.
		if(!Utils.isNetworkAvailable(CurrContext, false)){
			return;
		}
		// The progress dialog is closed in onFinish.
		showDialog("正在更新防火墙，请稍候");
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("id", firewall.getId());
			// Update always sends name and note, even when they are empty; add omits empty ones.
			param.put("name", nameTv.getText().toString().trim());
			param.put("note", remarkTv.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.example/API/instance/firewallUpdate", param, "application/json", new HttpResponseHandler(CurrContext, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				super.onSuccess(statusCode, headers, res);
				Gson gson = new Gson();
				// A code of 1 means success; for any other code the server's message is shown
				// through ADD_FAIL.
				ResultEntity<?> rs = gson.fromJson(res, ResultEntity.class);
				Message msg = new Message();
				if (1 == rs.getCode()) {
					msg.what = UPDATE_SUCCESS;
					msg.obj = "更新成功";
				}else {
					msg.obj = rs.getMessage();
					msg.what = ADD_FAIL;
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				// Shows a fixed network error text; the dialog is still closed by onFinish.
				Message msg = new Message();
				msg.what = ADD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 创建防火墙
	 */
	private void doFirewallAdd() {
		// Marks the node row with the error background and stops, so the request is never sent
		// without a data center.
		if (nodeID == 0) {
			nodeRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		
		if(!Utils.isNetworkAvailable(CurrContext, false)){
			return;
		}

		showDialog("正在创建防火墙，请稍候");
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("nodeid", nodeID);
			// An empty or blank name is left out of the request rather than sent as an empty
			// string.
			if (!TextUtils.isEmpty(nameTv.getText().toString().trim())) {
				param.put("name", nameTv.getText().toString().trim());
			}
			// The note follows the same rule: it is sent only when non-blank.
			if (!TextUtils.isEmpty(remarkTv.getText().toString().trim())) {
				param.put("note", remarkTv.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.example/API/instance/firewallAdd", param, "application/json", new HttpResponseHandler(CurrContext, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				super.onSuccess(statusCode, headers, res);
				Gson gson = new Gson();
				ResultEntity<?> rs = gson.fromJson(res, ResultEntity.class);
				Message msg = new Message();
				// Same success rule as update: code 1 means success, and any other code shows the
				// server's message.
				if (1 == rs.getCode()) {
					msg.obj = "创建成功";
					msg.what = ADD_SUCCESS;
				}else {
					msg.obj = rs.getMessage();
					msg.what = ADD_FAIL;
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				Message msg = new Message();
				msg.what = ADD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// RESULT_OK (-1) or a missing Intent means there is nothing to apply, so the method
		// returns early.
		if (resultCode==RESULT_OK || null==data) {
			return;
		}
		switch (resultCode) {
		case 99:
			// If no entity comes back, the old firewall is kept; the instance count label is
			// refreshed either way.
			FirewallEntity rsEntity = (FirewallEntity) data.getSerializableExtra("firewall");
			if (null != rsEntity) {
				firewall = rsEntity;
				isNeedRefresh = true;
			}
			// The count label uses the "台" suffix, as in _OnInit; for example, 3 instances shows
			// "3台".
			instanceTv.setText(firewall.getNum() + "台");
			break;
		case 100:
			String remark = data.getStringExtra("success_value");
			remarkTv.setText(remark);
			break;
		case 101:
			String name = data.getStringExtra("success_value");
			nameTv.setText(name);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode 4 is KeyEvent.KEYCODE_BACK. The result is set before finish(), and
		// super.onKeyDown still runs afterwards.
		if (keyCode==4 && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
