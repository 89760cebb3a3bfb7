/*
 * Shows the paged history of a schedule task, whose id arrives as the intent extra "sid". _OnInit
 * closes the screen when that id is missing; otherwise bindList wires the list adapter and the
 * pull-to-refresh view and runs the first load. Each load posts the token, page, limit and sid,
 * then parses the JSON reply with Gson and appends the returned rows to the adapter. User messages
 * go through the handler. The refresh view's PageIndex and PageSize drive every request, and the
 * adapter keeps rows across load-more calls until a refresh clears it.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调度日志
 */
@SuppressLint("InflateParams")
public class ScheduleLogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A successful load sends a message whose what stays 0, so the handler's default branch
	 * ignores it.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	// 历史任务列表
	private ScrollerContainListView taskHistoryGv;
	private TextView noHistoryTv;
	PullToRefreshView refresh = null;

	V1Adapter<ScheduleHistoryEntity> data = null;

	/**
	 * A value of 0 means the extra was absent, and _OnInit then finishes the activity.
	 */
	public int sid = 0;


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				// 提示消息
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				// 没有数据
				break;
			case LOAD_NO_MORE:
				// 没有更多数据
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected View getTopView() {
		View v = inflater.inflate(R.layout.view_title_schedule_log, null);
		__.get(v, R.id.title_left_btn).setOnClickListener(this);
		return v;
	}

	@Override
	protected View getCenterView() {
		View v = inflater.inflate(R.layout.activity_schedule_log, null);
		noHistoryTv = (TextView) __.get(v, R.id.tv_no_history);
		taskHistoryGv = (ScrollerContainListView) __.get(v, R.id.history_list);
		refresh = (PullToRefreshView) __.get(v, R.id.pullToRefreshView1);
		return v;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		sid = getIntent().getIntExtra("sid", 0);
		if (sid == 0) {
			this.finish();
		} else {
			bindList();
		}
	}
	
	/**
	 * 绑定列表
	 */
	private void bindList(){
		data = new V1Adapter<>(CurrContext, R.layout.item_schedule_history_list);
		data.bindTo(taskHistoryGv);
		data.bindListener(new V1Adapter.V1AdapterListener<ScheduleHistoryEntity>() {

			@Override
			public void Item_Click(ViewHolder v, ScheduleHistoryEntity m, int p) {
			}

			@Override
			public void Item_View(ViewHolder v, ScheduleHistoryEntity m, int p) {
				// 序号补足两位
				if (p < 9) {
					v.setText(R.id.tv_count, "0" + (p + 1));
				} else {
					v.setText(R.id.tv_count, String.valueOf(p + 1));
				}
				v.setText(R.id.tv_content, m.getContent());
				v.setText(R.id.tv_time, m.getCreatetime());

			}
		});
		// This must be set before the first doGetHistoryList, because it is sent as the request's
		// limit.
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int pageIndex) {
				// A refresh drops the old rows so the reloaded page replaces them, while load-more
				// keeps them and appends.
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
	 * 获取历史任务列表
	 */
	private void doGetHistoryList() {
		// When offline, no request or dialog starts; only the refresh indicator is stopped so it
		// does not spin.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在获取历史任务列表，请稍候");
			JSONObject param = new JSONObject();
			try {
				// A JSONException is only printed, and the request is still sent with whatever
				// fields were put.
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				param.put("sid", sid);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtil.postWithTag(CurrContext, "https://api.cdn-service.example/API/instance/scheduleTaskHistoryList", param, "application/json",
					new HttpResponseHandler(CurrContext, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<ScheduleHistoryEntity>>>() {
							}.getType();
							ResultPageEntity<List<ScheduleHistoryEntity>> rs = gson.fromJson(response, type);
							Message msg = new Message();
							// Code 0 carries a server error text, and -1 means an empty list; any
							// other code is treated as data.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								// 列表为空
								refresh.setRecordCount(0);
								msg.what = LOAD_NO_DATA;
							} else {
								// Rows are appended on the first page or while the refresh view
								// does not report the last page; otherwise the user sees the
								// no-more toast.
								if (refresh.PageIndex == 1 || !refresh.isPageLast()) {
									if (rs.getTotal() != null) {
										// The total comes as a string and sets the record count
										// used for paging; a missing total counts as zero.
										refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
									} else {
										refresh.setRecordCount(0);
									}
									List<ScheduleHistoryEntity> entityList = rs.getData();
									data.add(entityList);
									data.notifyDataSetChanged();
								} else {
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								}
							}
							handler.sendMessage(msg);
							// The placeholder is re-evaluated after every reply, so it matches the
							// adapter even when the server returned an error code.
							if (data.isEmpty()){
								noHistoryTv.setVisibility(View.VISIBLE);
							} else {
								noHistoryTv.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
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
					}, "history_list");
		} else {
			refresh.setRefreshComplete();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's left button closes the screen.
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
