/*
 * Lists private networks a page at a time, filtered by a node chosen from a popup in the title
 * bar. bindList creates the adapter, wires pull-to-refresh and requests the current page.
 * doGetFirewallList posts token, nodeid, page and limit, then appends the returned rows. Swiping a
 * row reveals a delete button; after the user confirms, doDelNetwork posts the id, and on success
 * the list is rebuilt from page 1. The HTTP callbacks report outcomes through handler messages
 * that show toasts. nodeID, refresh.PageIndex and the data adapter are the state these steps
 * share.
 */
package com.evrero.cdn.view.console.network;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.NetworkEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.swaplist.SwipeListView;
import com.evrero.cdn.widget.swaplist.SwipeListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私有网络
 */
@SuppressLint("InflateParams")
public class NetworkActivity extends BaseActivity implements View.OnClickListener {

	private Button titleLeftBtn;
	private Button titleRightBtn;

	private TextView areaTv;
	private TextView noNetworkTv;
	private RelativeLayout titleRel;
	private SwipeListView networkListGv;
	/** 节点列表 */
	List<Map<String, Object>> nodeMapList = new ArrayList<>();
	/**
	 * Sent as "nodeid"; 0 is the value of the "全部" entry.
	 */
	private int nodeID = 0;
	PullToRefreshView refresh = null;
	/**
	 * Replaced by a fresh adapter on every bindList call.
	 */
	V1Adapter<NetworkEntity> data = null;
	/** 操作成功 */
	private static final int OPER_SUCCESS = 10;
	/** 操作失败 */
	private static final int OPER_FAIL = -10;
	/** 加载出现错误 */
	private static final int LOAD_FAIL = -1;
	/** 没数据 */
	private static final int LOAD_NO_DATA = 2;
	/** 没有更多了 */
	private static final int LOAD_NO_MORE = 3;

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_network, null);
		titleLeftBtn = (Button) __.get(view, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(view, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleRel = (RelativeLayout) __.get(view, R.id.rel_title);
		titleRel.setOnClickListener(this);
		areaTv = (TextView) __.get(view, R.id.tv_area); 
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_console_network, null);

		noNetworkTv = (TextView) __.get(view, R.id.tv_no_network);
		networkListGv = (SwipeListView) __.get(view, R.id.network_list);
		refresh = (PullToRefreshView) __.get(view, R.id.pullToRefreshView1);
		// Must run after networkListGv is assigned just above.
		swapProSet();
		return view;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// Appends to nodeMapList, so it runs once per activity to avoid duplicate node entries.
		initNodeData();
		bindList();
		
		networkListGv.setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}
			@Override
			public void onStartClose(int position, boolean right) {
			}
			@Override
			public void onOpened(int position, boolean toRight) {
			}
			@Override
			public void onMove(int position, float x) {
			}
			@Override
			public void onListChanged() {
			}
			@Override
			public void onLastListItem() {
			}
			@Override
			public void onFirstListItem() {
			}
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}
			@Override
			public void onClosed(int position, boolean fromRight) {
			}
			@Override
			public void onClickFrontView(int position) {
				Intent intent = new Intent();
				intent.setClass(NetworkActivity.this, NetworkAddOrEditActivity.class);
				// The entity at the tapped position goes to the editor as extra "network", with
				// request code 1 so _OnActivityResult can reload.
				intent.putExtra("network",data.get(position));
				startActivityForResult(intent, 1);
			}
			@Override
			public void onClickBackView(int position) {
			}
			@Override
			public void onChoiceStarted() {
			}
			@Override
			public void onChoiceEnded() {
			}
			@Override
			public void onChoiceChanged(int position, boolean selected) {
			}
			@Override
			public int onChangeSwipeMode(int position) {
				return 0;
			}
		});
	}

	/**
	 * swaplist属性设置
	 */
	private void swapProSet() {
		networkListGv.setSwipeMode(3);
		networkListGv.setSwipeActionLeft(0);
		// Integer division happens before the multiply, so a 1080 px wide window gives 1080 / 8 =
		// 135, then 135 * 7 = 945, then 945 - 15 = 930.
		networkListGv.setOffsetLeft(Utils.getWindowsWidth(this) / 8 * 7 - 15);
		// 设置开关动画时间
		networkListGv.setAnimationTime(200);
		networkListGv.setSwipeOpenOnLongPress(true);
		networkListGv.setSwipeCloseOnLongPress(true);
		networkListGv.setSwipeCloseAllItemsWhenMoveList(true);
	}

	/**
	 * 初始化节点数据
	 */
	private void initNodeData() {
		List<ConsoleNodeModel.Node> localNodeList = DalUtil.getNodeList(CurrContext);

		Map<String, Object> allNodeMap = new HashMap<String, Object>();
		allNodeMap.put("icon", R.drawable.node_icon);
		allNodeMap.put("name", "全部");
		allNodeMap.put("id", 0);
		nodeMapList.add(allNodeMap);

		for (ConsoleNodeModel.Node node : localNodeList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.node_icon);
			map.put("name", node.areaname);
			map.put("id", node.id);
			nodeMapList.add(map);
		}
	}

	/**
	 * 绑定list
	 */
	private void bindList() {
		// Each call builds a new adapter, re-registers the refresh events and fetches
		// refresh.PageIndex. Callers therefore set PageIndex to 1 first when they want a full
		// reload.
		data = new V1Adapter<NetworkEntity>(CurrContext, R.layout.item_firewall_list);
		data.bindTo(networkListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<NetworkEntity>() {
			@Override
			public void Item_View(final ViewHolder view, final NetworkEntity src, int position) {
				data.viewBinding.set(view.convertView, src);
				// The row title is the vxnet id alone, or "vxnet_id(name)" when a name is present.
				if (TextUtils.isEmpty(src.getName()))
					view.setText(R.id.tv_name, src.getVxnet_id());
				else
					view.setText(R.id.tv_name, src.getVxnet_id()+"("+src.getName()+")");

				view.setText(R.id.tv_num, "主机数" + src.getNum());
				view.get(R.id.rel_del).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the id of the entity bound to this row, not its list position.
						operTip(src.getId());
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, NetworkEntity src, int position) {

			}
		});
		// Sent as "limit" with each list request.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int PageIndex) {
				// Both events ignore their PageIndex argument, because doGetFirewallList reads
				// refresh.PageIndex itself. Refresh clears the rows first, while load-more appends
				// to them.
				data.clear();
				doGetFirewallList();
			}

			@Override
			public void onLoadMore(int PageIndex) {
				doGetFirewallList();
			}

		});
		// 请求数据
		doGetFirewallList();
	}

	/**
	 * 操作提示
	 * 
	 * @param networkID
	 */
	private void operTip(final int networkID) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		operDialog.setContent("确认将选中私有网络删除？");
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// Deletion starts only from the positive button; closing the dialog any other way
				// sends nothing.
				doDelNetwork(networkID);
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	/**
	 * 删除私有网络
	 * 
	 * @param networkID
	 */
	private void doDelNetwork(int networkID) {
		// With no network, neither a progress dialog nor a request is made.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在删除，请稍候");

			JSONObject jsonObject = new JSONObject();
			try {
				// A JSONException is only printed, and the request is still sent with whatever
				// fields were set.
				jsonObject.put("token", DalUtil.getToken(CurrContext));
				jsonObject.put("id", networkID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext, "https://api.cdn-host.example/API/instance/networkDelete", jsonObject, "application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);

					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(content, ResultEntity.class);
					Message msg = new Message();
					// Only code 1 counts as success. Any other code shows the server's message
					// without reloading.
					if (1 == rs.getCode()) {
						msg.what = OPER_SUCCESS;
						msg.obj = "删除成功";
					} else {
						msg.obj = rs.getMessage();
						msg.what = OPER_FAIL;
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Closes the progress dialog that showDialog opened, on success and on failure
					// alike.
					closeDialog();
				}
			});
		}
	}

	/**
	 * 获取私有网络列表
	 */
	private void doGetFirewallList() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", DalUtil.getToken(CurrContext));
				jsonObject.put("nodeid", nodeID);
				jsonObject.put("page", refresh.PageIndex);
				jsonObject.put("limit", refresh.PageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The "network_list" tag lets a node change cancel this request before it appends
			// stale rows.
			postWithTag(CurrContext, "https://api.cdn-host.example/API/instance/networkList", jsonObject, "application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);

					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<NetworkEntity>>>() {
					}.getType();
					ResultPageEntity<List<NetworkEntity>> rs = gson.fromJson(content, type);

					Message msg = new Message();
					// Code 0 shows the server message, and -1 sets the record count to 0. A later
					// page where isPageLast is true shows "no more" and adds nothing. Otherwise
					// the total string sets the record count and the page is appended. In that
					// last branch msg.what stays 0, which handleMessage ignores.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()) {
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
						msg.what = LOAD_NO_MORE;
						msg.obj = "亲,没数据啦";
					} else {
						if (rs.getTotal() != null)
							refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						else
							refresh.setRecordCount(0);

						List<NetworkEntity> entityList = rs.getData();
						data.add(entityList);
						data.notifyDataSetChanged();
					}
					handler.sendMessage(msg);

					// Runs after every successful response, so the placeholder follows the
					// adapter's contents, including after a -1 response.
					if (data.isEmpty())
						noNetworkTv.setVisibility(View.VISIBLE);
					else
						noNetworkTv.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Ends the pull-to-refresh indicator after both success and failure.
					refresh.setRefreshComplete();
					closeDialog();
				}
			}, "network_list");
		} else {
			// With no network, only the refresh indicator is ended, so the spinner does not stay
			// on screen.
			refresh.setRefreshComplete();
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 only when the editor returns a result other than RESULT_OK together
		// with an intent. The parameter shadows the adapter field of the same name.
		if (RESULT_OK != resultCode && data != null) {
			refresh.PageIndex = 1;
			bindList();
		}
	}

	/**
	 * 消息句柄
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// Clears the rows and resets paging to page 1 with record count 1 before
				// rebuilding the list, which drops the deleted row.
				data.clear();
				refresh.PageIndex = 1;
				refresh.setRecordCount(1);
				bindList();
				break;
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			intent.setClass(this, NetworkAddOrEditActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_title:
			final CloudDialog nodeDialog = DialogUtil.createDialog(CurrContext, DialogUtil.POP_AREA_SELECT_DIALOG);
			nodeDialog.setListviewAdapterComplex(nodeMapList);
			nodeDialog.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					areaTv.setText(nodeMapList.get(position).get("name").toString());
					// The id is stored as an Integer in the map and parsed back through its string
					// form.
					nodeID = Integer.parseInt(nodeMapList.get(position).get("id").toString());

					// Cancels the in-flight list request for the previous node before clearing and
					// refetching.
					HttpUtil.getClient().cancelRequestsByTAG("network_list", false);
					data.clear();
					refresh.PageIndex = 1;
					refresh.setRecordCount(1);

					bindList();
					nodeDialog.dismiss();
				}
			});

			// Places the popup just under the title bar, as wide as the window and filling the
			// height left below topView and the title bar.
			nodeDialog.setLocationDialog(Gravity.TOP, 0, topView.getHeight() + Utils.getTitleBarHeight(this), Utils.getWindowsWidth(this),
					Utils.getWindowsHeight(this) - topView.getHeight() - Utils.getTitleBarHeight(this), 1f);
			nodeDialog.setDialogAnim(R.style.dialogWindowAnim2);
			nodeDialog.show();
			break;
		}
	}
}
