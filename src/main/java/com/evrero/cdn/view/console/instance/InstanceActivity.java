/*
 * Shows a paged list of hosts loaded from a remote list endpoint, filtered by node and status, and
 * lets the user select hosts to start, stop, restart or delete them. Changing a filter, getting a
 * result back from a started screen, or finishing an operation successfully all follow the same
 * steps: cancel requests tagged "instance_list", set the pull view back to page 1, then call
 * bindList, which builds a fresh adapter and requests the first page. HTTP callbacks post Messages
 * to the handler field, which shows the message text and, after a successful operation, leaves
 * selection mode and reloads. The flag allSelectFlag is shared by the edit buttons, the row binder
 * and the row click handler: while it is true, rows show checkboxes and a tap toggles selection
 * instead of opening the detail screen.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;
import Fast.View.PullToRefreshView.RefreshEvent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel.Node;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.CloudDialog.BottomAlertSelectDialog;
import com.evrero.cdn.widget.dialog.CloudDialog.DialogCallback;
import com.evrero.cdn.widget.dialog.CloudDialog.NormalDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCenterView must run before _OnInit, because _OnInit uses operGv, refresh and instanceListGv,
 * which are only assigned there.
 */
@SuppressLint("InflateParams")
public class InstanceActivity extends BaseActivity implements OnClickListener {

	private Button titleLeftBtn, titleRightBtn, editBtn,cancelBtn;
	 private RelativeLayout titleRel, allRel, statusRel, operRel;
	private TextView areaTv, statusTv ,noInstanceTv;
	private GridView operGv;
	/**
	 * Node filter entries with keys icon, name and id; index 0 is always the "all" entry with id
	 * 0, so a list position in the node dialog is also an index here.
	 */
	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
	/**
	 * Status filter sent as "status"; the status dialog sets it to -1, 1, 2 or 5 for positions 0
	 * to 3, and -1 matches its first entry.
	 */
	private int statusType = -1;
	/**
	 * Starts at 0, the id of the leading "all" entry, and is sent as "nodeid".
	 */
	private int nodeID=0;
	PullToRefreshView refresh = null;
	/**
	 * Replaced by a new adapter on every bindList call, so any code holding an older reference
	 * sees a list that is no longer shown.
	 */
	V1Adapter<InstanceEntity> data = null;
	private ScrollerContainListView instanceListGv;
	/**
	 * True while selection mode is on; row binding and row clicks read it on every bind and tap.
	 */
	private boolean allSelectFlag = false;

	/**
	 * "what" codes for Messages sent to the handler: OPER_* come from the update and delete
	 * responses, and LOAD_FAIL also covers network failures from all three requests.
	 */
	private final static int OPER_SUCCESS = 10;// 操作成功

	private final static int OPER_FAIL = -10;// 操作失败
	private final static int LOAD_FAIL = -1;// 加载失败
	private final static int LOAD_NO_DATA = 2;// 无数据
	private final static int LOAD_NO_MORE  = 3; //无更多数据
	/**
	 * Kept so the node dialog can place itself just below the title bar using its measured height.
	 */
	View topView = null;
	
