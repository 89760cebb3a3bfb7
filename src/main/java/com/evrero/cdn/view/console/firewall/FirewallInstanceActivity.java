/*
 * Shows the instances a firewall is applied to; the user can remove one or open
 * FirewallBindInstanceActivity to add one. After a remove or bind succeeds, isRefresh is set and
 * bindList reloads the list from the server. On exit, through either the title back button or the
 * hardware back key, isRefresh decides whether the caller gets result 99 with the firewall or -1.
 * Each list response also updates the firewall's instance count, which is set to zero when the
 * server reports no instances. The returned entity therefore carries the current count.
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
import android.view.KeyEvent;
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
 * Here LOAD_NO_DATA has its own case and updates the firewall's count instead of showing a toast.
 */
@SuppressLint("InflateParams")
public class FirewallInstanceActivity extends BaseActivity implements View.OnClickListener{
	/**load instance list failed*/
	private final static int LOAD_FAIL = -1;
	/**load instance list no data*/
	private final static int LOAD_NO_DATA = 2;
	/**load instance list no more*/
	private final static int LOAD_NO_MORE = 3;
	/**remove success*/
	private final static int OPER_SUCCESS = 10;
	/**remove failed*/
	private final static int OPER_FAIL = -10;
	
	/**firewall*/
	FirewallEntity firewall = null;
	
	private TextView noInstanceTv;
	/**instance list view*/
	private ScrollerContainListView instanceListView;	
	/**pullListView*/
	PullToRefreshView refresh = null;
	/**adapter*/
	V1Adapter<InstanceEntity> data = null;
	
	/**
	 * Set once any remove or bind succeeds and never cleared, so every later exit returns 99 with
	 * the firewall.
	 */
	private boolean isRefresh = false;
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				// No obj is needed here; the count is set to 0 so the returned firewall matches
				// the empty list.
				firewall.setNum(0);
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				//刷新
				isRefresh = true;
				// Builds a new adapter and refetches from the server instead of removing the row
				// locally.
				bindList();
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
		View topView = inflater.inflate(R.layout.view_title_firewall_instance, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		// The right title button opens the bind screen for a result; see onClick.
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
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
		// Without a firewall no list can be requested, because every list call sends its id, so
		// the activity closes with -1.
		firewall = (FirewallEntity) getIntent().getSerializableExtra("firewall");
		if (firewall == null) {
			setResult(-1);
			finish();
		}else{
			bindList();
		}
	}
	
	private void bindList() {
		data = new V1Adapter<InstanceEntity>(CurrContext,
				R.layout.item_firewall_instance_list);
		data.bindTo(instanceListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceEntity>() {

			@Override
			public void Item_View(ViewHolder view, final InstanceEntity src, final int position) {
				if (!TextUtils.isEmpty(src.getName())) {
					// The label is built like the bind screen's: for example, id i-1 with name web
					// gives i-1(web), and with no name the id alone.
					view.setText(R.id.tv_instance_name, src.getInstance_id() + "(" + src.getName() + ")");
				}else{
					view.setText(R.id.tv_instance_name, src.getInstance_id());
				}
				view.get(R.id.tv_oper).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
						operDialog.setTitle("提示");
						operDialog.setContent("确认移除该云主机？");
						operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
							
							@Override
							public void perform() {
								// The tapped row's instance id is captured, so the confirm
								// callback removes that row and not a later one.
								doRemoveInstance(src.getId(), position);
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
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A pull-down refresh empties the adapter before fetching again.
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
	 * 移除云主机 
	 * @param instanceID
	 */
	private void doRemoveInstance(int instanceID, final int position) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在移除，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// Removal sends only the token and the instance id; unlike the bind request, no
				// firewall id is sent.
				param.put("id", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.hostvendor.example/API/instance/leaveFirewall", param,"application/json", new HttpResponseHandler(
					CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
					Message msg = new Message();
					// Only code 1 counts as success; that starts a reload through the handler,
					// while any other code shows the server's message.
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
				public void onFailure(int statusCode, Header[] aheader, String s,
						Throwable throwable) {
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				@Override
				public void onFinish() {
					// Runs after both outcomes, so the progress dialog always closes.
					closeDialog();
				}
			});
		}
	}
	
	
	/**
	 * 获取云主机列表
	 */
	private void doGetInstanceList() {
		if (Utils.isNetworkAvailable(CurrContext,true)) {
			showDialog("正在获取云主机列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// Only the token and the firewall id are sent; no page or limit goes with this
				// request.
				param.put("fid", firewall.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api3.hostvendor.example/API/instance/netFirewallList", param,"application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {}.getType();
					ResultPageEntity rs = gson.fromJson(s, type);
					Message msg = new Message();
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()) {
						//没有云主机
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					} else {

						// The same last-page check as on the bind screen: past page one, once the
						// refresh view reports the last page, the response rows are dropped.
						if (refresh.PageIndex != 1&& refresh.isPageLast()) {
							//刷新没有更多数据
							msg.what = LOAD_NO_MORE;
							msg.obj = "亲,没数据啦";
						} else {
							if (rs.getTotal()!=null) {
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
							}else{
								refresh.setRecordCount(0);
							}
							List<InstanceEntity> instanceList = (List<InstanceEntity>) rs.getData();
							// The count is the size of this response's list, so the firewall sent
							// back on exit reflects the last successful load.
							firewall.setNum(instanceList.size());
							//show list
							data.clear();
							data.add(instanceList);
							data.notifyDataSetChanged();
						}
					}
					// In the data branch msg.what stays 0, which matches no case, so the handler
					// does nothing.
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
			// With no network, no callback will run, so the pull gesture is ended here.
			refresh.setRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intentBind;
		switch (view.getId()) {
		case R.id.title_left_btn:
			// Returns the firewall with its updated count only when something changed; otherwise
			// the caller gets -1.
			if (isRefresh) {
				Intent data = new Intent();
				data.putExtra("firewall", firewall);
				setResult(99, data);
			}else{
				setResult(-1);	
			}
			finish();
			break;
		case R.id.title_right_btn:
			intentBind = new Intent();
			intentBind.setClass(this.CurrContext, FirewallBindInstanceActivity.class);
			intentBind.putExtra("firewall", firewall);
			// Request code 1; _OnActivityResult does not check the request code and relies only on
			// the result code and data.
			startActivityForResult(intentBind, 1);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data){
		super._OnActivityResult(requestCode, resultCode, data);
		// The bind screen returns -1 on cancel and 99 with an Intent on success, so only success
		// passes this check and reloads.
		if (-1 == resultCode || data == null) return;
		isRefresh = true;
		bindList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key sets the same result as the title back button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isRefresh) {
				Intent data = new Intent();
				data.putExtra("firewall", firewall);
				setResult(99, data);
			}else{
				setResult(-1);	
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
}
