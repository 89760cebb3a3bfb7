/*
 * Shows the cloud disks of one node in a paged pull-to-refresh list and binds a chosen disk to an
 * instance after the user confirms. _OnInit reads nodeID, instanceID and iID from the intent, and
 * bindList sets up the adapter and refresh events and then loads the first page. doGetDiskList
 * posts the token, node id and page parameters, and doBindDisk posts the disk id and iID. Both
 * HTTP callbacks report through handler messages on the main thread. A successful bind sets result
 * 1 and closes the screen; the back button sets result -1.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CloudDiskEntity;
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
 * 实例-列表-刷选-绑定硬盘
 * 
 */
@SuppressLint("InflateParams")
public class InstanceDiskActivity extends BaseActivity implements View.OnClickListener {

	View topView = null;
	private TextView noDiskTv ;
	private ScrollerContainListView diskListView;

	/**
	 * nodeID goes into the list query and iID into the bind request. _OnInit treats 0 for either
	 * as missing.
	 */
	private int nodeID = 0;
	private String instanceID = "";
	private int iID = 0;
	
	// handler
	private static final int LOAD_FAIL = -1;
	/**
	 * The handler does nothing for this code; the empty state is shown through noDiskTv instead.
	 */
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;

	PullToRefreshView refresh = null;

	V1Adapter<CloudDiskEntity> data = null;

	/**
	 * msg.obj is read with toString in every case except LOAD_NO_DATA, so senders of those codes
	 * must set obj. A message whose what matches no case is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// Result code 1 tells the caller a disk was bound.
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				setResult(1);
				finish();
				break;
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA :
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};
	@Override
	protected View getTopView() {
		topView = inflater.inflate(R.layout.view_title_instance_disk, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		return topView;
	}
	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_instance_disk, null);
		noDiskTv = (TextView) __.get(centerView, R.id.tv_no_disk);
		diskListView = (ScrollerContainListView) __.get(centerView, R.id.disk_list);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		return centerView;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		Intent intent = this.getIntent();
		nodeID = intent.getIntExtra("nodeID", 0);
		instanceID = intent.getStringExtra("instanceID");
		iID = intent.getIntExtra("iID", 0);
		// A missing node or instance id ends the screen.
		if( nodeID == 0 || iID== 0){
			this.finish();
		}
		__.setText(topView, R.id.title_content, "为"+instanceID+"绑定云硬盘");
		bindList();
	}
	
	private void bindList(){
		this.data = new V1Adapter<CloudDiskEntity>(CurrContext,
				R.layout.item_instance_disk_list);
		this.data.bindTo(diskListView);
		this.data.bindListener(new V1Adapter.V1AdapterListener<CloudDiskEntity>() {
			@Override
			public void Item_Click(ViewHolder view, CloudDiskEntity src, int position) {
			}

			@Override
			public void Item_View(ViewHolder view, final CloudDiskEntity src, int position) {
				view.setImageResource(R.id.iv_disk_type, R.drawable.icon_disk);
				view.setText(R.id.tv_disk_type,"硬盘");
				((TextView) view.get(R.id.tv_oper)).setTextColor(getResources().getColor(R.color.title_bg));
				view.setText(R.id.tv_oper,"点击绑定");
				// The label combines id and size. For example, disk_id "d1" and value 20 show
				// "d1(20G)".
				view.setText(R.id.tv_disk_name, src.getDisk_id()+"("+src.getValue()+"G)");
				view.get(R.id.tv_oper).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
						operDialog.setTitle("提示");
						operDialog.setContent("确认绑定该云硬盘？");
						// The bind request is sent only from this confirm callback. An empty
						// string is passed as the button label.
						operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
							@Override
							public void perform() {
								doBindDisk(src.getId());
							}
						});
						operDialog.show();
					} 
				});
			}
		});

		// Sent to the server as "limit" on each request.
		this.refresh.PageSize = 15;
		this.refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// Refresh empties the adapter before reloading, while load-more appends, so pages
				// are not duplicated.
				data.clear();
				doGetDiskList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetDiskList();
			}
		});
		this.doGetDiskList();
	}
	
	/**
	 * 绑定硬盘
	 * @param diskId 硬盘ID
	 */
	private void doBindDisk(int diskId){
		// Without a network, no request or progress dialog is started.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在绑定，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("id", diskId);
				param.put("iid", iID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext, "https://api.cdn-console.example/API/instance/cloudDiskBind", param,
					"application/json", new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
								String s) {
							super.onSuccess(statusCode, aheader, s);
							Gson gson = new Gson();
							// Only code 1 counts as success; any other code shows the server's
							// message.
							ResultEntity<?> rs = gson.fromJson(s, ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = OPER_SUCCESS;
								msg.obj = "绑定成功";
							}else {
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
							// Closes the progress dialog after both success and failure.
							closeDialog();
						}
					});
		}
	}

	
	/**
	 * 查询云硬盘列表
	 */
	private void doGetDiskList(){
		// 网络请求
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取硬盘列表，请稍候");
			// 请求参数
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("nodeid", nodeID);
				// The page index comes from the PullToRefreshView, which advances it for
				// load-more.
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 远程调用接口
			HttpUtil.post(CurrContext, "https://api.cdn-console.example/API/instance/cloudDiskList", param,
					"application/json", new HttpResponseHandler(CurrContext, true) {

				@Override
				public void onSuccess(int statusCode, Header[] aheader, String s) {
					super.onSuccess(statusCode, aheader, s);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<CloudDiskEntity>>>() {}.getType();
					ResultPageEntity rs = gson.fromJson(s, type);
					Message msg = new Message();
					// Codes are checked in order: 0 shows the server message, -1 sets zero
					// records, and a request for a later page past the last shows a no-more
					// notice. Anything else appends the data.
					if(rs.getCode() == 0 ){
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					}else if( -1 == rs.getCode() ){
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA;
					}else if(refresh.PageIndex!=1 && refresh.isPageLast()){
						msg.what = LOAD_NO_MORE;
						msg.obj = "亲,没数据啦";
					}else{
						if (rs.getTotal() != null) {
							// total arrives as a string, for example "32", and becomes the record
							// count used for paging.
							refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						} else {
							refresh.setRecordCount(0);
						}
						List<CloudDiskEntity> diskEntityList = (List<CloudDiskEntity>) rs.getData();
						data.add(diskEntityList);
						data.notifyDataSetChanged();
					}
					// In the append branch what stays 0, which matches no handler case, so no
					// message is shown.
					handler.sendMessage(msg);
					// Checked after every successful response, so the empty text follows the
					// adapter's contents.
					if(data.isEmpty()){
						noDiskTv.setVisibility(View.VISIBLE);
					}else {
						noDiskTv.setVisibility(View.GONE);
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
					// Stops the refresh indicator after the request ends either way; the branch
					// below does the same when there is no network.
					refresh.setRefreshComplete();
					closeDialog();
				}
			});
		} else {
			refresh.setRefreshComplete();
		}
	}

	/**
	 * 功能点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn: // 标题栏-返回按钮
			// Result code -1 tells the caller nothing was bound.
			setResult(-1);
			finish();
			break;
		default:
			break;
		}
	}
}
