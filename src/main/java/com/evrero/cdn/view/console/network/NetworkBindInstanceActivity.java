/*
 * Lists cloud instances on the same node as the network passed in the intent, page by page, and
 * lets the user bind one of them to that network after a confirmation dialog. _OnInit reads the
 * network extra and calls bindList, which builds the adapter, wires pull-to-refresh and fires the
 * first doGetInstanceList. Both HTTP calls post their outcome as a Message to handler, which shows
 * toasts and, after a successful bind, finishes with result 99 and an oper_success extra. The
 * title back button finishes with LOAD_FAIL instead, so the caller can tell whether anything
 * changed.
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
public class NetworkBindInstanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for handler; LOAD_FAIL also serves as the activity result code meaning nothing
	 * changed.
	 */
	private static final int LOAD_FAIL = -1;// 系统错误，网络错误
	private static final int LOAD_NO_DATA = 2;// 没有数据
	private static final int LOAD_NO_MORE = 3;// 没有更多数据

	private static final int OPER_SUCCESS = 10;// 操作成功
	private static final int OPER_FAIL = -10;// 操作失败

	/**
	 * Network the chosen instance is bound to; it must be present, is set from the intent in
	 * _OnInit and is read by both requests.
	 */
	NetworkEntity network = null;
	private TextView noInstanceTv;
	private ScrollerContainListView instanceListView;
	PullToRefreshView refresh = null;

	/**
	 * Adapter holding every page loaded so far; onRefresh clears it and each load-more appends to
	 * it.
	 */
	V1Adapter<InstanceEntity> data = null;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(
				R.layout.view_title_disk_bind_instance, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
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
		// Without the network extra there is nothing to query, so the screen closes at once with
		// LOAD_FAIL before any list is bound.
		network = (NetworkEntity) this.getIntent().getSerializableExtra(
				"network");
		if (network == null) {
			setResult(LOAD_FAIL);
			finish();
			return;
		}
		bindList();
	}

	private void bindList() {
		data = new V1Adapter<InstanceEntity>(CurrContext,
				R.layout.item_disk_instance_list);
		data.bindTo(instanceListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceEntity>() {
			@Override
			public void Item_View(ViewHolder view, final InstanceEntity src,
					final int position) {
				// The label is the instance id alone, or the id followed by the name in
				// parentheses when a name exists, so the name web shows as the id followed by
				// (web).
				if (!TextUtils.isEmpty(src.getName())) {
					view.setText(R.id.tv_instance_name,
							new StringBuilder(String.valueOf(src
									.getInstance_id())).append("(")
									.append(src.getName()).append(")")
									.toString());
				} else {
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}
				// Each row's operation button asks for confirmation first; only the dialog's
				// positive callback sends the bind request with that row's id.
				view.get(R.id.tv_oper).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
										.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
								operDialog.setTitle("提示");
								operDialog.setContent("确认应用于该云主机？");
								operDialog.setPositiveButton("",
										new CloudDialog.DialogCallback() {
											@Override
											public void perform() {
												doBindInstance(src.getId(),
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

		// PageSize goes out as limit and PageIndex as page in doGetInstanceList, so the size must
		// be set before the first request below.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down refresh starts from an empty adapter, while load-more keeps the
				// existing rows so the new page is appended.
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
	 * Uses the looper of the thread that built the activity; the HTTP callbacks hand their results
	 * to it through sendMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				// Result 99 with non-null data is what NetworkInstanceActivity treats as a change
				// and answers by reloading its list from page 1.
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(99, data);
				finish();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void doBindInstance(final int instanceID, final int position) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在绑定，请稍候");
			JSONObject param = new JSONObject();
			try {
				// The body carries the session token, the network id and the chosen instance id; a
				// JSONException is only printed, and that field is left out.
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", network.getId());
				param.put("iid", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cloudvendor.example/API/instance/joinVxnet", param,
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
							// Server code 1 means the bind took effect; any other code shows the
							// server's message and the screen stays open.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = "绑定成功";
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
				// Instances are filtered by the network's node, the page and limit taken from
				// refresh, and status 1.
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("nodeid", network.getNode().getId());
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.cloudvendor.example/API/instance/list", param,
					"application/json", new HttpResponseHandler(CurrContext,
							true) {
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
							// no instances and zeroes the record count, and any other code carries
							// a page of data.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else {
								// A page after the first that refresh reports as its last only
								// produces a no-more-data toast and adds no rows; page 1 always
								// reaches the else branch and is rendered.
								if (refresh.PageIndex != 1
										&& refresh.isPageLast()) {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									// The total arrives as a string and is parsed into the record
									// count, so "40" becomes 40; a missing total counts as 0.
									if (rs.getTotal() != null)
										refresh.setRecordCount(Integer
												.parseInt(rs.getTotal()));
									else
										refresh.setRecordCount(0);
									List<InstanceEntity> instanceList = rs
											.getData();
									data.add(instanceList);
									data.notifyDataSetChanged();
								}
							}
							handler.sendMessage(msg);
							// The empty-list hint follows the adapter after every successful
							// response, error codes included, so rows from earlier pages keep it
							// hidden.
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
							// Ends the pull-to-refresh animation and closes the dialog, whichever
							// way the request ended.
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
			// Leaving through the title bar reports LOAD_FAIL, so the caller does not reload.
			setResult(LOAD_FAIL);
			finish();
			break;
		}
	}
}
