/*
 * Shows recycled server instances in a paged pull-to-refresh list that can be filtered by node,
 * and lets the user select entries in an edit mode and then delete or restore them.
 * onActivityCreated finds the views, builds the node choices and the operation grid, and calls
 * bindList, which creates the adapter and requests the first page; refreshes and later pages go
 * back through doGetInstanceList. Network callbacks report through the shared handler, whose
 * OPER_SUCCESS branch leaves edit mode and reloads from page 1. Selection lives in each
 * InstanceEntity's checked flag, and allSelectFlag decides whether checkboxes show and whether row
 * taps toggle them.
 */
package com.evrero.cdn.view.console.recycle;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;
import Fast.View.PullToRefreshView.RefreshEvent;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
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
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog.DialogCallback;
import com.evrero.cdn.widget.dialog.CloudDialog.EnumListDialog;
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
 * 云服务器回收站
 */
@SuppressLint("InflateParams")
public class FraRecycleInstance extends BaseFragmentV3 implements
		OnClickListener {

	/**
	 * The operation codes and the load codes below share the handler's what field, so every value
	 * must stay distinct; OPER_SUCCESS also triggers the full reset of edit mode and the list.
	 */
	private static final int OPER_FAIL = -10;// 操作失败
	private static final int OPER_SUCCESS = 10;// 操作成功

	private static final int LOAD_FAIL = -1;// 加载失败
	private static final int LOAD_NO_DATA = 2;// 无数据
	private static final int LOAD_NO_MORE = 3;// 无更多数据
	/**
	 * Root view set by initView; every findViewById call in onActivityCreated depends on it being
	 * inflated first.
	 */
	View mView = null;

	// 刷新控件
	PullToRefreshView refresh = null;
	// 资源适配器
	V1Adapter<InstanceEntity> data = null;
	// 数据中心
	private TextView statusTv;
	// 无实例提示
	private TextView noInstanceTv;
	// 实例列表
	private ScrollerContainListView instanceListGv;
	// 状态栏
	private RelativeLayout statusRel;
	// 编辑布局
	private RelativeLayout allRel;
	// 编辑按钮
	private Button editBtn;
	// 取消按钮
	private Button cancelBtn;
	// 操作布局
	private RelativeLayout operRel;
	// 操作列表
	private GridView operGv;
	// 当前选择的节点
	private int nodeID = 0;
	// 节点信息
	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
	// 是否处于编辑状态
	private boolean allSelectFlag = false;
	/**
	 * Number of restore replies still outstanding: set to the count of selected ids before the
	 * requests go out and decremented by finishOper, which posts the result only when it reaches
	 * zero.
	 */
	private int operPending = 0;
	/**
	 * Set by any restore reply that fails or returns a code other than 1, so a single failure
	 * changes the final message to the error text; it is reset before each batch.
	 */
	private boolean operFailed = false;

	/**
	 * Scratch fields that the row binder reuses for every row: ips holds the row's raw ips value
	 * and ip accumulates its comma-joined addresses.
	 */
	ArrayList<?> ips = null;
	String ip = "";

	@Override
	protected View initView() {
		mView = inflaterBase.inflate(R.layout.fra_recycle_instance, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 状态栏
		statusRel = (RelativeLayout) mView.findViewById(R.id.rel_status);
		allRel = (RelativeLayout) mView.findViewById(R.id.rel_all);
		editBtn = (Button) mView.findViewById(R.id.btn_edit);
		cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		operRel = (RelativeLayout) mView.findViewById(R.id.rel_oper);
		operGv = (GridView) mView.findViewById(R.id.gv_oper);
		statusRel.setOnClickListener(this);
		allRel.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		statusTv = (TextView) mView.findViewById(R.id.tv_status);
		noInstanceTv = (TextView) mView.findViewById(R.id.tv_no_instance);
		// 实例列表
		instanceListGv = (ScrollerContainListView) mView
				.findViewById(R.id.instance_list);
		// 刷新
		this.refresh = (PullToRefreshView) this.mView
				.findViewById(R.id.pullToRefreshView1);
		// 节点数据初始化
		initNodeData();
		// 操作初始化
		initOper();
		// 绑定实例列表
		bindList();
		// 操作事件
		operGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Grid positions 0 and 1 are delete and restore, matching the switch in OperTip;
				// any other position does nothing.
				switch (position) {
				case 0:
				case 1:
					// 选中的ID
					String instanceIDs = "";
					// 选择
					if (null != data && null != data.getList()
							&& data.getList().size() > 0) {
						// Joins the ids of checked rows with commas, e.g. rows with ids 7 and 9
						// checked give "7,9," before the trailing comma is cut to "7,9".
						for (int i = 0; i < data.getList().size(); i++) {
							final InstanceEntity item = data.get(i);
							if (item.isIs_checked()) {
								instanceIDs += item.getId() + ",";
							}
						}
					}
					// With nothing checked the string stays empty and no confirmation dialog
					// opens.
					if (!"".equals(instanceIDs)) {
						// 去掉最后的逗号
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
	}

	/**
	 * Entry 0 with id 0 stands for all nodes and matches nodeID's starting value, so it is the
	 * initial choice; the node picker in onClick reads each map's id and name keys.
	 */
	private void initNodeData() {
		List<Node> nodeArrayList = DalUtil.getNodeList(getActivity());
		// Cleared first so that a repeat call does not append the node list a second time.
		nodeMapList.clear();
		Map<String, Object> nodeMapTmp = new HashMap<String, Object>();
		nodeMapTmp.put("name", "全部");
		nodeMapTmp.put("id", 0);
		nodeMapList.add(nodeMapTmp);
		for (Node node : nodeArrayList) {
			Map<String, Object> nodeMap = new HashMap<String, Object>();
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}

	private void initOper() {
		String[] operData = getResources().getStringArray(
				R.array.console_recycle_oper_arr);
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for (String str : operData) {
			Map<String, String> map = new HashMap<String, String>();
			// Empty strings in the array are skipped, so grid positions count only non-empty
			// entries; OperTip depends on delete and restore being the first two.
			if (!TextUtils.isEmpty(str)) {
				map.put("listview_item_name", str);
				listItems.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, R.layout.listview_item2,
				new String[] { "listview_item_name" },
				new int[] { R.id.listview_item_name });
		operGv.setAdapter(simpleAdapter);
	}

	private void bindList() {
		// Runs again after a node change or a successful operation; each call creates a new
		// adapter, binds the row listener and the refresh events, and requests the current page.
		data = new V1Adapter<InstanceEntity>(getActivity(),
				R.layout.item_recycle_instance_list);
		this.data.bindTo(instanceListGv);
		data.bindListener(new V1AdapterListener<InstanceEntity>() {

			@Override
			public void Item_Click(ViewHolder View, InstanceEntity src,
					int position) {
			}

			@Override
			public void Item_View(final ViewHolder view,
					final InstanceEntity src, final int position) {
				// Rows are recycled, so every piece of view state below is set explicitly on each
				// bind.
				data.viewBinding.set(view.convertView, src);
				if (allSelectFlag) {
					view.get(R.id.check_select).setVisibility(View.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(View.GONE);
				}
				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(null);
				// The checked listener was removed just above, so setting the box from this entity
				// does not write back into the entity the recycled row showed before.
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				// Falls back to the instance id when the name is empty.
				if (TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_name, src.getInstance_id());
				} else {
					view.setText(R.id.tv_name, src.getName());
				}
				view.setText(R.id.tv_node, src.getNode_zh());
				// Shows pay-type label, cores, memory divided by 1024, and bandwidth; paytype is
				// used 1-based, e.g. paytype 2 reads array index 1, and a memory volume of 4096
				// shows as 4G.
				view.setText(
						R.id.tv_price,
						getResources().getStringArray(
								R.array.console_instance_paytype_arr)[src
								.getPaytype() - 1]
								+ "("
								+ src.getCpu().getVolume()
								+ "核，"
								+ (src.getMem().getVolume() / 1024)
								+ "G，"
								+ src.getNetworkvalue() + "M" + ")");
				view.setText(R.id.tv_system, src.getImage().getOsname());
				// Cleared first so that a recycled row does not keep the previous addresses when
				// this entity's ips is not a list or holds no entries.
				view.setText(R.id.tv_ip, "");
				// Gson turns untyped JSON objects into LinkedTreeMap, so each address is read
				// through its value key; two entries give "a,b," and the trailing comma is cut
				// before display.
				if (src.getIps() instanceof ArrayList) {
					ips = (ArrayList<?>) src.getIps();
					ip = "";
					if (null != ips && ips.size() > 0) {
						for (Object object : ips) {
							if (object instanceof LinkedTreeMap) {
								ip += ((LinkedTreeMap) object).get("value")
										.toString() + ",";
							}
						}
					}
					if (ip.length() > 0) {
						view.setText(R.id.tv_ip,
								ip.substring(0, ip.length() - 1));
					}
				}
				view.setText(R.id.tv_time, src.getUpdatetime_formated());
				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// The checkbox writes straight to the entity, which is where the
								// operation grid and select-all read selection from.
								src.setIs_checked(isChecked);
							}
						});
				((LinearLayout) view.get(R.id.liner_instance))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Row taps toggle selection only in edit mode; outside it a tap
								// does nothing.
								if (allSelectFlag) {
									src.setIs_checked(!src.isIs_checked());
									((CheckBox) view.get(R.id.check_select))
											.setChecked(src.isIs_checked());
									data.edit(position, src);
								}
							}
						});
			}

		});

		// Sent as the limit of each list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A pull refresh empties the list before reloading, while load-more appends to
				// what is already shown.
				data.clear();
				doGetInstanceList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetInstanceList();
			}
		});

		// 首次刷新
		doGetInstanceList();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every network reply reports here, so toasts and view changes run on the thread that
			// created the handler.
			switch (msg.what) {
			// 加载数据失败
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// 没有数据
			case LOAD_NO_DATA:
				// No toast; the empty hint is already toggled in the list callback.
				break;
			// 无更多数据
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// 操作失败
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// 操作成功
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// If the fragment is no longer attached there is no activity to close the dialog
				// on, so the reset is skipped.
				if (getActivity() == null) {
					break;
				}
				((RecycleActivity) getActivity()).closeDialog();
				// 取消按钮
				cancelBtn.setVisibility(View.GONE);
				// 编辑按钮
				editBtn.setVisibility(View.VISIBLE);
				// 全选按钮
				allRel.setVisibility(View.GONE);
				// 数据中心
				statusRel.setVisibility(View.VISIBLE);
				operRel.setVisibility(View.GONE);
				allSelectFlag = false;
				// Turns back on the pull gestures that edit mode disabled.
				refresh.setRefreshHeadShow(true);
				refresh.setRefreshFooterShow(true);
				// 取消未完成的列表请求
				HttpUtil.getClient().cancelRequestsByTAG("instance_list", false);
				data.clear();
				// 设置页码为1
				refresh.PageIndex = 1;
				// 保留页码为1
				refresh.setRecordCount(1);
				// The new binding immediately requests page 1 for the current nodeID.
				bindList();
				break;
			}
		}

	};

	/**
	 * Asks for confirmation before acting; the dialog is dismissed after the action, except when a
	 * restore finds no network, where it stays open.
	 */
	private void OperTip(final int position, final String instanceIDs) {
		final NormalDialog operDialog = (NormalDialog) DialogUtil
				.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		switch (position) {
		case 0:
			// 确认
			operDialog.setContent("确认将选中主机删除？");
			break;
		case 1:
			// 确认
			operDialog.setContent("确认将选中主机还原？");
			break;
		}
		operDialog.setPositiveButton("", new DialogCallback() {
			@Override
			public void perform() {
				switch (position) {
				case 0:
					// Delete sends all ids as one comma-joined string in a single request, whereas
					// restore splits them into one request per id.
					doInstanceDel(instanceIDs);
					break;
				// 还原
				case 1:
					if (Utils.isNetworkAvailable(getActivity(), true)) {
						// 显示进度条
						((RecycleActivity) getActivity())
								.showDialog("正在还原，请稍候");
						String[] arr = instanceIDs.split(",");
						// The result is posted once every reply has come back. Its handler closes
						// the progress dialog, leaves edit mode and reloads from page 1.
						operPending = arr.length;
						operFailed = false;
						for (String id : arr) {
							doInstanceBack(id);
						}
					} else {
						// 无网络时不关闭对话框
						return;
					}
					break;
				default:
					break;
				}
				operDialog.dismiss();
			}

		});
		operDialog.show();
	}

	/**
	 * Sends one restore request for a single id; a reply code of 1 counts as success, and each
	 * request reaches finishOper once through onFinish.
	 */
	private void doInstanceBack(String id) {
		// 请求对象
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(getActivity(), "https://api.hostpanel.example/API/instance/instanceBack", param,
				"application/json", new HttpResponseHandler(getActivity(),
						true) {
					@Override
					public void onSuccess(int statusCode, Header[] aheader,
							String s) {
						super.onSuccess(statusCode, aheader, s);
						// Any other code marks the whole batch as failed without posting anything
						// here.
						if (1 != new Gson().fromJson(s, ResultEntity.class).getCode()) {
							operFailed = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] aheader,
							String s, Throwable throwable) {
						operFailed = true;
					}

					@Override
					public void onFinish() {
						finishOper();
					}
				});
	}

	/**
	 * Posts only after the last reply, e.g. three ids count 3 down through 2 and 1 to 0 and only
	 * the third call sends.
	 */
	private void finishOper() {
		if (--operPending > 0) {
			return;
		}
		Message msg = new Message();
		msg.what = OPER_SUCCESS;
		// OPER_SUCCESS is sent in both cases, so edit mode is left and the list reloads either
		// way, and only the toast text differs.
		msg.obj = operFailed ? "网络异常，请稍候再试" : "还原成功";
		handler.sendMessage(msg);
	}

	/**
	 * Checks the network itself; with no network nothing is sent, and OperTip still dismisses the
	 * dialog.
	 */
	private void doInstanceDel(String id) {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			// 显示进度条
			((RecycleActivity) getActivity()).showDialog("正在删除，请稍候");
			// 请求对象
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.hostpanel.example/API/instance/delete", param,
					"application/json", new HttpResponseHandler(getActivity(),
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 操作数据项
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(s,
									ResultEntity.class);
							Message msg = new Message();
							// Code 1 sends OPER_SUCCESS with the server message, which resets the
							// screen; any other code sends OPER_FAIL, which only shows the
							// message.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = rs.getMessage();
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							// A transport failure uses LOAD_FAIL, which shows a toast and leaves
							// edit mode and the selection as they are.
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						// Closes the progress dialog after either outcome.
						@Override
						public void onFinish() {
							((RecycleActivity) getActivity()).closeDialog();
						}
					});
		}
	}

	// 拉取实例列表
	private void doGetInstanceList() {
		// Without network no request is sent, but the refresh still completes so its indicator
		// stops.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			// 请求对象
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("nodeid", nodeID);
				param.put("status", 9);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The instance_list tag lets a node change or a successful operation cancel this
			// request before rebinding.
			postWithTag((RecycleActivity) getActivity(), "https://api.hostpanel.example/API/instance/list",
					param, "application/json", new HttpResponseHandler(
							getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							// 操作数据项
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {
							}.getType();
							ResultPageEntity<List<InstanceEntity>> rs = gson
									.fromJson(s, type);
							Message msg = new Message();
							// Code 0 is an error and code -1 means an empty result; past page 1,
							// when the refresh view reports the last page, the no-more toast is
							// shown and nothing is appended.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1
									&& refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";
							} else {
								// The total arrives as a string and is parsed into the record
								// count; a null total gives 0.
								if (rs.getTotal() != null) {
									refresh.setRecordCount(Integer.parseInt(rs
											.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<InstanceEntity> instanceEntityList = rs
										.getData();
								data.add(instanceEntityList);
								data.notifyDataSetChanged();
							}
							// On a normal page the message keeps its default what of 0, which
							// matches no case in the handler, so nothing is shown.
							handler.sendMessage(msg);
							// The empty hint follows the adapter's contents after every successful
							// reply.
							if (data.isEmpty()) {
								noInstanceTv.setVisibility(View.VISIBLE);
							} else {
								noInstanceTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Ends the refresh or load-more animation whatever the outcome.
							refresh.setRefreshComplete();
							((RecycleActivity) getActivity()).closeDialog();
						}
					}, "instance_list");
		} else {
			refresh.setRefreshComplete();
		}

	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// 全选
		case R.id.rel_all:
			// Selects only the rows loaded so far, not later pages.
			if (null != data && null != data.getList()
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					final InstanceEntity item = data.get(i);
					item.setIs_checked(true);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			break;
		// 更换区域
		case R.id.rel_status:
			// Turns the node maps into picker entries whose codes are the node ids as strings.
			List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
			for (Map<String, Object> item : nodeMapList) {
				CommonAddEntity entity = new CommonAddEntity();
				entity.setCode(item.get("id").toString());
				entity.setName(item.get("name").toString());
				tmpList.add(entity);
			}
			final EnumListDialog dialog = (EnumListDialog) DialogUtil
					.createDialog(getActivity(), DialogUtil.ENUM_LIST_DIALOG);
			// Anchored to the bottom at full width and 3/7 of the window height, e.g. a 1920-pixel
			// window gives 822.
			dialog.setLocationDialog(
					Gravity.BOTTOM | Gravity.LEFT,
					0,
					0,
					Utils.getWindowsWidth(getActivity()),
					Utils.getWindowsHeight(getActivity()) * 3 / 7, 1.0F);

			// 加载弹出框的动画效果
			dialog.setDialogAnim(R.style.dialogWindowAnim);
			dialog.setTitle("数据中心");

			final WheelView wheelView = dialog.getWheelView();
			wheelView.setItems(tmpList);
			// Preselects the current node by comparing its string code with nodeID.
			for (int i = 0; i < tmpList.size(); i++) {
				if (tmpList.get(i).getCode().equals(String.valueOf(nodeID))) {
					wheelView.setSeletion(i);
					break;
				}
			}
			dialog.setPositiveButton("", new DialogCallback() {
				@Override
				public void perform() {
					CommonAddEntity current = wheelView.getSeletedItem();
					statusTv.setText(current.getName());
					// The code is parsed back to the numeric id that doGetInstanceList sends.
					nodeID = Integer.parseInt(current.getCode());
					// 取消未完成的列表请求
					HttpUtil.getClient().cancelRequestsByTAG("instance_list",
							false);
					data.clear();
					// 设置页码为1
					refresh.PageIndex = 1;
					// 保留页码为1
					refresh.setRecordCount(1);
					bindList();
				}
			});
			dialog.show();
			break;
		// 编辑
		case R.id.btn_edit:
			// 编辑按钮
			editBtn.setVisibility(View.GONE);
			// 取消按钮
			cancelBtn.setVisibility(View.VISIBLE);
			// 数据中心
			statusRel.setVisibility(View.GONE);
			// 全选按钮
			allRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.VISIBLE);
			allSelectFlag = true;
			data.notifyDataSetChanged();
			// Pull gestures are disabled while editing so a reload cannot replace the rows being
			// selected.
			refresh.setRefreshHeadShow(false);
			refresh.setRefreshFooterShow(false);
			break;
		// 取消
		case R.id.btn_cancel:
			// 取消按钮
			cancelBtn.setVisibility(View.GONE);
			// 编辑按钮
			editBtn.setVisibility(View.VISIBLE);
			// 全选按钮
			allRel.setVisibility(View.GONE);
			// 数据中心
			statusRel.setVisibility(View.VISIBLE);
			operRel.setVisibility(View.GONE);
			allSelectFlag = false;
			// Clears every checked flag so that the next edit session starts with nothing
			// selected.
			if (null != data && null != data.getList()
					&& data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					final InstanceEntity item = data.get(i);
					item.setIs_checked(false);
					data.edit(i, item);
				}
			}
			data.notifyDataSetChanged();
			refresh.setRefreshHeadShow(true);
			refresh.setRefreshFooterShow(true);
			break;
		}
	}

}
