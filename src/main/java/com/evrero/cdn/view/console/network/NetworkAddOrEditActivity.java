/*
 * Screen for creating a new private network or editing an existing one, chosen by whether the
 * launching intent carries a serialized "network" extra. The base class builds the title bar and
 * form through getTopView and getCenterView, then _OnInit fills the form and loads the data-center
 * choices. Row taps open either a wheel dialog or child editors, whose results come back through
 * _OnActivityResult. The right title button posts a create or update request as JSON, and the
 * response callbacks pass a Message to handler, which shows the outcome and either finishes or
 * sets isNeedRefresh. Leaving by the left button or Back reports that flag to the caller as result
 * code 1 with "oper_success".
 */
package com.evrero.cdn.view.console.network;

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
import com.evrero.cdn.entity.NetworkEntity;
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

/**
 * 创建或编辑私有网络
 * 
 */
@SuppressLint("InflateParams")
public class NetworkAddOrEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 添加成功
	 */
	private static final int ADD_SUCCESS = 2;
	/**
	 * 更新成功
	 */
	private static final int UPDATE_SUCCESS = 3;

	/**
	 * 操作错误返回
	 */
	private static final int ADD_FAIL = -2;

	/**
	 * Null in create mode; otherwise the network being edited, replaced when the instance list
	 * screen returns an updated copy.
	 */
	private NetworkEntity network = null;
	/** 一级控件 **/
	/**
	 * 标题栏
	 */
	private TextView titleContent;
	private RelativeLayout nodeRel;
	private TextView nodeTv;
	private RelativeLayout remarkRel;
	private TextView remarkTv;
	private RelativeLayout nameRel;
	private TextView nameTv;
	private RelativeLayout instanceRel;
	private TextView instanceTv;

	/**
	 * Inflates the title bar, keeps its text view for the mode-specific title set in _OnInit, and
	 * routes both title buttons to onClick.
	 */
	@Override
	protected View getTopView() {
		View view = inflater.inflate(
				R.layout.view_title_network_add_edit, null);
		titleContent = (TextView) __.get(view, R.id.title_content);

		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}

	/**
	 * Inflates the form and wires each of the four rows to onClick; the row text views hold the
	 * current values that the requests read back.
	 */
	@Override
	protected View getCenterView() {
		View view = inflater.inflate(
				R.layout.activity_network_add_edit, null);

		nodeRel = (RelativeLayout) __.get(view, R.id.rel_node);
		nodeRel.setOnClickListener(this);
		nodeTv = (TextView) __.get(view, R.id.tv_node);
		remarkRel = (RelativeLayout) __.get(view, R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) __.get(view, R.id.tv_remark);
		nameRel = (RelativeLayout) __.get(view, R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) __.get(view, R.id.tv_name);
		instanceRel = (RelativeLayout) __.get(view, R.id.rel_instance);
		instanceRel.setOnClickListener(this);
		instanceTv = (TextView) __.get(view, R.id.tv_instance);

		return view;
	}

	/**
	 * Writes into titleContent and the row text views, so it relies on the views already being
	 * built. In edit mode it shows the instance row with the count suffixed by "台" (3 becomes
	 * "3台") and seeds nodeID from the network's node so the wheel can preselect it.
	 */
	@Override
	protected void _OnInit() {

		super._OnInit();
		// 拿到私有网络记录
		network = (NetworkEntity) getIntent()
				.getSerializableExtra("network");
		if (network == null) {
			// 新建
			titleContent.setText("新建私有网络");
		} else {
			// 编辑
			titleContent.setText("编辑" + network.getVxnet_id());
			nameTv.setText(network.getName());
			remarkTv.setText(network.getNote());
			instanceRel.setVisibility(View.VISIBLE);
			instanceTv.setText(network.getNum() + "台");
			nodeTv.setText(network.getNode().getAreaname());
			nodeID = network.getNode().getId();

		}
		// Loaded in both modes, though the picker only opens in create mode.
		initNodeData();
	}

	/**
	 * Copies each locally stored node into a map keyed "name" and "id", which onClick later turns
	 * into wheel entries; nodeMapList is never cleared, so a second call would append duplicates.
	 */
	private void initNodeData() {
		List<ConsoleNodeModel.Node> localNodeList = DalUtil
				.getNodeList(CurrContext);
		for (ConsoleNodeModel.Node node : localNodeList) {
			Map<String, Object> nodeMap = new HashMap<String, Object>();
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}

	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
	/**
	 * Selected data center id; 0 means none chosen, which doNetworkAdd rejects.
	 */
	private int nodeID = 0;

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rel_node:
			// The data center can only be picked when creating; in edit mode the tap does nothing.
			// Resetting to the normal background clears any error mark set by doNetworkAdd.
			if (network == null) {
				nodeRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				final List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
				for (Map<String, Object> item : nodeMapList) {
					CommonAddEntity elem = new CommonAddEntity();
					elem.setCode(item.get("id").toString());
					elem.setName(item.get("name").toString());
					tmpList.add(elem);
				}
				// 选择数据中心
				CloudDialog.EnumListDialog mGravityDialog = (CloudDialog.EnumListDialog) DialogUtil
						.createDialog(NetworkAddOrEditActivity.this, DialogUtil.ENUM_LIST_DIALOG);
				// Anchors the dialog bottom-left at full window width and 3/7 of the window height
				// using integer math, so a 1400 px tall window gives 4200 / 7 = 600 px.
				mGravityDialog.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0,
						Utils.getWindowsWidth(NetworkAddOrEditActivity.this),
						Utils.getWindowsHeight(NetworkAddOrEditActivity.this)
								* 3 / 7, 1.0f);
				mGravityDialog.setDialogAnim(R.style.dialogWindowAnim);
				mGravityDialog.setTitle("数据中心");
				final WheelView wheelView = mGravityDialog.getWheelView();
				wheelView.setItems(tmpList);
				// Preselects the entry whose code equals nodeID as a string; when nothing matches,
				// such as nodeID 0, the wheel keeps its default position.
				for (int i = 0; i < tmpList.size(); i++) {
					if (tmpList.get(i).getCode().equals(nodeID + "")) {
						wheelView.setSeletion(i);
						break;
					}
				}

				mGravityDialog.setPositiveButton("",
						new CloudDialog.DialogCallback() {
							@Override
							public void perform() {
								CommonAddEntity tmp = wheelView.getSeletedItem();
								// Codes were built from node ids, so parseInt turns the chosen
								// entry back into the id later sent as nodeid.
								nodeID = Integer.parseInt(tmp.getCode());
								nodeTv.setText(tmp.getName());
							}
						});
				mGravityDialog.show();
			}
			break;
		case R.id.rel_name:
			// 名称谈出编辑对话框
			Intent intentName = new Intent();
			intentName.setClass(CurrContext, EditActivity.class);
			intentName.putExtra("edit", nameTv.getText().toString()
					.toString());
			// The same number must come back as the result code, because _OnActivityResult
			// switches on resultCode rather than requestCode.
			startActivityForResult(intentName, 101);
			break;
		case R.id.rel_remark:
			// 描述谈出编辑对话框
			Intent intentRemark = new Intent();
			intentRemark.setClass(CurrContext, RemarkActivity.class);
			intentRemark.putExtra("remark", remarkTv.getText()
					.toString().toString());
			startActivityForResult(intentRemark, 100);
			break;
		case R.id.rel_instance:
			// 绑定实例列表界面
			Intent intentInstance = new Intent();
			intentInstance.setClass(CurrContext,
					NetworkInstanceActivity.class);
			// Passes the network being edited; _OnActivityResult reads an updated copy back under
			// result code 99.
			intentInstance.putExtra("network", network);

			startActivityForResult(intentInstance, 1);
			break;
		case R.id.title_left_btn:
			// Asks the caller to reload only after a successful update or instance change;
			// otherwise -1, which equals RESULT_OK, is returned.
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(-1);
			}
			finish();
			break;
		case R.id.title_right_btn:
			if (network == null) {
				// 执行创建私有网络
				doNetworkAdd();
			} else {
				// 编辑名称/描述
				doNetworkUpdate();
			}
			break;
		default:
			break;
		}
	}

	private boolean isNeedRefresh = false;
	// 编辑私有网络
	private void doNetworkUpdate() {
		// Nothing happens when no network is available. Name and note are always sent, even when
		// empty after trimming, unlike doNetworkAdd.
		if (Utils.isNetworkAvailable(CurrContext, false)) {

			showDialog("正在更新私有网络，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", network.getId());
				param.put("name", nameTv.getText().toString().trim());
				param.put("note", remarkTv.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext,
					"https://api3.cdn-service.example/API/instance/networkUpdate", param,
					"application/json", new HttpResponseHandler(CurrContext, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(content,
									ResultEntity.class);

							Message msg = new Message();
							// A code of 1 in the JSON body means success; any other code shows the
							// server's message through the ADD_FAIL path.
							if (1 == rs.getCode()) {
								// 操作成功
								msg.what = UPDATE_SUCCESS;
								msg.obj = "更新成功";
							} else {
								msg.obj = rs.getMessage();
								msg.what = ADD_FAIL;
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Closes the progress dialog shown before posting.
							closeDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable t) {
							// Transport failures reuse ADD_FAIL with a fixed retry message.
							Message msg = new Message();
							msg.what = ADD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}
					});

		}
	}

	/**
	 * 执行私有网络创建操作
	 */
	private void doNetworkAdd() {
		// 判断是否选择数据中心
		if (nodeID == 0) {
			// Without a chosen data center no request is sent; the row keeps the error background
			// until it is tapped again.
			nodeRel.setBackgroundResource(R.drawable.bg_edittext_error);
		} else {
			// 网络可用
			if (Utils.isNetworkAvailable(CurrContext, false)) {

				showDialog("正在创建私有网络，请稍候");
				JSONObject param = new JSONObject();
				try {
					param.put("token", DalUtil.getToken(CurrContext));
					param.put("nodeid", nodeID);
					// Name and note are included only when non-blank after trimming.
					if (!TextUtils.isEmpty(nameTv.getText().toString()
							.trim())) {
						param.put("name", nameTv.getText().toString()
								.trim());
					}
					if (!TextUtils.isEmpty(remarkTv.getText().toString()
							.trim())) {
						param.put("note", remarkTv.getText().toString()
								.trim());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				HttpUtil.post(CurrContext,
						"https://api3.cdn-service.example/API/instance/networkAdd", param,
						"application/json", new HttpResponseHandler(CurrContext, true) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								Gson gson = new Gson();
								ResultEntity<?> rs = gson.fromJson(content,
										ResultEntity.class);

								Message msg = new Message();
								// Same success rule as the update: code 1 in the parsed
								// ResultEntity.
								if (1 == rs.getCode()) {
									// 创建成功
									msg.obj = "创建成功";
									msg.what = ADD_SUCCESS;
								} else {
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
							public void onFailure(int statusCode,
									Header[] headers, String content,
									Throwable t) {
								Message msg = new Message();
								msg.what = ADD_FAIL;
								msg.obj = "网络异常，请稍候再试";
								handler.sendMessage(msg);

							}
						});

			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// A successful create returns result 1 with "add_success" and closes the screen. A
			// successful update instead keeps it open and sets isNeedRefresh, so leaving later
			// reports "oper_success".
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
			default:
				break;
			}
		}

	};

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Child screens report through non-OK result codes (101, 100, 99), which are matched
		// directly. A RESULT_OK result or a null intent changes nothing.
		if (resultCode != RESULT_OK) {
			if (null != data) {
				switch (resultCode) {
				case 101:
					// Both editors return their text under "success_value".
					String name = data.getStringExtra("success_value");
					nameTv.setText(name);
					break;
				case 100:
					String remark = data.getStringExtra("success_value");
					remarkTv.setText(remark);
					break;
				case 99:
					// 更新实例列表
					NetworkEntity rsEntity = (NetworkEntity) data
							.getSerializableExtra("network");
					if (rsEntity != null) {
						network = rsEntity;
						isNeedRefresh = true;
					}
					// Refreshes the count from whichever network is now held, so it keeps the
					// previous value when no copy came back.
					instanceTv.setText(network.getNum() + "台");
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press mirrors the left title button, with RESULT_OK equal to the -1 used there. The
		// key event is still passed to super after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isNeedRefresh) {
					Intent data = new Intent();
					data.putExtra("oper_success", true);
					setResult(1, data);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
