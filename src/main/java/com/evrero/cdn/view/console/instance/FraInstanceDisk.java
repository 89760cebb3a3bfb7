/*
 * Shows a paged list of the disks attached to the instance held by the hosting
 * InstanceInfoActivity, and lets the user unbind disks that are not local. onActivityCreated finds
 * the views, makes the activity's title button open InstanceDiskActivity for a result, and calls
 * bindList. bindList builds the adapter and the pull-to-refresh callbacks, then loads the first
 * page. doGetDiskList and doUnBindDisk post JSON requests, and their callbacks report to the user
 * by sending codes to the handler. The host must be an InstanceInfoActivity, because every access
 * to it is a cast.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceDiskEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FraInstanceDisk extends BaseFragmentV3{
	/**
	 * Set in initView and read in onActivityCreated for findViewById, so initView must run before
	 * onActivityCreated.
	 */
	View mView=null;
	PullToRefreshView refresh=null;
	private ScrollerContainListView diskListView;
	/**
	 * Replaced by a new adapter on each bindList call, so row actions always act on the adapter
	 * that is currently bound.
	 */
	V1Adapter<InstanceDiskEntity> data =null; 
	
	@Override
	protected View initView() {
		mView=inflaterBase.inflate(R.layout.fra_instance_disk, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh=(PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		diskListView = (ScrollerContainListView) mView.findViewById(R.id.disk_list);
		
		((InstanceInfoActivity) getActivity()).titleDiskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Started with request code 1, but onActivityResult looks only at resultCode.
				Intent intent = new Intent();
				intent.setClass(getActivity(), InstanceDiskActivity.class);
				intent.putExtra("nodeID", ((InstanceInfoActivity)getActivity()).instance.getNodeid());
				intent.putExtra("instanceID", ((InstanceInfoActivity)getActivity()).instance.getInstance_id());
				intent.putExtra("iID", ((InstanceInfoActivity)getActivity()).instance.getId());
				startActivityForResult(intent, 1);
			}
		});

		bindList();
	}
	
	private void bindList() {
		// Each call binds a fresh adapter to the same list view and re-registers the refresh
		// event, so calling it again resets the list.
		data = new V1Adapter<InstanceDiskEntity>(getActivity(), R.layout.item_instance_disk_list);
		data.bindTo(diskListView);
		data.bindListener(new V1Adapter.V1AdapterListener<InstanceDiskEntity>() {
			
			@Override
			public void Item_View(final ViewHolder view, final InstanceDiskEntity src, final int position) {
				//是否是本地硬盘
				if(1==src.getType()) {
					// Type 1 is a local disk: its action text is greyed and reads "not operable",
					// while any other type gets a "click to unbind" action.
					view.setImageResource(R.id.iv_disk_type, R.drawable.console_instance_disk_local);
					view.setText(R.id.tv_disk_type, "本地硬盘");
					((TextView)view.get(R.id.tv_oper)).setTextColor(getResources().getColor(R.color.txt_color_normal));
					view.setText(R.id.tv_oper, "不可操作");
				} else {
					view.setImageResource(R.id.iv_disk_type, R.drawable.icon_disk);
					view.setText(R.id.tv_disk_type, "硬盘");
					((TextView)view.get(R.id.tv_oper)).setTextColor(getResources().getColor(R.color.title_bg));
					view.setText(R.id.tv_oper, "点击解绑");
				}
				// For example, disk id "d-3" with value 40 shows as "d-3(40G)".
				view.setText(R.id.tv_disk_name, src.getDisk_id()+"("+src.getValue()+"G)");
				view.get(R.id.tv_oper).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// The listener is set on every row, local ones too, so the type is checked
						// again here to keep local disks from opening the dialog.
						if(1!=src.getType()) {
							CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(getActivity(), DialogUtil.NORMAL_DIALOG);
							operDialog.setTitle("提示");
							operDialog.setContent("确认解绑该云硬盘？");
							operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
								@Override
								public void perform() {
									// The position is captured when the row is bound, and a
									// successful unbind removes the row at that index.
									doUnBindDisk(src.getId(),position);
								}
							});
							operDialog.show();
						}
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, InstanceDiskEntity src,	int position) {
  
			}
		});
		
		// Sent as the request's limit; the page number comes from refresh.PageIndex.
		refresh.PageSize=15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A refresh clears rows before fetching so the result replaces the list, while
				// load-more appends; both read the page from refresh rather than from the
				// pageIndex argument.
				data.clear();
				doGetDiskList();
			}
			
			@Override
			public void onLoadMore(int pageIndex) {
				doGetDiskList();
			}
		});
		doGetDiskList();
	}
	
	//硬盘分页列表
	private void doGetDiskList() {
		// When offline, the only step taken is ending the refresh animation.
		if(Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("iid", ((InstanceInfoActivity) getActivity()).instance.getId());
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			post((InstanceInfoActivity) getActivity(), "https://api.cdn-console.example/API/instance/diskList", param, "application/json", new HttpResponseHandler(getActivity(),true) {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<InstanceDiskEntity>>>() {}.getType();
					ResultPageEntity<List<InstanceDiskEntity>> rs = gson.fromJson(responseBody, type);
					Message msg = new Message();
					// Code 0 is a failure with the server's message, and -1 means no data and
					// resets the record count to 0. Otherwise a page after the first that is
					// already the last shows "no more data", and anything else is appended.
					if (rs.getCode() == 0) {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage(); // 获取失败
					} else if (-1 == rs.getCode()) {
						refresh.setRecordCount(0);
						msg.what = LOAD_NO_DATA; // 没有数据
					} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
						msg.what = LOAD_NO_MORE;
						msg.obj = "亲,没数据啦"; // 没有更多数据
					} else {
						if (null != rs.getTotal()) {
							// The total arrives as a string; a non-numeric value makes parseInt
							// throw.
							refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
						} else {
							refresh.setRecordCount(0);
						}
						List<InstanceDiskEntity> diskEntityList = rs.getData();
						data.add(diskEntityList);
						data.notifyDataSetChanged();
					}
					// In the append branch msg.what stays 0, and the handler has no case for 0 or
					// for LOAD_NO_DATA, so those messages show nothing.
					handler.sendMessage(msg);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
					// A transport failure is reported as LOAD_FAIL with a "network error, try
					// later" toast.
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				@Override
				public void onFinish() {
					// This always ends the pull animation and, while attached, closes the activity's
					// dialog, whether the request succeeded or failed.
					refresh.setRefreshComplete();
					if (getActivity() != null) {
						((InstanceInfoActivity) getActivity()).closeDialog();
					}
				}
			});
		} else {
			refresh.setRefreshComplete();
		}
	}

	//解绑云硬盘
	private void doUnBindDisk(int diskId,final int position) {
		// The "unbinding" progress dialog shown next is closed in onFinish, whether the call
		// succeeds or fails.
		if(Utils.isNetworkAvailable(getActivity(), true)) {
			((InstanceInfoActivity) getActivity()).showDialog("正在解绑，请稍候");

			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", diskId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Calls HttpUtil.post directly instead of the fragment's post helper that the list
			// request uses.
			HttpUtil.post(getActivity(), "https://api.cdn-console.example/API/instance/cloudDiskUnbind", param, "application/json", new HttpResponseHandler(getActivity(),true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(responseBody, ResultEntity.class);
					Message msg = new Message();
					// Here a code of 1 means success, unlike the list call, where 0 marks failure.
					if (1 == rs.getCode()) {
						msg.what = OPER_SUCCESS;
						msg.obj = "解绑成功";	
						// Only the data changes here; the handler's OPER_SUCCESS case calls
						// notifyDataSetChanged.
						data.remove(position);
					} else {
						msg.obj = rs.getMessage();
						msg.what = OPER_FAIL; //失败
					}
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
					Message msg = new Message();
					// Shares LOAD_FAIL with the list request, so both show the same network-error
					// toast.
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
				@Override
				public void onFinish() {
					if (getActivity() != null) {
						((InstanceInfoActivity) getActivity()).closeDialog();
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes -1 and 0 (Android's OK and canceled) leave the list as it is; any other
		// code reloads it.
		if(-1==resultCode || 0==resultCode) {
			return;
		} else {
			((InstanceInfoActivity)getActivity()).isNeedRefresh = true;
			// Resetting to page 1 with a record count of 1 lets the rebuilt list fetch its first
			// page again.
			refresh.PageIndex = 1;
			refresh.setRecordCount(1);
			bindList();
		}
	}
	
	/**
	 * The handler's message codes; 0, the default what, is not among them.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int OPER_SUCCESS = 10;
	private static final int OPER_FAIL = -10;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only OPER_SUCCESS, OPER_FAIL, LOAD_FAIL and LOAD_NO_MORE have cases, and each of
			// them reads msg.obj as text.
			switch (msg.what) {
			case OPER_SUCCESS:
				// Tells the host that the instance changed; the check avoids a null activity once
				// the fragment has been detached.
				if (getActivity() != null) {
					((InstanceInfoActivity) 
							getActivity()).isNeedRefresh = true;
				}
				UtilHelper.MessageShow(msg.obj.toString());
				data.notifyDataSetChanged();
				break;
			case OPER_FAIL:
			case LOAD_FAIL:
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};
	
}
