/*
 * Shows CDN bandwidth for the current filter fields as a report table and a filled line chart.
 * onActivityCreated looks up the views, binds the report adapter and wires pull-to-refresh, then
 * loads once through doGetBandWidth. That method posts the filters as JSON, and its callback
 * parses the reply with Gson into dataMonitor and sends LOAD_SUCCESS or LOAD_FAIL to handler. The
 * handler fills the table, then calls getLineDataBand, which stores the chart data in bandLineData
 * for showChartBand to draw. The public filter fields are read again on every request.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CdnDomianBandEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.view.console.chart.CdnMarkerView;
import com.evrero.cdn.view.console.chart.DateXAxisValueFormatter;
import com.evrero.cdn.view.console.chart.StorageYAxisValueFormatter;
import com.evrero.cdn.view.console.entity.BandReportEntity;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class FraCdnBand extends BaseFragmentV3 {

	View mView = null;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_SUCCESS = 1;
	public LineChart bandChart;
	private LineData bandLineData = null;
	private CdnDomianBandEntity dataMonitor = null;
	private V1Adapter<BandReportEntity> dataReport = null;
	// empty filter values query everything
	public String users = "";
	public String types = "";
	public String channels = "";
	// "today" and "yesterday" label the x axis by time of day
	public String viewType = "today";
	public String timeStart = "";
	public String timeEnd = "";

	private PullToRefreshView refresh = null;

	public ScrollerContainListView reportList;
	public ScrollView scroller;
	private TextView noDataTv;
	private ImageView maxIv;

	@Override
	protected View initView() {
		// Inflated with a null parent, so the returned view is kept in mView for the later
		// findViewById calls.
		mView = inflaterBase.inflate(R.layout.fra_cdn_band_monitor, null);
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		refresh = (Fast.View.PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);

		// The footer is hidden and onLoadMore is empty, so only a pull-down refresh reloads data.
		refresh.setRefreshFooterShow(false);
		refresh.onFooterRefreshComplete();
		bandChart = (LineChart) mView.findViewById(R.id.chart_band);

		dataMonitor = new CdnDomianBandEntity();
		reportList = (ScrollerContainListView) mView.findViewById(R.id.report_list);
		scroller = (ScrollView) mView.findViewById(R.id.scroller);
		noDataTv = (TextView) mView.findViewById(R.id.tv_no_data);
		maxIv = (ImageView) mView.findViewById(R.id.iv_max);
		maxIv.setX(0);
		// Moves the image up by 30 dp plus 0.5; at density 2 this is -(2*30+0.5) = -60.5 px.
		maxIv.setY(-(Utils.getDensity(getActivity()) * 30 + 0.5f));

		// The adapter must be bound to reportList before bindList starts the first request,
		// because doGetBandWidth clears it straight away.
		initReport();
		bindList();
	}

	private void bindList() {
		refresh.PageSize = 15;
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int pageIndex) {
				doGetBandWidth();
			}

			@Override
			public void onLoadMore(int pageIndex) {
			}
		});
		doGetBandWidth();
	}

	private void initReport() {
		// Binds BandReportEntity rows to the list; the handler supplies a header row first and
		// then one row per report entry.
		dataReport = new V1Adapter<BandReportEntity>(getActivity(),R.layout.item_band_report_list);
		dataReport.bindTo(reportList);
		dataReport.bindListener(new V1Adapter.V1AdapterListener<BandReportEntity>() {
			@Override
			public void Item_Click(ViewHolder view, BandReportEntity src, int position) {
			}
			@Override
			public void Item_View(ViewHolder view, BandReportEntity src, int position) {
				// Each of the three columns gets one third of the window width; on a 1080 px wide
				// window that is 360 px per cell.
				view.get(R.id.tv_time).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 3, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_max).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 3, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				view.get(R.id.tv_sum).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 3, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				// Position 0 is always the header row the handler adds, so only that row gets the
				// background colour and 16sp text.
				if (position == 0) {
					view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
					((TextView)view.get(R.id.tv_time)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_max)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView)view.get(R.id.tv_sum)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				view.setText(R.id.tv_time, src.getTime());
				view.setText(R.id.tv_max, src.getMax());
				view.setText(R.id.tv_sum, src.getSum());
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void doGetBandWidth() {
		// Clears old rows before anything else, so the table is empty even when the network is
		// unavailable or the request fails.
		dataReport.clear();
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				// The token is read from DalUtil on each call; the empty filter defaults are sent
				// as they are.
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("users", users);
				param.put("serviceTypes", types);
				param.put("domain_ids", channels);

				param.put("viewtype", viewType);
				param.put("begintime", timeStart);
				param.put("endtime", timeEnd);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request carries the tag "cdn_band_list"; whatever the outcome, onFinish closes
			// the activity's dialog and ends the refresh spinner.
			postWithTag((CdnActivity) getActivity(), "https://api.cdn-provider.example/API/cdn/domainBandwidth", param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String body) {
							super.onSuccess(statusCode, headers, body);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<CdnDomianBandEntity>>() {
							}.getType();
							// The body is parsed into a generic ResultEntity through a TypeToken,
							// so the data field comes back typed as CdnDomianBandEntity.
							ResultEntity<CdnDomianBandEntity> rs = gson.fromJson(body, type);
							Message msg = new Message();
							// A code of 1 marks success and replaces dataMonitor. Any other code
							// forwards the server's message for display.
							if ((1 == rs.getCode())) {
								dataMonitor = rs.getData();
								msg.what = LOAD_SUCCESS;
							} else {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							}
							// UI changes are not made here but posted to handler, which runs them
							// on the thread that created the fragment's handler field.
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							((CdnActivity) getActivity()).closeDialog();
							refresh.setRefreshComplete();
						}
					}, "cdn_band_list");
		} else {
			// Without a network no request is made, so the spinner has to be stopped here.
			refresh.setRefreshComplete();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_SUCCESS:
					// dataMonitor is null when the successful reply carries no data; then nothing
					// on screen changes besides the cleared list.
					if (dataMonitor != null) {
						List<LinkedHashMap<String, String>> reportData = dataMonitor.getReport();
						// A null or empty report hides the chart and shows the no-data text, and
						// the bandwidth list is not read.
						if (reportData==null || 0 == reportData.size()) {
							noDataTv.setVisibility(View.VISIBLE);
							bandChart.setVisibility(View.GONE);
						} else {
							bandChart.setVisibility(View.VISIBLE);
							noDataTv.setVisibility(View.GONE);
							List<BandReportEntity> report = new ArrayList<BandReportEntity>();
							report.add(new BandReportEntity("日期", "峰值带宽", "流量"));
							for (LinkedHashMap<String, String> map : reportData) {
								// The peak value is multiplied out before formatting: a maxtx of
								// 3000 gives 3000/300*8 = 80, which storageTrans formats with 2 as
								// its second argument.
								String max = Utils.storageTrans(Float.parseFloat(map.get("maxtx"))/300*8, 2);
								String sum = Utils.storageTrans(Float.parseFloat(map.get("sumrxtx")), 2);
								report.add(new BandReportEntity(map.get("logtime"), max, sum));
							}
							// The header row plus one row per map, in reply order, e.g. 5 report
							// maps give 6 rows.
							dataReport.add(report);
							dataReport.notifyDataSetChanged();

							List<LinkedHashMap<String, String>> bandData = dataMonitor.getBandwidth();
							// getLineDataBand must run before showChartBand, because it is what
							// sets the bandLineData field drawn next.
							getLineDataBand(bandData.size(), bandData);
							showChartBand(bandChart, bandLineData, Color.WHITE);
						}
						// Returns the scroll view to the top after the content changes, both at
						// once and through a smooth scroll.
						scroller.scrollTo(0, 0);
						scroller.smoothScrollTo(0, 0);
					}
					break;
				case LOAD_FAIL:
					// msg.obj is either the server's message or the fixed network-error text set
					// in onFailure, so it is never null here.
					UtilHelper.MessageShow(msg.obj.toString());
					noDataTv.setVisibility(View.VISIBLE);
					bandChart.setVisibility(View.GONE);
					break;
			}
		}
	};

	// Turns the first count maps into chart entries. x is logtime times 1000 as a float, y is
	// 8*tx/300, and the entry's data is the same time as a long.
	private void getLineDataBand(int count, List<LinkedHashMap<String, String>> dataBand) {
		// data
		ArrayList<Entry> yValues = new ArrayList<>();
		for (int i = 0; i < count; i++) {

			// Example: logtime "1500" and tx "600" give x = 1500000, y = 8*(600/300) = 16, data =
			// 1500000L; a missing or non-numeric field throws here.
			yValues.add(new Entry(Float.parseFloat(dataBand.get(i).get("logtime")) * 1000, 8*(Float.parseFloat(dataBand.get(i).get("tx"))/300),Long.parseLong(dataBand.get(i).get("logtime")) * 1000));
		}

		// create a dataset and give it a type
		LineDataSet lineDataSet = new LineDataSet(yValues, "带宽图");
		lineDataSet.setLineWidth(1.75f);
		lineDataSet.setCircleSize(3f);
		lineDataSet.setColor(getResources().getColor(R.color.title_bg));
		lineDataSet.setCircleColor(getResources().getColor(R.color.title_bg));
		lineDataSet.setHighLightColor(getResources().getColor(R.color.title_bg));
		// Circles and value labels are off, so only the filled line is drawn even though the
		// circle size and colour are set.
		lineDataSet.setDrawCircles(false);
		lineDataSet.setCubicIntensity(0.6f);
		lineDataSet.setDrawFilled(true);
		lineDataSet.setDrawValues(false);
		lineDataSet.setFillColor(getResources().getColor(R.color.title_bg));
		ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
		lineDataSets.add(lineDataSet);
		// create a data object with the datasets
		bandLineData = new LineData(lineDataSet);
	}

	// Applies the fixed look, axes and formatters to the chart, then sets the data and animates
	// it; it runs again after each successful load.
	private void showChartBand(LineChart lineChart, LineData lineData, int color) {
		lineChart.getAxisLeft().setDrawGridLines(false);
		lineChart.getAxisRight().setDrawGridLines(false);
		lineChart.getXAxis().setDrawGridLines(false);
		lineChart.setDrawBorders(false);
		lineChart.setDescription("带宽图");
		lineChart.setDescriptionColor(Color.BLACK);
		lineChart.setNoDataTextDescription("无法获取带宽数据");
		// enable/disable grid background
		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(0x70FFFFFF);
		// enable touch gestures
		lineChart.setTouchEnabled(true);
		// Touch stays on so a tap can highlight a point for the marker view, while dragging and
		// zooming are turned off.
		lineChart.setDragEnabled(false);
		lineChart.setScaleEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		lineChart.setPinchZoom(false);
		// set an alternative background color
		lineChart.setBackgroundColor(color);
		lineChart.setData(lineData);

		Legend mLegend = lineChart.getLegend();
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);

		lineChart.getAxisRight().setEnabled(false);
		lineChart.getAxisLeft().setEnabled(true);
		// The left axis starts at zero and formats its labels with StorageYAxisValueFormatter; the
		// right axis is hidden.
		lineChart.getAxisLeft().setStartAtZero(
				true);
		lineChart.getAxisLeft().setValueFormatter(new StorageYAxisValueFormatter());
		lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Any viewType other than those two, including an empty string, gets formatter mode 0.
		if (viewType.equals("today") || viewType.equals("yesterday")) {
			lineChart.getXAxis().setValueFormatter(new DateXAxisValueFormatter(1));
		} else {
			lineChart.getXAxis().setValueFormatter(new DateXAxisValueFormatter(0));
		}

		CdnMarkerView mv = new CdnMarkerView(getActivity(), R.layout.instance_markview);
		lineChart.setMarkerView(mv);
		// Animates the x axis over 2500 ms each time the data is redrawn.
		lineChart.animateX(2500);
	}

}
