/*
 * Lets the user pick a cloud instance on the firewall's node and apply the firewall to it. _OnInit
 * reads the firewall from the launching intent and finishes at once with result -1 if it is
 * missing. Otherwise bindList wires an adapter and pull-to-refresh paging to the list and loads
 * the first page. Each row's operate button opens a confirm dialog, and its positive action posts
 * the bind request. Network callbacks pass their outcomes to the handler as Messages; the handler
 * shows a toast and, on success, returns result 99 with an "oper_success" flag and closes.
 */
package com.evrero.cdn.view.console.firewall;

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
import com.evrero.cdn.entity.FirewallEntity;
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

/**
 * The message codes below link the HTTP callbacks to the handler; LOAD_NO_DATA has no matching
 * case, so a message with that code shows nothing.
 */
@SuppressLint("InflateParams")
public class FirewallBindInstanceActivity extends BaseActivity implements View.OnClickListener{
	/**load instance list failed*/
	private final static int LOAD_FAIL = -1;
	/**load instance list no data*/
	private final static int LOAD_NO_DATA = 2;
	/**load instance list no more*/
	private final static int LOAD_NO_MORE = 3;
	/**bind success*/
	private final static int OPER_SUCCESS = 10;
	/**bind failed*/
	private final static int OPER_FAIL = -10;
	
	/**firewall*/
	FirewallEntity firewall = null;
	
	/**
	 * Made visible after every list response that leaves the adapter empty, and hidden otherwise.
	 */
	private TextView noInstanceTv;
	/**instance list view*/
	private ScrollerContainListView instanceListView;	
	/**pullListView*/
	PullToRefreshView refresh = null;
	/**adapter*/
	V1Adapter<InstanceEntity> data = null;
	
	/**
	 * Each case the handler matches calls toString on msg.obj, so any sender using one of those
	 * codes must set obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent intent = new Intent();
				intent.putExtra("oper_success", true);
				// Result 99 with a non-null Intent is what
				// FirewallInstanceActivity._OnActivityResult treats as a change that needs a
				// reload.
				setResult(99, intent);
				finish();
				break;
			case OPER_FAIL:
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
		View topView = inflater.inflate(R.layout.view_title_disk_bind_instance, null);
		// Only the left title button is wired up; onClick treats it as cancel.
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_disk_instance, null);
		noInstanceTv = (TextView) __.get(centerView, R.id.tv_no_instance);
		instanceListView = (ScrollerContainListView) __.get(centerView, R.id.instance_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		return centerView;
	}
	
	@Override
	protected void _OnInit(){
		super._OnInit();
		// Without a firewall there is nothing to bind, and the list request needs firewall's node,
		// so the activity closes before any request is sent.
		firewall = (FirewallEntity) getIntent().getSerializableExtra("firewall");
		if(firewall == null){
			setResult(-1);
			finish();
		}else{
			bindList();
		}
	}
	
	private void bindList() {
		// Each call creates a new adapter and binds it to the list view, replacing whatever
		// adapter was there before.
		data = new V1Adapter<InstanceEntity>(CurrContext,
				R.layout.item_disk_instance_list);
		data.bindTo(instanceListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceEntity>() {

			@Override
			public void Item_View(ViewHolder view, final InstanceEntity src, final int position) {
				if (!TextUtils.isEmpty(src.getName())) {
					// When a name exists the label reads instanceId(name); for example, id i-1
					// with name web gives i-1(web). An empty or null name shows the id alone.
					view.setText(R.id.tv_instance_name, src.getInstance_id() + "(" + src.getName() + ")");
				}else{
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}
				view.get(R.id.tv_oper).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
						operDialog.setTitle("提示");
						operDialog.setContent("确认应用于该云主机？");
						// src and position are final so the dialog callback acts on the row that
						// was tapped, not on a later one.
						operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
							
							@Override
							public void perform() {
								doBindInstance(src.getId(), position);
							}
						});
						operDialog.show();
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder arg0, InstanceEntity arg1, int arg2) {
			}
		});
		// This must be set before the first doGetInstanceList call, because its value is sent as
		// the limit.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down refresh clears the rows first so the reloaded page is not appended
				// to the old rows; load-more keeps the existing rows.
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
	 * 将防火墙应用于云主机
	 * @param instanceID
	 * @param position
	 */
	private void doBindInstance(int instanceID, final int position) {
		// When this returns false, no progress dialog is shown and no request is sent.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在绑定，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// The body carries the token, the firewall id as fid and the picked instance's id
				// as iid.
				param.put("fid", firewall.getId());
				param.put("iid", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.hostvendor.example/API/instance/joinFirewall", param,"application/json", new HttpResponseHandler(
					CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
					Message msg = new Message();
					// Only code 1 counts as success; any other code shows the server's message as
					// a toast.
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
				public void onFailure(int statusCode, Header[] aheader, String s,
						Throwable throwable) {
					Message msg = new Message();
					// A transport failure reuses LOAD_FAIL, which the handler treats like
					// OPER_FAIL: a toast only, and the screen stays open.
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the progress dialog always closes.
					closeDialog();
				}
			});
		}
	}
	
	
	/**
	 * 获取云主机列表
	 */
	private void doGetInstanceList() {
		// Fetches one page of instances and appends it. onFinish always ends the refresh gesture.
		// With no network, the else branch ends the gesture instead, because no callback will run.
		if (Utils.isNetworkAvailable(CurrContext,true)) {
			showDialog("正在获取云主机列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// The list is limited to the firewall's node and to status 1, and is paged by the
				// refresh view's current PageIndex and PageSize.
				param.put("nodeid", firewall.getNode().getId());
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.hostvendor.example/API/instance/list", param,"application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {}.getType();
					ResultPageEntity rs = gson.fromJson(s, type);
					Message msg = new Message();
					// Code 0 is an error that carries a message, -1 means the node has no
					// instances, and any other code is treated as data.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()) {
						//没有云主机
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					} else {

						// On any page after the first, if the refresh view already reports the
						// last page, the response rows are dropped and a toast is shown instead.
						if (refresh.PageIndex != 1&& refresh.isPageLast()) {
							//刷新没有更多数据
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						} else {
							// The total arrives as a string and must parse as an integer; a null
							// total counts as zero records.
							if (rs.getTotal()!=null) {
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
							}else{
								refresh.setRecordCount(0);
							}
							List<InstanceEntity> instanceList = (List<InstanceEntity>) rs.getData();
							//show list
							data.add(instanceList);
							data.notifyDataSetChanged();
						}
					}
					// In the data branch msg.what stays 0, which matches no handler case, so the
					// message shows nothing.
					handler.sendMessage(msg);
					
					if (data.isEmpty()) {
						noInstanceTv.setVisibility(View.VISIBLE);
					} else {
						noInstanceTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] aheader, String s,Throwable throwable) {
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
			refresh.setRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// The title back button returns -1, which FirewallInstanceActivity ignores.
			setResult(-1);
			finish();
			break;
		default:
			break;
		}
	}
}
