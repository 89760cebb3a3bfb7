/*
 * Shows a CDN customer's traffic split by ISP, as a pie chart and a four-column table. doGetIsp
 * posts the current query fields and a token, parses the JSON reply with Gson and stores it in the
 * shared dataMonitor field. It then sends LOAD_SUCCESS or LOAD_FAIL to handler, which rebuilds the
 * chart and table from that field. Loads start on init, on pull-to-refresh and when the search
 * screen returns new query fields. initReport must run before any load, because both the refresh
 * callback and the handler clear dataReport.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CdnIspEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.TrafficHttpReportEntity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CdnIspActivity extends BaseActivity implements View.OnClickListener {

	// 基础属性
	private final static int LOAD_FAIL = -1;
	private final static int LOAD_SUCCESS = 1;

	// UI
	private PullToRefreshView refresh = null;
	private PieChart ispChart;
	private PieData ispData;
	private ScrollerContainListView reportLv;

	// DATA
	private CdnIspEntity dataMonitor = null;
	/**
	 * Table adapter, created in initReport; row 0 is always a header row built in the handler.
	 */
	V1Adapter<TrafficHttpReportEntity> dataReport = null;
	// 查询参数
	private String users = "";
	private String types = "";
	private String channels = "";

	/**
	 * Query fields sent by doGetIsp; _OnActivityResult replaces them with values returned by the
	 * search screen.
	 */
	private String viewType = "today";
	private String timeStart = "";
	private String timeEnd = "";

	// Handler

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built the Handler, so the chart and list are
		// updated there rather than on the HTTP callback thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				if (dataMonitor != null) {
					List<List<String>> dataIspGraph = dataMonitor.getIspGraph();
					// getPieData stores its result in ispData, which showChart reads next, so the
					// two calls must stay in this order.
					getPieData(dataIspGraph.size(), dataIspGraph);
					showChart(ispChart, ispData);

					// 初始化数据表格
					dataReport.clear();
					List<TrafficHttpReportEntity> reportList = new ArrayList<TrafficHttpReportEntity>();
					// Header labels go in at index 0, which is why the loop below starts at 1 and
					// why Item_View styles position 0 differently.
					reportList.add(new TrafficHttpReportEntity("ISP", "流量", "请求数", "百分比"));
					LinkedHashMap<String, LinkedHashMap<String, String>> dataIsp = dataMonitor.getIsp();
					Iterator<String> iter = dataIsp.keySet().iterator();
					long totalRate = 0;
					while (iter.hasNext()) {
						String isp = iter.next();
						String req = dataIsp.get(isp).get("reqs");
						String rate = dataIsp.get(isp).get("tx");
						// Each tx value must parse as a long; a missing or non-numeric value
						// throws NumberFormatException here.
						totalRate += Long.parseLong(rate);
						reportList.add(new TrafficHttpReportEntity(isp, rate, req, ""));
					}
					int count = reportList.size();
					for (int i = 1; i < count; i++) {
						TrafficHttpReportEntity item = reportList.get(i);
						// Stores a fraction, not a percentage, with four decimals: tx 300 of a
						// 1200 total gives "0.2500", shown later as "25.00%"; a zero total gives
						// "0.0000".
						item.setPercent(String.format("%.4f", 0 == totalRate ? 0f : Float.parseFloat(item.getRate()) / totalRate));
						// Must come after the percent line, because that line parses the raw byte
						// count that this line replaces with a formatted size string.
						item.setRate(Utils.storageTrans(Float.parseFloat(item.getRate()), 2));
					}
					dataReport.add(reportList);
					dataReport.notifyDataSetChanged();
				}
				break;
			case LOAD_FAIL:
				// obj holds either the server's message or the fixed network-error text set in
				// onFailure.
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		};
	};

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_cdn_isp, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_cdn_isp, null);
		refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
		// The footer is hidden and PageSize is 1 because the whole report arrives in one request;
		// onLoadMore is left empty.
		refresh.setRefreshFooterShow(false);
		refresh.onFooterRefreshComplete();
		ispChart = (PieChart) __.get(centerView, R.id.chart_isp);
		// The chart draws each slice's value as a share of the total; getPieData also supplies
		// fractions.
		ispChart.setUsePercentValues(true);
		reportLv = (ScrollerContainListView) __.get(centerView, R.id.report_list);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// 初始化报表
		initReport();
		// 设置加载数据的方法
		refresh.PageSize = 1;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int page) {
				// Clearing the table before reloading keeps old rows from staying visible if the
				// request fails.
				dataReport.clear();
				doGetIsp();
			}

			@Override
			public void onLoadMore(int page) {

			}
		});

		// 初始化加载数据
		doGetIsp();
	}

	private void initReport() {
		dataReport = new V1Adapter<TrafficHttpReportEntity>(CurrContext,
				R.layout.item_traffic_http_report_list);
		dataReport.bindTo(reportLv);
		dataReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {

			@Override
			public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {

			}

			@Override
			public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
				// Each of the four columns gets a quarter of the window width, so the header and
				// data rows line up.
				view.get(R.id.tv_code).setLayoutParams(
						new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnIspActivity.this) / 4,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_rate).setLayoutParams(
						new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnIspActivity.this) / 4,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_req).setLayoutParams(
						new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnIspActivity.this) / 4,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_percent).setLayoutParams(
						new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnIspActivity.this) / 4,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				// Position 0 is the header row and gets a background colour and 16sp text.
				if (position == 0) {
					view.get(R.id.liner_report).setBackgroundColor(
							getResources().getColor(R.color.view_bg));
					((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				view.setText(R.id.tv_code, src.getCode());
				view.setText(R.id.tv_rate, src.getRate());
				view.setText(R.id.tv_req, src.getReqs());
				// Data rows hold a fraction string, which is multiplied by 100 with two decimals;
				// the header keeps its label unchanged.
				if (position != 0) {
					view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent()) * 100));
				} else {
					view.setText(R.id.tv_percent, src.getPercent());
				}
			}
		});
	}

	/**
	 * 获取ISP列表
	 */
	private void doGetIsp() {
		// Without a network the only effect is to stop the pull-to-refresh indicator.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在加载数据，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));

				param.put("users", users);
				param.put("serviceTypes", types);
				param.put("domain_ids", channels);
				param.put("viewtype", viewType);
				param.put("begintime", timeStart);
				param.put("endtime", timeEnd);
				// Asks the server for the cache, isp and summary sections in one request.
				param.put("types", "cache,isp,summary");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(CurrContext, "https://api3.console.example/API/cdn/domainLogstat",
					param, "application/json", new HttpResponseHandler(CurrContext, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<CdnIspEntity>>() {
							}.getType();
							ResultEntity<CdnIspEntity> rs = gson.fromJson(responseString, type);
							Message msg = new Message();
							// Here a code of 1 means success; any other code sends the server's
							// message as a failure.
							if (1 == rs.getCode()) {
								// dataMonitor is assigned before the message is sent, so the
								// handler reads the new data.
								dataMonitor = rs.getData();
								msg.what = LOAD_SUCCESS;
							} else {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							// Hides the dialog shown at the start of doGetIsp and stops the pull
							// indicator.
							closeDialog();
							refresh.setRefreshComplete();
						}
					}, "cdn_isp");
		} else {
			refresh.setRefreshComplete();
		}
	}

	// Activity回传
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// 结果码为-1时不重新查询
		if (-1 == resultCode || data == null) {
			return;
		}
		// 获取查询参数
		users = data.getStringExtra("users");
		types = data.getStringExtra("types");
		channels = data.getStringExtra("channels");
		viewType = data.getStringExtra("view_type");
		// Only the "custom" view type replaces the time range; for other types the earlier
		// timeStart and timeEnd are still sent.
		if ("custom".equals(viewType)) {
			timeStart = data.getStringExtra("time_start");
			timeEnd = data.getStringExtra("time_end");
		}
		dataReport.clear();
		doGetIsp();
	}

	// 初始化饼图

	private void getPieData(int count, List<List<String>> dataIsp) {
		// Each row is [name, tx]. For rows [A,300] and [B,900], the total is 1200 and the slices
		// are 0.25 and 0.75.
		ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
		long totalTx = 0;
		int i;
		for (i = 0; i < count; i++) {
			totalTx += Long.parseLong(dataIsp.get(i).get(1));
		}
		// A zero total leaves the entry list empty rather than dividing by zero.
		if (0 != totalTx) {
			for (i = 0; i < count; i++) {
				yValues.add(new PieEntry(Float.parseFloat(dataIsp.get(i).get(1)) / totalTx,
						dataIsp.get(i).get(0)));
			}
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "ISP统计图");
		pieDataSet.setSliceSpace(2f);

		// One colour is made per row, matching the number of entries.
		pieDataSet.setColors(Utils.createColors(CurrContext, count));

		// Converts 5dp to pixels: densityDpi/160 is the dp scale, so a 480 dpi screen gives 15px.
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px); // 选中态多出的长度

		pieDataSet.setValueTextColor(getResources().getColor(R.color.white));

		ispData = new PieData(pieDataSet);
	}

	private void showChart(PieChart pieChart, PieData pieData) {
		pieChart.setHoleRadius(0f); // 半径
		pieChart.setDescription("ISP统计图");
		pieChart.setDrawCenterText(false); // 是否绘制饼状图中间的文字
		pieChart.setDrawHoleEnabled(false);// 是否绘制中间的空心
		pieChart.setRotationAngle(0); // 初始旋转角度
		// 触摸旋转
		pieChart.setRotationEnabled(true);// 可以手动旋转
		// 显示文字
		pieChart.setDrawSliceText(false);
		pieChart.setNoDataText("暂无ISP数据");
		pieChart.setCenterText("ISP统计图");

		// Data is set after the chart options and before the legend is read; animateXY then runs
		// for 1000 ms on each axis.
		pieChart.setData(pieData);
		// 图例说明
		Legend mLegend = pieChart.getLegend();
		mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART); // 设置显示在上下左右的位置
		mLegend.setXEntrySpace(7f);
		mLegend.setYEntrySpace(5f);
		pieChart.animateXY(1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// 返回按钮
			finish();
			break;

		case R.id.title_right_btn:
			// 右边视图按钮
			Intent searchIntent = new Intent();
			searchIntent.setClass(CurrContext, CdnSearchActivity.class);
			// Request code 1; the chosen query comes back through _OnActivityResult, which
			// reloads.
			startActivityForResult(searchIntent, 1);
			break;
		}
	}
}