	@Override
	protected View getTopView() {
		topView = inflater.inflate(R.layout.view_title_instance, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleRel = (RelativeLayout) __.get(topView, R.id.rel_title);
		titleRel.setOnClickListener(this);
		areaTv = (TextView) __.get(topView, R.id.tv_area);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_console_instance, null);
		statusRel = (RelativeLayout) __.get(centerView, R.id.rel_status);
		allRel = (RelativeLayout) __.get(centerView, R.id.rel_all);
		editBtn = (Button) __.get(centerView, R.id.btn_edit);
		cancelBtn = (Button) __.get(centerView, R.id.btn_cancel);
		operRel = (RelativeLayout) __.get(centerView, R.id.rel_node_oper);
		operGv = (GridView) __.get(centerView, R.id.gv_node_oper);
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusTv = (TextView) __.get(centerView, R.id.tv_status);
		noInstanceTv = (TextView) __.get(centerView, R.id.tv_no_instance);
		instanceListGv = (ScrollerContainListView) __
				.get(centerView, R.id.instance_list);
		refresh = (PullToRefreshView) __.get(centerView,R.id.pullToRefreshView1);
		return centerView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		// Node entries are built once here; a second call would append duplicates, since
		// nodeMapList is never cleared.
		initNodeData();
		initOper();
		operGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the grid built by initOper, which drops empty strings, so
				// position n is the n-th non-empty entry of the operation array.
				switch (position) {
				case 0:// 开机
				case 1:// 关机
				case 2:// 重启
				case 3:// 删除
					// Collects the IDs of checked rows as a comma list, e.g. checked IDs 7 and 9
					// give "7,9," and the trailing comma is trimmed to "7,9"; with nothing checked
					// no dialog appears.
					String instanceIDs = "";
					if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
						for (int i = 0; i < data.getList().size(); i++) {
							InstanceEntity item = data.get(i);
							if (item.isIs_checked()) {
								instanceIDs += item.getId() + ",";
							}
						}
					}
					if (!"".equals(instanceIDs)) {
						instanceIDs = instanceIDs.substring(0,
						instanceIDs.length() - 1);
						OperTip(position, instanceIDs);
					}
					break;
				default:
					break;
				}
			}
		});
		bindList();
	}

	/**
	 * Shows a confirm dialog whose text depends on position; on confirm, positions 0–2 go to
	 * doInstanceUpdate and 3 to doInstanceDel, with the same ID list.
	 */
	private void OperTip(final int position, final String instanceIDs) {
		final NormalDialog operDialog = (NormalDialog) DialogUtil
				.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:// 开机
			operDialog.setContent("确认将选中主机开机？");
			break;
		case 1:// 关机
			operDialog.setContent("确认将选中主机关机？");
			break;
		case 2:// 重启
			operDialog.setContent("确认将选中主机重启？");
			break;
		case 3:// 删除
			operDialog.setContent("确认将选中主机删除？");
			break;
		default:
			break;
		}
		operDialog.setPositiveButton("", new DialogCallback() {
			@Override
			public void perform() {
				switch (position) {
				case 0:// 开机
				case 1:// 关机
				case 2:// 重启
					doInstanceUpdate(position, instanceIDs);
					break;
				case 3:// 删除
					doInstanceDel(instanceIDs);
					break;
				default:
					break;
				} 
				// Dismissed after the request has been started; the request's own progress dialog
				// is managed by its callbacks.
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	private void initNodeData() {
		// Nodes come from local storage, not from the network, so this list only reflects nodes
		// saved earlier.
		List<Node> localNodeList = DalUtil.getNodeList(CurrContext);
		Map<String, Object> defaultNode = new HashMap<String, Object>();
		defaultNode.put("icon", R.drawable.node_icon);
		defaultNode.put("name", "全部");
		defaultNode.put("id", 0);
		nodeMapList.add(defaultNode);
		for (Node node : localNodeList) {
			Map<String, Object> nodeMap = new HashMap<String, Object>();
			nodeMap.put("icon", R.drawable.node_icon);
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}

	private void initOper() {
		String[] operData = getResources().getStringArray(
				R.array.console_instance_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		SimpleAdapter simpleAdapter = null;

		// Empty array entries are skipped, so grid positions shift past them.
		for (String str : operData) {
			Map<String, String> map = new HashMap<String, String>();
			if (TextUtils.isEmpty(str)) {
				continue;
			}
			map.put("listview_item_name", str);
			listItems.add(map);
		}
		simpleAdapter = new SimpleAdapter(CurrContext, listItems,
				R.layout.listview_item2, new String[] { "listview_item_name" },
				new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);

	}

	/**
	 * Builds a new adapter, binds it to the list, sets up paging and loads the first page; callers
	 * set PageIndex back to 1 first so the request asks for page 1.
	 */
	private void bindList() {
		data = new V1Adapter<InstanceEntity>(CurrContext,
				R.layout.item_instance_list);
		data.bindTo(instanceListGv);
		data.bindListener(new V1AdapterListener<InstanceEntity>() {
			@Override
			public void Item_View(final ViewHolder view,
					final InstanceEntity src, final int position) {
				data.viewBinding.set(view.convertView, src);
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				}else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// The listener was removed just above so that restoring the checked state on a
				// recycled row does not fire the previous row's listener and change another
				// entity.
				if (src.isIs_checked()) {
					((CheckBox)view.get(R.id.check_select)).setChecked(true);
				}else {
					((CheckBox)view.get(R.id.check_select)).setChecked(false);
				}
				// Status 1 gets the "open" background; any other value gets the "closed" one.
				if (src.getStatus()==1) {
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_open);
				}else {
					view.get(R.id.tv_instance_status).setBackgroundResource(R.drawable.console_instance_status_close);
				}
				// The status value is used directly as an index into the status text array, so it
				// must lie within that array's bounds.
				view.setText(R.id.tv_status, getResources().getStringArray(R.array.console_instance_status2_arr)[src.getStatus()]);
				// Shows the instance id alone, or "id(name)" when a name is set.
				if (TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}else {
					view.setText(R.id.tv_instance_name,src.getInstance_id()+"("+ src.getName()+")");
				}
				((CheckBox)view.get(R.id.check_select)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Keeps the entity's checked flag in step with the checkbox, so the ID
						// collection in _OnInit reads what the user sees.
						src.setIs_checked(isChecked);
					}
				});
				((RelativeLayout)view.get(R.id.rel_instance)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (allSelectFlag) {
							// In selection mode a tap flips the flag, updates the checkbox, and
							// writes the entity back at its position.
							src.setIs_checked(src.isIs_checked()?false:true);
							((CheckBox)view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						}else {
							// Outside selection mode the entity is passed to the detail screen
							// with request code 1; the result is handled in _OnActivityResult.
							Intent intent = new Intent();
							intent.setClass(CurrContext,InstanceInfoActivity.class);
							intent.putExtra("instance", src);
							startActivityForResult(intent, 1);
						}
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, InstanceEntity src,
					int position) {
			}
		});
		// Sent as "limit" with each list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// Pull-to-refresh clears the adapter before fetching; load-more fetches without
				// clearing, so the next page is appended.
				data.clear();
				doGetInstanceList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetInstanceList();
			}
		});
		doGetInstanceList();
	}

	/**
	 * Maps position 0, 1 or 2 to op "start", "stop" or "reset" and shows a matching progress
	 * dialog; any other position sends no op and shows no dialog.
	 */
	private void doInstanceUpdate(final int position,String id) {
		// Without a network connection it returns before any dialog or request.
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			switch (position) {
			case 0:// 开机
				param.put("op", "start");
				showDialog("正在开机，请稍候");
				break;
			case 1:// 关机
				param.put("op", "stop");
				showDialog("正在关机，请稍候");
				break;
			case 2:// 重启
				param.put("op", "reset");
				showDialog("正在重启，请稍候");
				break;
			default:
				break;
			}
			param.put("id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.console-service.example/API/instance/update", param,
				"application/json", new HttpResponseHandler(CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String body) {
						super.onSuccess(statusCode, headers, body);
						Gson gson = new Gson();
						ResultEntity<?> rs = gson.fromJson(body,
								ResultEntity.class);
						Message msg = new Message();
						// Only code 1 counts as success; any other code shows the server's message
						// as a failure.
						if (1==rs.getCode()) {
							msg.what = OPER_SUCCESS;
							msg.obj = rs.getMessage();
						} else {
							msg.obj = rs.getMessage();
							msg.what = OPER_FAIL;
						}
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String body, Throwable throwable) {
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
					@Override
					public void onFinish() {
						// Runs after success and after failure, so the progress dialog closes
						// either way.
						closeDialog();
					}
				});
	}

	/**
	 * Same request and response handling as doInstanceUpdate, but the progress dialog is shown
	 * before the parameters are built.
	 */
	private void doInstanceDel(String id) {
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		showDialog("正在删除，请稍候");
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.console-service.example/API/instance/delete", param,
				"application/json", new HttpResponseHandler(CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String body) {
						super.onSuccess(statusCode, headers, body);
						Gson gson = new Gson();
						ResultEntity<?> rs = gson.fromJson(body,
								ResultEntity.class);
						Message msg = new Message();
						if (1==rs.getCode()) {
							msg.what = OPER_SUCCESS;
							msg.obj = rs.getMessage();
						} else {
							msg.obj = rs.getMessage();
							msg.what = OPER_FAIL;
						}
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String body, Throwable throwable) {
						Message msg = new Message();
						msg.what = LOAD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
					@Override
					public void onFinish() {
						closeDialog();
					}
				});

	}

	
	private void doGetInstanceList() {
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			// Ends the pull view's refresh state even though no request is sent.
			refresh.setRefreshComplete();
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			// The page number comes from the pull view's PageIndex, which reset paths set to 1
			// before calling bindList.
			param.put("page", refresh.PageIndex);
			param.put("limit", refresh.PageSize);
			param.put("nodeid", nodeID);
			param.put("status", statusType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The "instance_list" tag lets filter changes and reloads cancel a list request still in
		// flight, so a stale page is not appended to the new list.
		postWithTag(CurrContext, "https://api.console-service.example/API/instance/list", param, "application/json",
						new HttpResponseHandler(CurrContext, true) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String body) {
								super.onSuccess(statusCode, headers, body);
								Gson gson = new Gson();
								Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {}.getType();
								ResultPageEntity<List<InstanceEntity>> rs = gson.fromJson(body, type);
								Message msg = new Message();

								// Code 0 is an error with a server message; -1 means no hosts, so
								// the record count is set to 0; any other code is treated as a
								// page of data.
								if (rs.getCode()==0) {
									msg.what = LOAD_FAIL;
									msg.obj = rs.getMessage();
								}else if (-1 == rs.getCode()) {
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
                                } else {
                                	// After the first page, if isPageLast reports the end, the
                                	// response is not appended and a "no more data" message is
                                	// shown instead.
                                	if (refresh.PageIndex != 1 && refresh.isPageLast()) {
										msg.what = LOAD_NO_MORE;
										msg.obj = "亲,没数据啦";
						             }else {
						            	 // The total arrives as a string and is parsed into the
						            	 // record count; a null total counts as 0.
						            	 if (rs.getTotal()!=null) {
						            		 refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								         }else {
								        	 refresh.setRecordCount(0); 
										 }
						            	 List<InstanceEntity> instanceEntityList = rs.getData(); 
										data.add(instanceEntityList);
										data.notifyDataSetChanged();
			                         }
                                }
								// On the data path the Message keeps its default "what" of 0,
								// which the handler ignores.
								handler.sendMessage(msg);
								// The empty-state text depends on the adapter's contents after
								// this response, not on the response code.
								if (data.isEmpty()) {
									noInstanceTv.setVisibility(View.VISIBLE);
								}else {
									noInstanceTv.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String body,
									Throwable throwable) {
								Message msg = new Message();
								msg.what = LOAD_FAIL;
								msg.obj = "网络异常，请稍候再试";
								handler.sendMessage(msg);
							}
							@Override
							public void onFinish() {
								// Ends the pull view's refresh state after both success and
								// failure.
								refresh.setRefreshComplete();
								closeDialog();
							}
						},"instance_list");

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPER_FAIL:// 操作失败
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:// 操作成功
				// Leaves selection mode the same way btn_cancel does, but without clearing checked
				// flags, because the list is cleared and reloaded below.
				cancelBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				allRel.setVisibility(View.GONE);
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				UtilHelper.MessageShow(msg.obj.toString());
				// Cancels any pending list request before resetting paging, so an older response
				// cannot land in the rebuilt list.
				HttpUtil.getClient().cancelRequestsByTAG("instance_list", false);// 撤销之前的请求
				// 刷新列表
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case LOAD_FAIL:// 加载失败
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE://无更多数据
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when resultCode is not -1 (the value of Activity.RESULT_OK) and an Intent
		// came back; the request code is not checked, so results from the add screen and the
		// detail screen both arrive here.
		if (-1 != resultCode && data != null) {
			HttpUtil.getClient().cancelRequestsByTAG("instance_list", false);
			refresh.PageIndex = 1;
			refresh.setRecordCount(1);
			bindList();
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			Intent addIntent = new Intent();
			addIntent.setClass(CurrContext, InstanceAddActivity.class);
			// Uses the same request code 1 as the detail screen, so both results go through the
			// same branch in _OnActivityResult.
			startActivityForResult(addIntent, 1);
			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.rel_title:
			final CloudDialog nodeDialog = DialogUtil.createDialog(CurrContext, DialogUtil.POP_AREA_SELECT_DIALOG);
			nodeDialog.setListviewAdapterComplex(nodeMapList);
			nodeDialog.getListView().setOnItemClickListener(new  OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,
						int position, long l) {
					areaTv.setText(nodeMapList.get(position).get("name").toString());
					// The id is parsed from its string form, so this works whatever numeric type
					// the stored node id has.
					nodeID = Integer.parseInt(nodeMapList.get(position).get("id")
							.toString());
					HttpUtil.getClient().cancelRequestsByTAG("instance_list", false);// 撤销之前的请求
					// 刷新列表
					data.clear();
			    	refresh.PageIndex = 1;
			    	refresh.setRecordCount(1);
					bindList();
					nodeDialog.dismiss();
				}
			});
			// Places the dialog just under the title: e.g. with a window height of 1920, a topView
			// height of 144 and a title bar of 72, it starts at y 216 and is 1704 tall.
			nodeDialog.setLocationDialog(Gravity.TOP, 0, topView.getHeight()+Utils.getTitleBarHeight(this), Utils.getWindowsWidth(this),Utils.getWindowsHeight(this)-topView.getHeight()-Utils.getTitleBarHeight(this),1);
			nodeDialog.setDialogAnim(R.style.dialogWindowAnim2);
			nodeDialog.show();
			break;
		case R.id.rel_status:
			final BottomAlertSelectDialog dialog = (BottomAlertSelectDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle(R.string.console_instance_status_cat);
			dialog.setListviewAdapter(getResources().getStringArray(
					R.array.console_instance_status_arr));
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0,
					Utils.getWindowsWidth(this),
					Utils.getWindowsHeight(this) * 4 / 7, 1);
			dialog.getListView().setOnItemClickListener(
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions 0 to 3 set statusType to -1, 1, 2 and 5; any other
							// position leaves statusType unchanged, but the label below still
							// updates.
							switch (position) {
							case 0:
								statusType = -1;
								break;
							case 1:
								statusType = 1;
								break;
							case 2:
								statusType = 2;
								break;
							case 3:
								statusType = 5;
								break;
							default:
								break;
							}
							statusTv.setText(getResources().getStringArray(
									R.array.console_instance_status_arr)[position]);

							HttpUtil.getClient().cancelRequestsByTAG("instance_list", false);// 撤销之前的请求
							// 刷新列表
							data.clear();
			    	        refresh.PageIndex = 1;
			    	        refresh.setRecordCount(1);
							bindList();
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		case R.id.btn_edit:
			// Enters selection mode: the pull header and footer are hidden so paging cannot run
			// while selecting, and notifyDataSetChanged rebinds rows so their checkboxes appear.
			editBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			statusRel.setVisibility(View.GONE);
			allRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.VISIBLE);
			allSelectFlag = true;
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(false);
			refresh.setRefreshFooterShow(false);
			break;
		case R.id.rel_all:
			// Select-all only sets flags to true and never toggles them back; btn_cancel clears
			// them.
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					InstanceEntity item = data.get(i); 
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		case R.id.btn_cancel:
			cancelBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			allRel.setVisibility(View.GONE);
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			// Clears every checked flag so that entering selection mode again starts with nothing
			// selected.
			if (data != null && data.getList() != null
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					InstanceEntity item = data.get(i); 
					item.setIs_checked(false);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(true);
			refresh.setRefreshFooterShow(true);
			break;
		default:
			break;
		}
	}
}
