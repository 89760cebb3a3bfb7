/*
 * Lets the user pick cloud hosts for a scheduled task and returns the picks to the calling screen.
 * On init it reads the already-chosen ids from the intent and POSTs the stored token to the
 * instance list service. The response is parsed on success and turned into a handler message. On
 * success, initData groups the instances by node into the flat data list: each node header is
 * followed by its instances. The adapter shares that list and reports checkbox changes back
 * through dataChange. The right title button returns the count and the checked hosts.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.NodeEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.schedule.adapter.InstanceGroupAdapter;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 计划任务云主机选择
 * 
 */
@SuppressLint("InflateParams")
public class ScheduleTaskInstanceActivity extends BaseActivity implements View.OnClickListener {
	private ScrollerContainListView instanceListGv; // 云主机列表
	PullToRefreshView refresh = null;
	private TextView noInstanceTv;
	/**
	 * Raw instances as fetched; initData reads this to build the grouped list.
	 */
	private List<InstanceEntity> dataInstance = new ArrayList<InstanceEntity>();
	/**
	 * Flat list of NodeEntity headers and InstanceEntity rows. The adapter holds this same
	 * reference, so it must be cleared and refilled in place, never reassigned.
	 */
	private List<Object> data = new ArrayList<Object>();
	InstanceGroupAdapter madapter = null;

	private static final int LOAD_SUCCESS = 1; // 加载数据成功
	private static final int LOAD_FAIL = -1; // 加载数据失败
	private static final int LOAD_NO_DATA = 2; // 无数据
	private static final int LOAD_NO_MORE = 3; // 无更多数据

	/**
	 * Ids passed in as already selected; null when the intent has no such extra, which initData
	 * checks for.
	 */
	private ArrayList<Integer> instanceIDs = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:

				initData();

				break;
			case LOAD_NO_DATA:
				madapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				madapter.notifyDataSetChanged();
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_task_instance, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);

		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_schedule_task_instance, null);
		noInstanceTv = (TextView) __.get(centerView, R.id.tv_no_instance);
		instanceListGv = (ScrollerContainListView) __.get(centerView, R.id.instance_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		refresh.setRefreshFooterShow(false);

		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		// Must be read before bindList, because that call starts the first fetch and initData uses
		// these ids.
		instanceIDs = getIntent().getIntegerArrayListExtra("instance_already");

		bindList();
	}

	private void bindList() {

		madapter = new InstanceGroupAdapter(this.CurrContext, this.data);
		instanceListGv.setAdapter(madapter);

		// The large page size and the empty onLoadMore, with the footer hidden in getCenterView,
		// make each load a single full fetch.
		refresh.PageSize = 1000;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			public void onRefresh(int PageIndex) {
				// Both lists are emptied before refetching, so that a pull-to-refresh does not
				// append duplicate groups.
				dataInstance.clear();
				data.clear();
				doGetInstanceList();
			}

			public void onLoadMore(int PageIndex) {

			}
		});

		doGetInstanceList();
	}

	private void doGetInstanceList() {
		// Without network, the lists are left as they are and only the refresh indicator is
		// stopped.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取云主机列表，请稍候");

			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(CurrContext, "https://api3.service.example/API/instance/list", param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {
							}.getType();
							ResultPageEntity<List<InstanceEntity>> rs = gson.fromJson(responseBody, type);
							Message msg = new Message();
							// Code 0 is handled as a failure carrying the server message, and -1
							// as an empty result. Any other code counts as success.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else {
								// When a later page is already the last page, the message is
								// LOAD_NO_MORE and nothing is added.
								if (refresh.PageIndex != 1 && refresh.isPageLast()) {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									List<InstanceEntity> instanceEntityList = rs.getData();
									dataInstance.addAll(instanceEntityList);
									msg.what = LOAD_SUCCESS;
								}
							}
							handler.sendMessage(msg);
							// Runs right after sendMessage, so the empty label follows
							// dataInstance before the handler has rebuilt data.
							if (dataInstance.isEmpty()) {
								noInstanceTv.setVisibility(View.VISIBLE);
							} else {
								noInstanceTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, so the spinner and the dialog
							// are always closed.
							refresh.setRefreshComplete();
							closeDialog();
						}
					}, "instance_list");
		} else {
			madapter.notifyDataSetChanged();
			refresh.setRefreshComplete();
		}
	}

	/**
	 * Called only from the handler on LOAD_SUCCESS, so it runs on the UI thread that the adapter
	 * notifies.
	 */
	private void initData() {

		// With nothing fetched, data stays empty and the adapter is notified of the empty list.
		if (dataInstance == null || dataInstance.size() <= 0) {
			madapter.notifyDataSetChanged();
			return;
		}

		// One header per distinct node id. The header takes the node id, and its area name from
		// the first instance seen with that node.
		Map<String, NodeEntity> nodeMap = new HashMap<>();
		for (InstanceEntity instance : dataInstance) {

			if (!nodeMap.containsKey(String.valueOf(instance.getNodeid()))) {
				NodeEntity node = new NodeEntity();
				node.setId(instance.getNodeid());
				node.setAreaname(instance.getNode_zh());
				nodeMap.put(String.valueOf(instance.getNodeid()), node);
			}

			// Only ever sets the flag to true. Instances not in the list keep whatever flag they
			// were parsed with.
			if (instanceIDs != null && instanceIDs.size() > 0) {
				for (int instanceID : instanceIDs) {
					if (instance.getId() == instanceID) {
						instance.setIs_checked(true);
					}
				}
			}
		}

		if (!nodeMap.isEmpty()) {
			Iterator<String> nodeKeys = nodeMap.keySet().iterator();
			while (nodeKeys.hasNext()) {
				String nodeID = nodeKeys.next();
				List<Object> groupItem = new ArrayList<>();

				NodeEntity nodeItem = nodeMap.get(nodeID);
				groupItem.add(nodeItem);
				for (InstanceEntity instance : dataInstance) {
					if (instance.getNodeid() == Integer.parseInt(nodeID)) {
						groupItem.add(instance);
					}
				}

				data.addAll(groupItem);
			}
		}

		madapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Back returns RESULT_OK with no extras and discards the selection.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			int selectNum = 0;
			StringBuffer buf = new StringBuffer("");
			// Scans data rather than dataInstance, because the checkbox state is written through
			// dataChange into these same objects.
			for (Object item : data) {
				if (item instanceof InstanceEntity) {
					if (((InstanceEntity) item).isIs_checked()) {
						buf.append(((InstanceEntity) item).getId()).append(":").append(((InstanceEntity) item).getInstance_id()).append(",");
						selectNum++;
					}
				}
			}
			Intent data = new Intent();
			data.putExtra("instance_num", selectNum);
			if (selectNum != 0) {
				// Drops the trailing comma. For example, checking id 7 with instance_id a and id 9
				// with b gives "7:a,9:b" and instance_num 2.
				data.putExtra("instance_str", buf.toString().substring(0, buf.toString().length() - 1));
			} else {
				data.putExtra("instance_str", "");
			}
			// The caller gets result code 10 with instance_num and instance_str.
			this.setResult(10, data);
			finish();
			break;
		}
	}

	/**
	 * The position indexes the flat data list, as the adapter passes it. Header positions are
	 * ignored.
	 */
	public void dataChange(int position, boolean flag) {
		if (data.get(position) instanceof InstanceEntity) {
			((InstanceEntity) data.get(position)).setIs_checked(flag);
		}
	}
}
