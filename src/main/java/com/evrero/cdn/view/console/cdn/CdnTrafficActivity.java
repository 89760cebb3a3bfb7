/*
 * Shows CDN traffic for the current filters as a pie chart of traffic share and two tables, one of
 * HTTP status codes and one of cache hit versus miss. Each load posts a JSON request with the
 * filter fields, token and report types. The response callback parses it with Gson, keeps the data
 * in dataMonitor, and posts LOAD_SUCCESS or LOAD_FAIL to handler, which builds the chart and both
 * tables. A pull-down refresh or a result coming back from the search screen clears the tables and
 * reloads with whatever filters are stored in the fields.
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
import com.evrero.cdn.entity.CdnTrafficEntity;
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
public class CdnTrafficActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Last successful response body; written by the HTTP callback and read by handler when it gets
	 * LOAD_SUCCESS.
	 */
	private CdnTrafficEntity dataMonitor = null;
	private static final int LOAD_SUCCESS =1;
	private static final int LOAD_FAIL = -1;
	private PieChart trafficChart ;
	private PieData trafficData;
	private ScrollerContainListView reportHttpLv;
	private ScrollerContainListView reportHitLv;
	V1Adapter<TrafficHttpReportEntity> dataHttpReport = null;
	V1Adapter<TrafficHttpReportEntity> dataHitReport = null;
	private String users = "";
	private String types = "";
	private String channels = "";
	/**
	 * Filter state sent with every request. It starts as "today" with empty user, type, channel
	 * and date filters, and is replaced from _OnActivityResult.
	 */
	private String viewType = "today";
	private String timeStart = "";
	private String timeEnd = "";
	
	private PullToRefreshView refresh = null;
	@Override
	protected View getTopView() {
		View viewTitle = inflater.inflate(R.layout.view_title_cdn_traffic, null);
		__.get(viewTitle, R.id.title_left_btn).setOnClickListener(this);
		__.get(viewTitle, R.id.title_right_btn).setOnClickListener(this);
		return viewTitle;
	}

	@Override
	protected View getCenterView() {
		View viewCenter = inflater.inflate(R.layout.activity_cdn_traffic, null);
		refresh = (PullToRefreshView) __.get(viewCenter, R.id.pullToRefreshView1);
		// Footer refresh is hidden and its load-more handler is empty, so only the pull-down
		// refresh reloads data.
		refresh.setRefreshFooterShow(false);
		refresh.onFooterRefreshComplete();
		trafficChart = (PieChart) __.get(viewCenter, R.id.chart_traffic);
		reportHttpLv = (ScrollerContainListView) __.get(viewCenter, R.id.report_http_list);
		reportHitLv = (ScrollerContainListView) __.get(viewCenter, R.id.report_hit_list);
		return viewCenter;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		initHttpReport();
		initHitReport();
		refresh.PageSize = 1;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int page) {
				// Both tables are emptied before reloading, so old rows do not stay on screen if
				// the request fails.
				dataHitReport.clear();
				dataHttpReport.clear();
				doGetTraffic();
			}
			@Override
			public void onLoadMore(int page) {
				
			}
		});
		// First load with the default filters, run once both adapters exist.
		doGetTraffic();
	}
	private void initHitReport() {
		dataHitReport = new V1Adapter<TrafficHttpReportEntity>(CurrContext, R.layout.item_traffic_http_report_list);
		dataHitReport.bindTo(reportHitLv);
		dataHitReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {

			@Override
			public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view, TrafficHttpReportEntity src,int position) {
				// Each of the four columns takes a quarter of the window width, so the header and
				// data rows line up.
				view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Row 0 is always the header row added in handler; it gets the view_bg background
				// and 16sp text.
				if (position ==0) {
					view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
					((TextView)view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				view.setText(R.id.tv_code,src.getCode());
				view.setText(R.id.tv_rate, src.getRate());
				view.setText(R.id.tv_req, src.getReqs());
				// Data rows hold the share as a fraction string and show it as a percentage, so
				// "0.2500" becomes "25.00%". The header row shows its label text as is.
				if (position!=0) {
					view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())*100));
				}else {
					view.setText(R.id.tv_percent, src.getPercent());
				}
				
			}
		});
	}
	private void initHttpReport() {
		dataHttpReport = new V1Adapter<TrafficHttpReportEntity>(CurrContext, R.layout.item_traffic_http_report_list);
		dataHttpReport.bindTo(reportHttpLv);
		dataHttpReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {

			@Override
			public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
				
			}

			@Override
			public void Item_View(ViewHolder view, TrafficHttpReportEntity src,int position) {
				// Same layout and header rules as the hit table's row binder.
				view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnTrafficActivity.this)/4, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (position ==0) {
					view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
					((TextView)view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				view.setText(R.id.tv_code,src.getCode());
				view.setText(R.id.tv_rate, src.getRate());
				view.setText(R.id.tv_req, src.getReqs());
				if (position!=0) {
					view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())*100));
				}else {
					view.setText(R.id.tv_percent, src.getPercent());
				}
				
			}
		});
	}
	private void doGetTraffic() {
		// With no network no request is sent; the refresh is still ended so the pull indicator
		// does not keep spinning.
		if (Utils.isNetworkAvailable(CurrContext,true)) {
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
				// Asks for the cache, code and summary reports; handler reads the cache graph,
				// code map and cache fields from the reply.
				param.put("types", "cache,code,summary");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request is tagged "cdn_traffic". The content type is JSON, matching the
			// JSONObject body.
			HttpUtil.postWithTag(CurrContext, "https://api3.cdnhost.example/API/cdn/domainLogstat", param, "application/json", new HttpResponseHandler(CurrContext, true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Gson gson=new Gson();
					Type type = new TypeToken<ResultEntity<CdnTrafficEntity>>() {}.getType();
					ResultEntity rs = gson.fromJson(responseString, type);
					Message msg = new Message();
					// Only code 1 counts as success; any other code sends the server's message to
					// be shown as a toast.
					if (1==rs.getCode()) {
						dataMonitor = (CdnTrafficEntity) rs.getData();
						msg.what = LOAD_SUCCESS;
					}else {
						msg.what = LOAD_FAIL;
						msg.obj = rs.getMessage();
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Transport failures send a fixed network-error text instead of any server
					// message.
					Message msg = new Message();
					msg.what = LOAD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					// Runs after success or failure, so the loading dialog and the refresh
					// indicator are always cleared.
					closeDialog();
					refresh.setRefreshComplete();
				}
				
			},"cdn_traffic");
		} else {
			refresh.setRefreshComplete();
		}
	}
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Filters are applied only when resultCode is not RESULT_OK and data is present.
		if (RESULT_OK != resultCode) {
			if (null != data) {
				users = data.getStringExtra("users");
				types = data.getStringExtra("types");
				channels = data.getStringExtra("channels");
				viewType = data.getStringExtra("view_type");
				// Start and end times are read only for "custom"; for other view types the earlier
				// values stay and are still sent.
				if ("custom".equals(viewType)) {
					timeStart = data.getStringExtra("time_start");
					timeEnd = data.getStringExtra("time_end");
				}
				dataHitReport.clear();
				dataHttpReport.clear();
				doGetTraffic();
			}
		}
	}
	/**
	 * Callbacks hand results over by message, so chart and list updates run on this handler's
	 * thread, not in the HTTP callback.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_SUCCESS:
				// A LOAD_SUCCESS with no stored data leaves the chart and tables as they were.
				if (null != dataMonitor) {
					List<List<String>> dataTrafficPie = dataMonitor.getCacheGraph();
					getPieData(dataTrafficPie.size(),dataTrafficPie);
					showChart(trafficChart, trafficData);
					
					//Http报表
					dataHttpReport.clear();
					LinkedHashMap<String, LinkedHashMap<String, String>> dataCode =  dataMonitor.getCode();
					// The code map is a LinkedHashMap, so rows follow the key order from the
					// response.
					Iterator<String> iter = dataCode.keySet().iterator(); 
					List<TrafficHttpReportEntity> httpList = new ArrayList<TrafficHttpReportEntity>();
					httpList.add(new TrafficHttpReportEntity("HTTP","流量","请求数","百分比"));
					// Total of every code's raw tx, used as the divisor for each row's share.
					long totalHttpRate = 0;
					while (iter.hasNext()) { 
					    String code = iter.next(); 
					    String req = dataCode.get(code).get("reqs");
					    String rate = dataCode.get(code).get("tx");
					    // tx is parsed as a long here, so a tx that is not a whole number throws
					    // here.
					    totalHttpRate += Long.parseLong(rate);
					    httpList.add(new TrafficHttpReportEntity(code,rate,req,""));
					} 
					// The loop starts at 1 to skip the header row.
					int count = httpList.size();
					for (int i = 1; i < count; i++) {
						TrafficHttpReportEntity item = httpList.get(i);
						// Percent must be computed before setRate, because it parses the raw tx
						// still held in rate. After setRate that field holds storageTrans text.
						// Share is tx/total to four places, e.g. 250 of 1000 gives "0.2500".
						item.setPercent(String.format("%.4f", 0 == totalHttpRate ? 0f : Float.parseFloat(item.getRate())/totalHttpRate));
						item.setRate(Utils.storageTrans(Float.parseFloat(item.getRate()), 2));
					}
					dataHttpReport.add(httpList);
					dataHttpReport.notifyDataSetChanged();
					
					//命中报表
					CdnTrafficEntity.Cache dataHit = dataMonitor.getCache();
					dataHitReport.clear();
					List<TrafficHttpReportEntity> hitList = new ArrayList<TrafficHttpReportEntity>();
					hitList.add(new TrafficHttpReportEntity("命中","流量","请求数","百分比"));
					// Hit share is hit tx over hit plus miss tx, to four places, so 300 hit and
					// 100 miss give "0.7500"; a total of 0 gives "0.0000".
					hitList.add(new TrafficHttpReportEntity("Hit", 
							Utils.storageTrans(Float.parseFloat(String.valueOf(dataHit.getHit().getTx())), 2),
							String.valueOf(dataHit.getHit().getReqs()
								),
							String.format("%.4f", 0 == dataHit.getHit().getTx()+dataHit.getMiss().getTx() ? 0f : Float.parseFloat(String.valueOf(dataHit.getHit().getTx()))/(dataHit.getHit().getTx()+dataHit.getMiss().getTx()))
								));
					// Miss share uses the same divisor, so the hit and miss shares add up to about
					// 1.
					hitList.add(new TrafficHttpReportEntity("Miss",
							Utils.storageTrans(Float.parseFloat(String.valueOf(dataHit.getMiss().getTx())), 2),
							String.valueOf(dataHit.getMiss().getReqs()),
							String.format("%.4f", 0 == dataHit.getHit().getTx()+dataHit.getMiss().getTx() ? 0f : Float.parseFloat(String.valueOf(dataHit.getMiss().getTx()))/(dataHit.getHit().getTx()+dataHit.getMiss().getTx()))
								));
					dataHitReport.add(hitList);
					dataHitReport.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			Intent searchIntent = new Intent();
			searchIntent.setClass(CurrContext, CdnSearchActivity.class);
			// Request code 1. The reply is handled in _OnActivityResult, which does not check the
			// request code.
			startActivityForResult(searchIntent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds trafficData from the cache graph, where each inner list is a name and then a numeric
	 * value; count is the number of slices.
	 */
	private void getPieData(int count, List<List<String>> dataTrafficPie) {
		ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        String label = "";

        for (int i = 0; i < count; i++) { 
        	// "cdn" is labelled Hit and "回源" Miss. Any other name keeps the previous slice's
        	// label, or "" if it comes first.
        	if (dataTrafficPie.get(i).get(0).equals("cdn")) {
        		label = "Hit";
			}else if (dataTrafficPie.get(i).get(0).equals("回源")) {
				label = "Miss";
			}
            yVals1.add(new PieEntry(Float.parseFloat(dataTrafficPie.get(i).get(1)), label));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "流量图分布");
        dataSet.setSliceSpace(2f); 
        // One colour per slice, with count taken from the graph's size.
        dataSet.setColors(Utils.createColors(CurrContext,count)); 
        /** 饼图选中放大 */
    	float offset = 5 * (getResources().getDisplayMetrics().densityDpi / 160f); 
    	// Five density-independent pixels converted to pixels, e.g. 480 dpi gives 15 px.
    	dataSet.setSelectionShift(offset); 
    	
    	dataSet.setValueTextColor(getResources().getColor(R.color.white));
        
        trafficData = new PieData(dataSet);
	}
	private void showChart(PieChart pieChart, PieData pieData) {
		// Zero hole radius with the hole turned off draws a full pie, so the centre text set below
		// does not appear.
		pieChart.setHoleRadius(0f); 
		pieChart.setDescription("流量图分布"); 
		pieChart.setDrawCenterText(false);  
		pieChart.setDrawHoleEnabled(false);
		pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        // Slices show raw values rather than percentages.
        pieChart.setUsePercentValues(false);
        
        //是否标注各分块
        pieChart.setDrawSliceText(false);
        
        pieChart.setNoDataText("暂无流量数据");
        pieChart.setCenterText("流量分布图");
		pieChart.setData(pieData);
		
		Legend mLegend = pieChart.getLegend(); 
		mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);  
		
		mLegend.setXEntrySpace(7f); 
		mLegend.setYEntrySpace(5f); 
		// Animates the pie in over 1000 ms on both axes each time data is loaded.
		pieChart.animateXY(1000, 1000);
	}
}
