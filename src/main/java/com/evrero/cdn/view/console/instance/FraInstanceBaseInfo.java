/*
 * Shows the details and live status of one instance held in the public instance field of the host
 * InstanceInfoActivity, which it both reads and writes. onActivityCreated binds the views, then
 * calls renderView to fill the static fields from that instance and to request the status
 * endpoint. The status reply goes through handler, which fills the monitor views on success.
 * Pull-to-refresh posts to the list endpoint for this instance id; a non-empty reply replaces the
 * activity's instance and renders again, which fetches status again. Tapping the name row opens an
 * edit screen, and the name it returns is written back into the instance.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.InstanceStatusEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FraInstanceBaseInfo extends Fragment implements View.OnClickListener {
	
	/**
	 * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle always calls
	 * afterwards.
	 */
	private View mView = null;
	
	PullToRefreshView refresh = null;
	private RelativeLayout nameRel;
	private TextView nameTv;
	private TextView nodeTv;
	private TextView payTypeTv;
	private TextView priceHourTv;
	private TextView priceMonthTv;
	private TextView priceYearTv;
	private TextView imageTv;
	private TextView memTv;
	private TextView cpuTv;
	private TextView innerIpTv;
	private TextView innerMacTv;
	private TextView innerTypeTv;
	private TextView createTimeTv;
	private TextView monitorCpuTv;
	private TextView monitorMemTv;
	private TextView monitorReadTv;
	private TextView monitorWriteTv;
	private TextView monitorInetTv;
	private TextView monitorOnetTv;
	private TextView monitorRuntimeTv;
	
	/**
	 * Message codes for handler; a Message left at its default what of 0 matches neither code, so
	 * handler ignores it.
	 */
	private static final int STATUS_SUCCESS = 1;//获取数据成功
	private static final int STATUS_FAIL = -1;//加载数据失败
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fra_instance_base_info, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//设置刷新
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// The footer is hidden, so load-more never fires, and PageSize 1 sends limit 1, so each
		// refresh asks for a single record.
		refresh.setRefreshFooterShow(false);
        refresh.onFooterRefreshComplete();
        refresh.PageSize = 1;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				doGetInstanceList();
				
			}
			@Override
			public void onLoadMore(int PageIndex) {
				
			}
		});
		
		nameRel = (RelativeLayout) mView.findViewById(R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) mView.findViewById(R.id.tv_name);
		nodeTv = (TextView) mView.findViewById(R.id.tv_node);
		payTypeTv = (TextView) mView.findViewById(R.id.tv_paytype);
		priceHourTv = (TextView) mView.findViewById(R.id.tv_price_hour);
		priceMonthTv = (TextView) mView.findViewById(R.id.tv_price_month);
		priceYearTv = (TextView) mView.findViewById(R.id.tv_price_year);
		imageTv = (TextView) mView.findViewById(R.id.tv_image);
		memTv = (TextView) mView.findViewById(R.id.tv_mem);
		cpuTv = (TextView) mView.findViewById(R.id.tv_cpu);
		innerIpTv = (TextView) mView.findViewById(R.id.tv_inner_ip);
		innerMacTv = (TextView) mView.findViewById(R.id.tv_inner_mac);
		innerTypeTv = (TextView) mView.findViewById(R.id.tv_inner_type);
		createTimeTv = (TextView) mView.findViewById(R.id.tv_createtime);
		monitorCpuTv = (TextView) mView.findViewById(R.id.tv_monitor_cpu);
		monitorMemTv = (TextView) mView.findViewById(R.id.tv_monitor_mem);
		monitorReadTv = (TextView) mView.findViewById(R.id.tv_monitor_read);
		monitorWriteTv = (TextView) mView.findViewById(R.id.tv_monitor_write);
		monitorInetTv = (TextView) mView.findViewById(R.id.tv_monitor_inet);
		monitorOnetTv = (TextView) mView.findViewById(R.id.tv_monitor_onet);
		monitorRuntimeTv = (TextView) mView.findViewById(R.id.tv_monitor_runtime);
		
		// Runs last because it writes into every view bound above.
		renderView();
	}
	
	/**
     * 渲染View
     */
	private void renderView(){
		// Each read casts getActivity() to InstanceInfoActivity, so hosting this fragment in any
		// other activity throws ClassCastException.
		nameTv.setText(((InstanceInfoActivity)getActivity()).instance.getName());
		nodeTv.setText(((InstanceInfoActivity)getActivity()).instance.getNode_zh());
		// paytype is 1-based: a paytype of 1 selects index 0 of the string array. A value of 0, or
		// one above the array length, throws ArrayIndexOutOfBoundsException.
		payTypeTv.setText(getResources().getStringArray(R.array.console_instance_paytype_arr)[((InstanceInfoActivity)getActivity()).instance.getPaytype() - 1]);
		priceHourTv.setText(((InstanceInfoActivity)getActivity()).instance.getPrice_hour());
		priceMonthTv.setText(((InstanceInfoActivity)getActivity()).instance.getPrice_month());
		priceYearTv.setText(((InstanceInfoActivity)getActivity()).instance.getPrice_year());
		imageTv.setText(((InstanceInfoActivity)getActivity()).instance.getImage().getOsname());
		// Memory volume is divided by 1024 and shown with a G suffix.
		memTv.setText(((InstanceInfoActivity)getActivity()).instance.getMem().getVolume()/1024 + "G");
		cpuTv.setText(((InstanceInfoActivity)getActivity()).instance.getCpu().getVolume() + "核");
		innerIpTv.setText(((InstanceInfoActivity)getActivity()).instance.getInnerip());
		innerMacTv.setText(((InstanceInfoActivity)getActivity()).instance.getMac());
		// Gson maps the untyped net field by its JSON shape. An array becomes an ArrayList and is
		// shown as basic network. An object becomes a map, and its vxnet_id is shown. A
		// null net or a missing vxnet_id key throws on toString().
		if(((InstanceInfoActivity)getActivity()).instance.getNet() instanceof ArrayList){
			innerTypeTv.setText("基础网络");
		}else{
			Map<?, ?> netMap = (Map<?, ?>) ((InstanceInfoActivity)getActivity()).instance.getNet();
			innerTypeTv.setText(netMap.get("vxnet_id").toString());
		}
		createTimeTv.setText(((InstanceInfoActivity)getActivity()).instance.getCreatetime());
		// Status is requested on every render, including the render that follows a
		// pull-to-refresh.
		doGetInstanceStatus(((InstanceInfoActivity)getActivity()).instance.getId());
	}
	
	/**
     * 获取实例列表
     */
	private void doGetInstanceList(){
		// Without network, the else branch still completes the refresh so the pull indicator
		// stops.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			// 初始化参数
			JSONObject param = new JSONObject();
			try {
				// If a put throws, the request is still sent with only the fields put before the
				// failure.
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("id", ((InstanceInfoActivity)getActivity()).instance.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.host.example/API/instance/list", param, "application/json",new HttpResponseHandler(getActivity(), true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultPageEntity<List<InstanceEntity>>>() {
					}.getType();
					ResultPageEntity rs = gson.fromJson(response, type);
					Message msg = new Message();
					// Code 0 shows the server message. Code -1 resets the record count and sends a
					// fail message with no text, which handler ignores.
					if (rs.getCode() == 0) {
						msg.what = STATUS_FAIL;
						msg.obj = rs.getMessage();
					} else if (-1 == rs.getCode()) {
						refresh.setRecordCount(0);
						msg.what = STATUS_FAIL;
					} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
						msg.what = STATUS_FAIL;
						msg.obj = "亲,没数据啦";
					} else {
						// A null total counts as zero records; a non-numeric total makes parseInt
						// throw NumberFormatException.
						if (rs.getTotal() != null) {
							refresh.setRecordCount(Integer.parseInt(rs
									.getTotal()));
						} else {
							refresh.setRecordCount(0);
						}
						List<InstanceEntity> instanceEntityList = (List<InstanceEntity>) rs
								.getData();
						// An empty list leaves the current instance and all views unchanged.
						if (instanceEntityList.size() > 0) {
							((InstanceInfoActivity)getActivity()).instance = instanceEntityList.get(0);
							renderView();
						}
					}
					// On the success path msg.what stays 0, so handler does nothing; only the fail
					// branches produce a toast.
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable throwable) {
					Message msg = new Message();
					msg.what = STATUS_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Stops the pull indicator once the request ends, whatever the outcome.
					refresh.setRefreshComplete();
				}
			},"instance_list");
		} else {
			refresh.setRefreshComplete();
		}
	}
	
	/**
     * 获取实例状态
     */
	private void doGetInstanceStatus(int instanceID){
		// There is no offline branch here, so the monitor views keep their previous text.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			// 初始化参数
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", instanceID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.host.example/API/instance/status", param, "application/json",new HttpResponseHandler(getActivity(), true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					Type type = new TypeToken<ResultEntity<List<InstanceStatusEntity>>>() {
					}.getType();
					ResultEntity rs = gson.fromJson(response, type);
					Message msg = new Message();
					// This endpoint uses code 1 for success, unlike the list call, which uses code
					// 0 for failure.
					if (rs.getCode() == 1) {
						msg.what = STATUS_SUCCESS;
						// The data travels as a plain Object, and handler casts it back to
						// List<InstanceStatusEntity>.
						msg.obj = rs.getData();
					} else {
						msg.what = STATUS_FAIL;
						msg.obj = rs.getMessage();
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable throwable) {
					Message msg = new Message();
					msg.what = STATUS_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATUS_FAIL :
				// 加载失败，提示信息
				if (msg.obj != null) {
					UtilHelper.MessageShow(msg.obj.toString());
				}
				break;
			case STATUS_SUCCESS:
				if(msg.obj != null){
					List<InstanceStatusEntity> data = (List<InstanceStatusEntity>) msg.obj;
					// Only the first status entry is shown; an empty list leaves the monitor views
					// as they were.
					if(data.size() > 0){
						// CPU and memory rates get a % suffix; the disk, network and uptime values
						// are shown as returned.
						monitorCpuTv.setText(data.get(0).getCpurate() + "%");
						monitorMemTv.setText(data.get(0).getMemrate() + "%");
						monitorReadTv.setText(data.get(0).getDiskread());
						monitorWriteTv.setText(data.get(0).getDiskwrite());
						monitorInetTv.setText(data.get(0).getNetin());
						monitorOnetTv.setText(data.get(0).getNetout());
						monitorRuntimeTv.setText(data.get(0).getUptime());
					}
				}
				break;
		}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_name:
			// 编辑实例名称
			Intent intentEdit = new Intent();
			intentEdit.setClass(getActivity(), InstanceEditActivity.class);
			intentEdit.putExtra("id", ((InstanceInfoActivity)getActivity()).instance.getId());
			intentEdit.putExtra("instanceID", ((InstanceInfoActivity)getActivity()).instance.getInstance_id());
			intentEdit.putExtra("instanceName", ((InstanceInfoActivity)getActivity()).instance.getName());
			// Request code 1; the result is handled in onActivityResult.
			startActivityForResult(intentEdit, 1);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not read, so any non-null returned intent updates the name, even if the
		// edit screen sends back no name extra.
		if (requestCode != -1) {
			if(data != null){
				((InstanceInfoActivity)getActivity()).instance.setName(data.getStringExtra("name"));
				((InstanceInfoActivity)getActivity()).isNeedRefresh = true;
				nameTv.setText(data.getStringExtra("name"));
			}
		}
	}

}
