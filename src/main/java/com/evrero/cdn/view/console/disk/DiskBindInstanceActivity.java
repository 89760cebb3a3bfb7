/*
 * Shows a paged list of instances on the node of the disk passed in the "disk" extra, and binds
 * that disk to an instance the user confirms. _OnInit reads the disk, then bindList sets up the
 * adapter, the row buttons and pull-to-refresh paging, and loads the first page through
 * doGetInstanceList. Both network callbacks post Message objects to the handler, which shows
 * toasts and, after a successful bind, returns the chosen instance with result code 99. Paging
 * state lives in the refresh view's PageIndex and PageSize, and the rows live in the adapter data;
 * both are shared by the callbacks.
 */
package com.evrero.cdn.view.console.disk;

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
import com.evrero.cdn.entity.CloudDiskEntity;
import com.evrero.cdn.entity.InstanceEntity;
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
public class DiskBindInstanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler codes: OPER_* come from the bind request and LOAD_* from the list request, except
	 * LOAD_FAIL, which the bind request's onFailure also posts. LOAD_NO_DATA has no case in the
	 * handler, so it shows nothing.
	 */
	private static final int OPER_FAIL = -10;
	private static final int OPER_SUCCESS = 10;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	private TextView noInstanceTv;
	private ScrollerContainListView instanceListView;

	/**
	 * Set from the "disk" extra in _OnInit; its id and node id are sent in every request.
	 */
	CloudDiskEntity cloudDiskEntity = null;

	PullToRefreshView refresh = null;

	/**
	 * Built in bindList; the arg1 of an OPER_SUCCESS message is an index into it.
	 */
	V1Adapter<InstanceEntity> data = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPER_FAIL:
			case LOAD_FAIL:
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent intent = new Intent();
				// arg1 holds the row position captured when the row was drawn, so the extra is the
				// instance at that position; result code 99 lets the caller tell a bind apart from
				// the -1 cancel.
				intent.putExtra("instance", data.get(msg.arg1));
				setResult(99, intent);
				finish();
				break;
			}
		}

	};

	/**
	 * getTopView
	 *
	 * @return the topView
	 */
	@Override
	protected View getTopView() {
		View tView = inflater.inflate(R.layout.view_title_disk_bind_instance,
				null);
		__.get(tView, R.id.title_left_btn).setOnClickListener(this);
		return tView;
	}

	/**
	 * getCenterView
	 *
	 * @return the centerView
	 */
	@Override
	protected View getCenterView() {
		View ctrView = inflater.inflate(R.layout.activity_disk_instance, null);
		noInstanceTv = (TextView) __.get(ctrView, R.id.tv_no_instance);
		instanceListView = (ScrollerContainListView) __.get(ctrView, R.id.instance_list);
		refresh = (PullToRefreshView) __.get(ctrView, R.id.pullToRefreshView1);
		return ctrView;
	}

	/**
	 * _OnInit
	 *
	 */
	@Override
	protected void _OnInit() {
		super._OnInit();

		cloudDiskEntity = (CloudDiskEntity) getIntent().getSerializableExtra(
				"disk");

		// Without a disk there is no node id or disk id to send, so the screen cancels with -1
		// instead of loading.
		if (cloudDiskEntity == null) {
			setResult(-1);
			finish();
		} else {
			bindList();
		}
	}

	/**
	 * bind instance list
	 */
	private void bindList() {
		data = new V1Adapter<InstanceEntity>(this.CurrContext,
				R.layout.item_disk_instance_list);
		data.bindTo(instanceListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceEntity>() {

			@Override
			public void Item_Click(ViewHolder view, final InstanceEntity src,
					final int position) {
			}

			@Override
			public void Item_View(ViewHolder view, final InstanceEntity src,
					final int position) {
				// Example: instance id 7 named "web" shows as "7(web)"; an empty name shows the id
				// alone.
				if (!TextUtils.isEmpty(src.getName())) {
					view.setText(
							R.id.tv_instance_name,
							new StringBuilder(String.valueOf(src
									.getInstance_id())).append("(")
									.append(src.getName()).append(")")
									.toString());
				} else {
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}
				// The listener is attached each time a row is drawn, so src and position belong to
				// that row.
				view.get(R.id.tv_oper).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
								.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
						operDialog.setTitle("提示");
						operDialog.setContent("确认绑定该云主机？");
						operDialog.setPositiveButton("", new CloudDialog.DialogCallback(){
							@Override
							public void perform() {
								// 绑定云主机
								doBindInstance(src.getId(), position);
							}
						});
						operDialog.show();
					}
				});
			}

		});
		
		// Read back as the request limit in doGetInstanceList.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// Refresh empties the rows before fetching, so the new page replaces the old list;
				// load-more keeps the rows and appends to them.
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
	 * 绑定云主机
	 * @param instanceID
	 * @param position
	 */
	private void doBindInstance(int instanceID, final int position) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在绑定，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// id is the disk and iid is the instance to bind it to.
				param.put("id", cloudDiskEntity.getId());
				param.put("iid", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext, "https://api.service.example/API/instance/cloudDiskBind", param,
					"application/json", new HttpResponseHandler(CurrContext, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							// Only code 1 counts as success; any other code shows the server's
							// message.
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.arg1 = position;
								msg.obj = "绑定成功";
							} else {
								msg.obj = rs.getMessage();
								msg.what = OPER_FAIL;
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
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
	}

	/**
	 * get instance list
	 */
	private void doGetInstanceList() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取云主机列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("nodeid", cloudDiskEntity.getNode().getId());
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				// Asks only for instances with status 1.
				param.put("status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.post(CurrContext, "https://api.service.example/API/instance/list", param,
					"application/json",
					new HttpResponseHandler(CurrContext, true) {

						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {
							}.getType();
							@SuppressWarnings("unchecked")
							ResultPageEntity<List<InstanceEntity>> rs = (ResultPageEntity<List<InstanceEntity>>) gson
									.fromJson(response, type);
							Message msg = new Message();
							// Response codes: 0 is a failure shown with the server's message; -1
							// means no records, so the record count is reset to 0; any other code
							// is treated as a page of data.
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
								if (rs.getTotal() != null) {
									// The total arrives as a string and is parsed before it is
									// given to the refresh view to drive paging.
									refresh.setRecordCount(Integer.parseInt(rs
											.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<InstanceEntity> instanceList = rs.getData();
								data.add(instanceList);
								data.notifyDataSetChanged();
							}
							// Posted in every branch; the data branch leaves what at 0, which
							// matches no case, so a normal load shows no toast.
							handler.sendMessage(msg);

							// Runs after the adapter update so the empty label matches the rows
							// now shown.
							if(data.isEmpty()) {
								noInstanceTv.setVisibility(View.VISIBLE);
							} else {
								noInstanceTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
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
			// Offline, no request is sent, but the refresh indicator is still stopped and the
			// empty label synced with the current rows.
			refresh.setRefreshComplete();
			noInstanceTv.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * onClick
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// The back button cancels with -1, the same code used when the disk is missing.
			setResult(-1);
			finish();
			break;

		default:
			break;
		}
	}
}
