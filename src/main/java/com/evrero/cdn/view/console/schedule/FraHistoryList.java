/*
 * Shows a paged, pull-to-refresh list of schedule task history fetched from the server.
 * onCreateView finds the views, and onActivityCreated binds the adapter and the refresh callbacks
 * before starting the first request. Each request sends the refresh widget's PageIndex and
 * PageSize, plus a token and the host activity's sid. It then parses the paged result and appends
 * rows to the adapter, while error and end-of-list notices go through a Handler as toasts. The
 * host activity must be a ScheduleTaskActvity, since it is cast to that type for the sid and for
 * the progress dialog.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.entity.ScheduleHistoryEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FraHistoryList  extends Fragment {
	private static final int LOAD_FAIL = -1;			//加载失败
	private static final int LOAD_NO_DATA = 2;			//无数据
	private static final int LOAD_NO_MORE = 3;			//无更多数据
	
	private TextView noHistoryTv; 						//空历史纪录
	private ListView taskHistoryGv ;					//定时器历史列表		
	
	View mView = null;
	PullToRefreshView refresh = null;
	V1Adapter<ScheduleHistoryEntity> data = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_schedule_history, container,false);
		
		noHistoryTv = (TextView)mView.findViewById(R.id.tv_no_history);
		taskHistoryGv = (ListView)mView.findViewById(R.id.history_list);		
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);	
		
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindList();
	}
	
	/**
	 * 将列表绑定到系统适配器
	 */
	private void bindList() {
		data = new V1Adapter<ScheduleHistoryEntity>(getActivity(), R.layout.item_schedule_history_list);
		data.bindTo(taskHistoryGv);
		data.bindListener(new V1Adapter.V1AdapterListener<ScheduleHistoryEntity>() {

			@Override
			public void Item_Click(ViewHolder view, ScheduleHistoryEntity src,
					int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view, ScheduleHistoryEntity src,
					int position) {
				// 序号补足两位
				if (position < 9) {
					view.setText(R.id.tv_count, "0" + (position + 1));
				} else {
					view.setText(R.id.tv_count, String.valueOf(position + 1));
				}
				view.setText(R.id.tv_content, src.getContent());
				view.setText(R.id.tv_time, src.getCreatetime());
			}
		});
		// Fifteen rows per page are requested through the limit parameter.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				// A refresh drops the current rows before reloading, while load-more keeps them
				// and appends the next page.
				data.clear();
				doGetHistoryList();
			}

			@Override
			public void onLoadMore(int pageIndex) {
				doGetHistoryList();

			}
		});
		doGetHistoryList();
	}
	
	/**
	 * 获取历史纪录
	 */
	private void doGetHistoryList() {
		// When offline no request is sent, and the else branch only stops the refresh indicator.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			((ScheduleTaskActvity)getActivity()).showDialog("正在获取定时器列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", this.refresh.PageIndex);
				param.put("limit", this.refresh.PageSize);
				param.put("sid",((ScheduleTaskActvity)getActivity()).sid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.vendor.example/API/instance/scheduleTaskHistoryList", param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<ScheduleHistoryEntity>>>() {
							}.getType();
							ResultPageEntity<List<ScheduleHistoryEntity>> rs = gson.fromJson(responseString, type);
							Message msg = new Message();
							
							// Code 0 is treated as a failure and its message is shown; -1 means
							// there is no history, and the record count is reset to 0.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {			//没数据
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else if (refresh.PageIndex != 1 && refresh.isPageLast()) {
								msg.what = LOAD_NO_MORE;
								msg.obj = "亲,没数据啦";
							} else {
								// The total arrives as a string and is parsed into the widget's
								// record count; a missing total counts as 0.
								if (rs.getTotal() != null) {
									refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								} else {
									refresh.setRecordCount(0);
								}
								List<ScheduleHistoryEntity> entityList = rs.getData();
								data.add(entityList);
								data.notifyDataSetChanged();
							}
							// In the branch that appends rows, msg.what stays 0, which matches no
							// case in the handler, so no toast appears.
							handler.sendMessage(msg);
							// This is checked after each successful response, so a refresh that
							// cleared the rows and then got an error code also shows the empty
							// notice.
							if (data.isEmpty()) {			//没数据时显示提示
								noHistoryTv.setVisibility(View.VISIBLE);
							} else {
								noHistoryTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Stops the pull indicator and closes the progress dialog opened
							// before the request.
							refresh.setRefreshComplete();
							((ScheduleTaskActvity)getActivity()).closeDialog();
						}
					}, "history_list");
		} else {
			refresh.setRefreshComplete();
		}

	}
	
	/**
	 * 消息
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Only LOAD_FAIL and LOAD_NO_MORE show a toast, each using msg.obj as its text.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL :
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE :
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};
	
}
