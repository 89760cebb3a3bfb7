/*
 * Shows the cloud instances attached to the network passed in the intent and lets the user detach
 * one, or open NetworkBindInstanceActivity to attach more. _OnInit reads the network and calls
 * bindList, which creates the adapter, wires pull-to-refresh and loads the list through
 * doGetInstanceList. The list and remove requests report back through handler. A successful
 * removal, or a bind result from the child screen, sets isRefresh and rebuilds the list from page
 * 1. On leaving through the title back button or the Back key, isRefresh decides whether the
 * updated network is returned with result 99 or LOAD_FAIL is returned instead.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.NetworkEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NetworkInstanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes; LOAD_FAIL is also the result code meaning nothing changed, and it has
	 * the same value NetworkBindInstanceActivity returns when cancelled.
	 */
	private static final int LOAD_FAIL = -1;// 系统错误，网络错误
	private static final int LOAD_NO_DATA = 2;// 没有数据
	private static final int LOAD_NO_MORE = 3;// 没有更多数据

	private static final int OPER_SUCCESS = 10;// 操作成功
	private static final int OPER_FAIL = -10;// 操作失败

	/**
	 * Network being edited; its instance count is updated on each load, and it is sent back to the
	 * caller when isRefresh is set.
	 */
	NetworkEntity network = null;
	private TextView noInstanceTv;
	private ScrollerContainListView instanceListView;
	PullToRefreshView refresh = null;

	/**
	 * The adapter is replaced by each bindList call and cleared before each successful load adds
	 * rows, so it holds only the latest response.
	 */
	V1Adapter<InstanceEntity> data = null;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(
				R.layout.view_title_firewall_instance, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		// The right title button opens the bind screen for this network.
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_disk_instance,
				null);
		noInstanceTv = (TextView) __.get(centerView, R.id.tv_no_instance);
		instanceListView = (ScrollerContainListView) __.get(centerView,
				R.id.instance_list);
		refresh = (PullToRefreshView) __.get(centerView,
				R.id.pullToRefreshView1);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		network = (NetworkEntity) this.getIntent().getSerializableExtra(
				"network");
		// Without the network extra nothing can be listed, so the screen closes at once with
		// LOAD_FAIL.
		if (network == null) {
			setResult(LOAD_FAIL);
			finish();
			return;
		}
		bindList();
	}

	private void bindList() {
		data = new V1Adapter<InstanceEntity>(CurrContext,
				R.layout.item_firewall_instance_list);
		data.bindTo(instanceListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceEntity>() {
			@Override
			public void Item_View(ViewHolder view, final InstanceEntity src,
					final int position) {
				// The label is the instance id, followed by the name in parentheses when one
				// exists.
				if (!TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_instance_name,
							new StringBuilder(String.valueOf(src
									.getInstance_id())).append("(")
									.append(src.getName()).append(")")
									.toString());
				} else {
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}
				// Each row's button confirms first; only the dialog's positive callback calls
				// doRemoveInstance with that row's id.
				view.get(R.id.tv_oper).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
										.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
								operDialog.setTitle("提示");
								operDialog.setContent("确认移除该云主机？");
								operDialog.setPositiveButton("",
										new CloudDialog.DialogCallback() {
											@Override
											public void perform() {
												doRemoveInstance(src.getId(),
														position);
											}

										});
								operDialog.show();
							}
						});
			}

			@Override
			public void Item_Click(ViewHolder arg0, InstanceEntity arg1,
					int arg2) {
			}
		});

		// The page size stays in refresh's own state; the list request in this class sends no page
		// or limit parameters.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// Clears the rows before reloading; doGetInstanceList clears again on success in
				// any case.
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// After a removal, the list is rebuilt from page 1 with a fresh adapter, and
				// isRefresh marks the network as changed for the caller.
				isRefresh = true;
				refresh.PageIndex = 1;
				bindList();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				// An empty response means no instances remain, so the network's count drops to 0
				// before it is returned.
				network.setNum(0);
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void doRemoveInstance(final int instanceID, final int position) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在移除，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// The body holds the session token and the id of the instance to detach; a
				// JSONException is only printed.
				param.put("id", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cloudvendor.example/API/instance/leaveVxnet", param,
					"application/json", new HttpResponseHandler(CurrContext,
							true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(s,
									ResultEntity.class);

							Message msg = new Message();
							// Server code 1 means the instance was detached; any other code shows
							// the server's message.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = "移除成功";
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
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
							// Closes the progress dialog opened before the post once the request
							// has ended.
							closeDialog();
						}
					});
		}
	}

	private void doGetInstanceList() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取云主机列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// Instances are looked up by network id alone.
				param.put("netid", network.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cloudvendor.example/API/instance/netFirewallList",
					param, "application/json", new HttpResponseHandler(
							CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {
							}.getType();
							ResultPageEntity<List<InstanceEntity>> rs = gson
									.fromJson(s, type);
							Message msg = new Message();
							// Code 0 is an error shown with the server message, -1 means there are
							// no instances, and any other code carries the list.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else {
								// A page after the first that refresh reports as its last only
								// produces a toast and leaves the rows as they are.
								if (refresh.PageIndex != 1
										&& refresh.isPageLast()) {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									if (rs.getTotal() != null)
										refresh.setRecordCount(Integer
												.parseInt(rs.getTotal()));
									else
										refresh.setRecordCount(0);
									List<InstanceEntity> instanceList = rs
											.getData();
									// The network's stored count tracks the size of this response,
									// so 3 rows set it to 3, and the count travels back with the
									// result.
									network.setNum(instanceList.size());
									// Clearing before adding replaces the rows, so a load-more
									// shows the latest response instead of adding its rows a
									// second time.
									data.clear();
									data.add(instanceList);
									data.notifyDataSetChanged();
								}
							}
							handler.sendMessage(msg);
							// The empty-list hint follows the adapter after every successful
							// response.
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
							refresh.setRefreshComplete();
							closeDialog();
						}
					});
		} else {
			// With no network the request is skipped, but the refresh gesture still has to be
			// ended.
			refresh.setRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// The updated network is returned with 99 only if a bind or removal happened;
			// otherwise LOAD_FAIL tells the caller nothing changed.
			if (isRefresh) {
				Intent data = new Intent();
				data.putExtra("network", network);
				setResult(99, data);
			} else {
				setResult(LOAD_FAIL);
			}
			finish();
			break;
		case R.id.title_right_btn:
			Intent intentBind = new Intent();
			intentBind.setClass(CurrContext, NetworkBindInstanceActivity.class);
			intentBind.putExtra("network", network);
			// Request code 1; the bind screen's answer arrives in _OnActivityResult.
			startActivityForResult(intentBind, 1);
			break;
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// The bind screen returns LOAD_FAIL when cancelled or missing its network, and 99 with an
		// extra after a bind; only the latter causes a reload from page 1.
		if (LOAD_FAIL == resultCode || data == null)
			return;
		isRefresh = true;
		refresh.PageIndex = 1;
		bindList();
	}

	/**
	 * Set once any instance was bound or removed, and read when leaving to choose the result code.
	 */
	private boolean isRefresh = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key mirrors the title back button so the caller gets the same result; the event
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isRefresh) {
				Intent data = new Intent();
				data.putExtra("network", network);
				setResult(99, data);
			} else {
				setResult(LOAD_FAIL);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
