/*
 * Shows four line charts (CPU, memory, network bandwidth and disk IO) for the instance held by the
 * hosting InstanceInfoActivity. onActivityCreated styles each chart through renderLineChart, wires
 * pull-to-refresh and issues the first request in doGetMonitorData. A successful response is
 * stored in dataMonitor and signalled to `handler` as a Message; handleMessage then builds each
 * chart's LineData and shows it. currentIndex is shared state: showBottom sets it, and it picks
 * both the request's time range and the x-axis label mode. xBase must be set by getLineDataCpu
 * before the other getLineData methods run, because they subtract it from their timestamps.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.evrero.cdn.entity.InstanceMonitorEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.view.console.chart.DateXAxisValueFormatter;
import com.evrero.cdn.view.console.chart.InstanceMarkerView;
import com.evrero.cdn.view.console.chart.RateAxisValueFormatter;
import com.evrero.cdn.view.console.chart.StorageYAxisValueFormatter;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class FraInstanceMonitor extends BaseFragmentV3 {

	// 返回信息
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = -1;

	// Inflated in initView; onActivityCreated looks up every child view through it, so initView
	// must have run first.
	View mView = null;
	private LineChart cpuChart, memChart, tapeChart, diskChart;
	private TextView noDataTv;
	// Rebuilt by the matching getLineData method on each successful load and handed to setData
	// right after.
	private LineData /* cpuChart */cpuLineData = null, /* memChart */memLineData = null,
			/* tapeChart */
			tapeLineData = null, /* diskChart */diskLineData = null;

	// Starts as an empty entity and is replaced by the response data in onSuccess before
	// LOAD_SUCCESS is sent, so handleMessage reads the newest result.
	private InstanceMonitorEntity dataMonitor = null;
	/**
	 * X values are milliseconds after the first CPU sample: a float cannot hold epoch
	 * milliseconds to the minute. The axis labels and markers add it back.
	 */
	private long xBase = 0;
	// Only feeds the date strings built in getLineDataCpu.
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	PullToRefreshView refresh = null;
	// Index in the filter list: 0 to 4 map to hour, day, week, month and year in doGetMonitorData;
	// 0 and 1 also select label mode 1 of DateXAxisValueFormatter.
	private int currentIndex = 0;

	@Override
	protected View initView() {
		// Inflated with no parent; the base fragment receives this view as the fragment's content.
		mView = inflaterBase.inflate(R.layout.fra_instance_monitor, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// Only pull-down refresh is used, so the footer is hidden and left in its finished state.
		refresh.setRefreshFooterShow(false);
		refresh.onFooterRefreshComplete();
		cpuChart = (LineChart) mView.findViewById(R.id.chart_cpu);
		cpuChart.setDescription("CPU使用率(%)");
		cpuChart.setNoDataTextDescription("无法获取CPU使用率数据");
		// Type 1 gives the CPU chart a rate axis; types 2 to 4 use the storage formatter, and the
		// same type goes to each chart's marker view.
		renderLineChart(cpuChart, 1);
		memChart = (LineChart) mView.findViewById(R.id.chart_mem);
		memChart.setDescription("系统内存(字节)");
		memChart.setNoDataTextDescription("无法获取系统内存数据");
		renderLineChart(memChart, 2);
		tapeChart = (LineChart) mView.findViewById(R.id.chart_tape);
		tapeChart.setDescription("网络带宽(位)");
		tapeChart.setNoDataTextDescription("无法获取系统带宽数据");
		renderLineChart(tapeChart, 3);
		diskChart = (LineChart) mView.findViewById(R.id.chart_disk);
		diskChart.setDescription("磁盘IO(字节)");
		diskChart.setNoDataTextDescription("无法获取系统磁盘数据");
		renderLineChart(diskChart, 4);
		noDataTv = (TextView) mView.findViewById(R.id.tv_no_data);
		// An empty entity until the first response, so the field is never null before a load.
		dataMonitor = new InstanceMonitorEntity();
		// Registers the refresh listener and fires the first request.
		bindList();
		((InstanceInfoActivity) getActivity()).titleMonitorBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 底部显示筛选列表
			 */
			@Override
			public void onClick(View v) {
				showBottom();
			}

		});
	}

	private void bindList() {
		refresh.PageSize = 15;
		// A pull-down reruns the request for the current range; pageIndex is ignored.
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			// 刷新监听
			@Override
			public void onRefresh(int pageIndex) {
				doGetMonitorData();
			}

			// 加载监听
			@Override
			public void onLoadMore(int pageIndex) {

			}
		});
		// Initial load when the fragment's views are ready.
		doGetMonitorData();
	}

	private void doGetMonitorData() {
		// No request means no onFinish callback, so the loading dialog and refresh spinner are
		// closed here instead.
		if (!Utils.isNetworkAvailable(getActivity(), true)) {
			((InstanceInfoActivity) getActivity()).closeDialog();
			refresh.setRefreshComplete();
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(getActivity()));
			param.put("id", ((InstanceInfoActivity) getActivity()).instance.getId());
			// The list position becomes the API's range name; any other index sends no type field.
			switch (currentIndex) {
			case 0:
				param.put("type", "hour");
				break;
			case 1:
				param.put("type", "day");
				break;
			case 2:
				param.put("type", "week");
				break;
			case 3:
				param.put("type", "month");
				break;
			case 4:
				param.put("type", "year");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// put only fails on invalid values; the request is still sent with whatever was added.
			e.printStackTrace();
		}
		// Callbacks only store data and post a Message; view updates happen in handleMessage.
		HttpResponseHandler httpClickHandler = new HttpResponseHandler(getActivity(), true) {
			// 刷新UI
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				Gson gson = new Gson();
				Type type = new TypeToken<ResultEntity<InstanceMonitorEntity>>() {
				}.getType();
				ResultEntity<InstanceMonitorEntity> rs = gson.fromJson(responseBody,
						type);
				Message msg = new Message();
				// A code of 1 marks success; otherwise the server's message is shown to the user.
				if (1 == rs.getCode()) {
					dataMonitor = rs.getData();
					msg.what = LOAD_SUCCESS;
				} else {
					msg.what = LOAD_FAIL;
					msg.obj = rs.getMessage();
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				// Transport failures use a fixed text, and the same LOAD_FAIL path hides the
				// charts.
				Message msg = new Message();
				msg.what = LOAD_FAIL;
				msg.obj = "网络异常，请稍候再试";
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				((InstanceInfoActivity) FraInstanceMonitor.this.getActivity()).closeDialog();
				// Closes the dialog that showBottom opens and ends the pull-to-refresh state.
				refresh.setRefreshComplete();
			}
		};
		// The "monitor_list" tag lets showBottom cancel this request when a new range is chosen.
		postWithTag((InstanceInfoActivity) getActivity(), "https://api3.example/API/instance/monitor", param,
				"application/json", httpClickHandler, "monitor_list");
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				// Shows the failure text, then replaces all four charts with the no-data view.
				UtilHelper.MessageShow(msg.obj.toString());
				// 给出提示
				noDataTv.setVisibility(View.VISIBLE);
				cpuChart.setVisibility(View.GONE);
				memChart.setVisibility(View.GONE);
				tapeChart.setVisibility(View.GONE);
				diskChart.setVisibility(View.GONE);
				break;
			case LOAD_SUCCESS:
				if (dataMonitor != null) {
					List<List<String>> dataCpu = dataMonitor.getCpu();
					// Only the CPU series decides visibility; the other series are read without a
					// null or empty check, so they must be present whenever CPU data is.
					if (dataCpu != null && dataCpu.size() != 0) {
						cpuChart.setVisibility(View.VISIBLE);
						memChart.setVisibility(View.VISIBLE);
						tapeChart.setVisibility(View.VISIBLE);
						diskChart.setVisibility(View.VISIBLE);
						noDataTv.setVisibility(View.GONE);
						/* cpuChart */
						getLineDataCpu(dataCpu.size(), dataCpu);
						showChartCpu(cpuChart, cpuLineData, -1);
						/* memChart */
						List<List<String>> dataMem = dataMonitor.getMem();
						List<List<String>> dataMaxMem = dataMonitor.getMaxmem();
						// Length comes from mem; maxMem must have at least as many rows or get(i)
						// throws.
						getLineDataMem(dataMem.size(), dataMem, dataMaxMem);
						showChartMem(memChart, memLineData);
						/* tapeChart */
						List<List<String>> dataTapeIn = dataMonitor.getNetin();
						List<List<String>> dataTapeOut = dataMonitor.getNetout();
						getLineDataTape(dataTapeIn.size(), dataTapeIn, dataTapeOut);
						showChartTape(tapeChart, tapeLineData);
						/* diskChart */
						List<List<String>> dataDiskRead = dataMonitor.getDiskread();
						List<List<String>> dataDiskWrite = dataMonitor.getDiskwrite();
						getLineDataDisk(dataDiskRead.size(), dataDiskRead, dataDiskWrite);
						showChartDisk(diskChart, diskLineData);
						// Label formatters and markers get the same base so they can add it back
						// to each x value and show absolute time.
						for (LineChart chart : new LineChart[] { cpuChart, memChart, tapeChart, diskChart }) {
							((DateXAxisValueFormatter) chart.getXAxis().getValueFormatter()).setBase(xBase);
							((InstanceMarkerView) chart.getMarkerView()).setBase(xBase);
						}
					} else {
						// An empty or missing CPU series hides all charts and shows the no-data
						// text.
						noDataTv.setVisibility(View.VISIBLE);
						cpuChart.setVisibility(View.GONE);
						memChart.setVisibility(View.GONE);
						tapeChart.setVisibility(View.GONE);
						diskChart.setVisibility(View.GONE);
					}
				}
				break;
			}
		}

	};

	/**
	 * 磁盘
	 */
	private void getLineDataDisk(int length, List<List<String>> read, List<List<String>> write) {
		// Each row is [timestamp, value]; both sets carry {write, read} on every point so the
		// marker can show both rates.
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			// Example: with xBase 1,700,000,000,000 a row stamped 1,700,003,600,000 gets x =
			// 3,600,000, which a float holds exactly since it is below 2^24.
			vals1.add(new Entry(Long.parseLong(write.get(i).get(0)) - xBase, Float.parseFloat(write.get(i).get(1)),
					new String[] { write.get(i).get(1), read.get(i).get(1) }));
		}
		LineDataSet d1 = new LineDataSet(vals1, "磁盘写速率");
		d1.setColor(getResources().getColor(R.color.bg_black));
		d1.setHighLightColor(getResources().getColor(R.color.title_bg));
		d1.setLineWidth(1.75f);
		d1.setDrawValues(false);
		d1.setDrawCircles(false);
		dataSets.add(d1);

		ArrayList<Entry> vals2 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			vals2.add(new Entry(Long.parseLong(read.get(i).get(0)) - xBase, Float.parseFloat(read.get(i).get(1)),
					new String[] { write.get(i).get(1), read.get(i).get(1) }));
		}
		LineDataSet d2 = new LineDataSet(vals2, "磁盘读速率");
		d2.setLineWidth(1.75f);
		d2.setColor(getResources().getColor(R.color.title_bg));
		d2.setCircleColor(getResources().getColor(R.color.title_bg));
		d2.setHighLightColor(getResources().getColor(R.color.title_bg));
		d2.setDrawCircles(false);
		d2.setDrawValues(false);
		dataSets.add(d2);

		// Replaces the previous result; showChartDisk applies it to the chart.
		this.diskLineData = new LineData(dataSets);
	}

	// setData, then notifyDataSetChanged to recompute ranges, then a 2.5-second left-to-right
	// animation.
	private void showChartDisk(LineChart chart, LineData lineData) {
		chart.setData(lineData);
		chart.notifyDataSetChanged();
		chart.animateX(2500);
	}

	/**
	 * 带宽
	 */
	private void getLineDataTape(int length, List<List<String>> in, List<List<String>> out) {
		// Inflow is the first set and outflow the second, which also fixes their legend order.
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			// Both bandwidth lines attach {out, in} to their points so the marker can show the two
			// rates together.
			vals1.add(new Entry(Long.parseLong(in.get(i).get(0)) - xBase, Float.parseFloat(in.get(i).get(1)),
					new String[] { out.get(i).get(1), in.get(i).get(1) }));
		}
		LineDataSet d1 = new LineDataSet(vals1, "流入带宽");
		d1.setColor(getResources().getColor(R.color.bg_black));
		d1.setHighLightColor(getResources().getColor(R.color.title_bg));
		d1.setLineWidth(1.75f);
		d1.setDrawValues(false);
		d1.setDrawCircles(false);
		dataSets.add(d1);
		/**
		 * 流出带宽
		 */
		ArrayList<Entry> vals2 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			vals2.add(new Entry(Long.parseLong(out.get(i).get(0)) - xBase, Float.parseFloat(out.get(i).get(1)),
					new String[] { out.get(i).get(1), in.get(i).get(1) }));
		}
		LineDataSet d2 = new LineDataSet(vals2, "流出带宽");
		d2.setLineWidth(1.75f);
		d2.setColor(getResources().getColor(R.color.title_bg));
		d2.setCircleColor(getResources().getColor(R.color.title_bg));
		d2.setHighLightColor(getResources().getColor(R.color.title_bg));
		d2.setDrawCircles(false);
		d2.setDrawValues(false);
		dataSets.add(d2);

		// Stored for showChartTape to apply.
		this.tapeLineData = new LineData(dataSets);
	}

	private void showChartTape(LineChart chart, LineData lineData) {
		chart.setData(lineData);
		chart.notifyDataSetChanged();
		chart.animateX(2500);
	}

	/**
	 * 内存
	 */
	private void getLineDataMem(int length, List<List<String>> mem, List<List<String>> maxMem) {
		// Total memory is built first, so it is the first set and legend entry; each point carries
		// {total, used} for the marker.
		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			vals1.add(new Entry(Long.parseLong(maxMem.get(i).get(0)) - xBase, Float.parseFloat(maxMem.get(i).get(1)),
					new String[] { maxMem.get(i).get(1), mem.get(i).get(1) }));
		}
		LineDataSet d1 = new LineDataSet(vals1, "总内存");
		d1.setLineWidth(1.75f);
		d1.setColor(getResources().getColor(R.color.title_bg));
		d1.setCircleColor(getResources().getColor(R.color.title_bg));
		d1.setHighLightColor(getResources().getColor(R.color.title_bg));
		d1.setDrawCircles(false);
		d1.setDrawValues(false);

		// The list is created after d1 is configured, but d1 is still added before d2.
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(d1);
		/**
		 * 使用内存
		 */
		ArrayList<Entry> vals2 = new ArrayList<Entry>();
		for (int i = 0; i < length; i++) {
			vals2.add(new Entry(Long.parseLong(mem.get(i).get(0)) - xBase, Float.parseFloat(mem.get(i).get(1)),
					new String[] { maxMem.get(i).get(1), mem.get(i).get(1) }));
		}
		LineDataSet d2 = new LineDataSet(vals2, "已使用");
		d2.setColor(getResources().getColor(R.color.bg_black));
		d2.setHighLightColor(getResources().getColor(R.color.title_bg));
		d2.setLineWidth(1.75f);
		d2.setDrawValues(false);
		d2.setDrawCircles(false);
		dataSets.add(d2);

		// Stored for showChartMem to apply.
		this.memLineData = new LineData(dataSets);
	}

	private void showChartMem(LineChart chart, LineData lineData) {
		chart.setData(lineData);
		chart.notifyDataSetChanged();
		chart.animateX(2500);
	}

	/**
	 * CPU数据设置
	 */
	private void getLineDataCpu(int count, List<List<String>> dataCpu) {

		ArrayList<String> xVals = new ArrayList<String>();
		// The first CPU row's timestamp becomes the zero point for every chart's x values.
		xBase = Long.valueOf(dataCpu.get(0).get(0));

		for (List<String> data : dataCpu) {
			// Row index 0 must be an integer string here, since Long.valueOf rejects a decimal.
			// The same text is parsed again for the x value below.
			xVals.add(dateTimeFormat.format(new Date(Long.valueOf(data.get(0)))));
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		// count is dataCpu.size(), so every CPU row gets one entry.
		for (int i = 0; i < count; i++) {
			// Unlike the two-line charts, CPU points carry no extra payload for the marker.
			yVals.add(new Entry(Long.parseLong(dataCpu.get(i).get(0)) - xBase, Float.parseFloat(dataCpu.get(i).get(1))));
		}

		LineDataSet lineDataSet = new LineDataSet(yVals, "CPU使用率(%)");

		lineDataSet.setLineWidth(1.75f);
		lineDataSet.setCircleSize(3f);
		lineDataSet.setColor(getResources().getColor(R.color.title_bg));
		lineDataSet.setCircleColor(getResources().getColor(R.color.title_bg));
		lineDataSet.setHighLightColor(getResources().getColor(R.color.title_bg));
		lineDataSet.setDrawCircles(false);
		lineDataSet.setCubicIntensity(0.6f);
		// Fills the area under the single CPU line with the line color.
		lineDataSet.setDrawFilled(true);
		lineDataSet.setDrawValues(false);
		lineDataSet.setFillColor(getResources().getColor(R.color.title_bg));

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(lineDataSet);

		// Stored for showChartCpu to apply.
		this.cpuLineData = new LineData(dataSets);
	}

	private void showChartCpu(LineChart chart, LineData lineData, int color) {
		chart.setData(lineData);
		chart.notifyDataSetChanged();
		chart.animateX(2500);
	}

	/**
	 * 统计图渲染
	 */
	private void renderLineChart(LineChart chart, int type) {
		// Charts accept touch so the marker can appear on tap, while drag, scale and pinch zoom
		// stay off.
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
		chart.setDrawBorders(false);
		chart.setDescriptionColor(Color.BLACK);
		chart.setDrawGridBackground(false);
		chart.setGridBackgroundColor(0x70ffffff);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		chart.setBackgroundColor(Color.WHITE);
		Legend mLegend = chart.getLegend();
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.BLACK);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Runs once, at onActivityCreated; later range changes replace the formatter in
		// showBottom.
		if (currentIndex == 0 || currentIndex == 1) {
			chart.getXAxis().setValueFormatter(new DateXAxisValueFormatter(1));
		}
		else {
			chart.getXAxis().setValueFormatter(new DateXAxisValueFormatter(0));
		}
		if (1 == type) {
			chart.getAxisLeft().setValueFormatter(new RateAxisValueFormatter());
		}
		else {
			chart.getAxisLeft().setValueFormatter(new StorageYAxisValueFormatter());
		}
		chart.getAxisRight().setEnabled(false);
		chart.getAxisLeft().setEnabled(true);

		// The marker reads each point's payload; its type selects how values are shown for this
		// chart.
		InstanceMarkerView mv = new InstanceMarkerView(this.getActivity(), R.layout.instance_markview);
		mv.setType(type);
		chart.setMarkerView(mv);

	}

	/**
	 * 底部显示筛选列表
	 */
	private void showBottom() {
		// The list entries come from the same array used for the title, and their order must match
		// the range mapping in doGetMonitorData.
		final CloudDialog.BottomAlertSelectDialog dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
		dialog.setTitle("筛选");
		dialog.setListviewAdapter(getResources().getStringArray(R.array.console_instance_monitor_cat_arr));
		// Full window width and 4/7 of the height: for a 1920-pixel-high window, 1920 * 4 / 7 =
		// 1097 pixels.
		dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(getActivity()),
				Utils.getWindowsHeight(getActivity()) * 4 / 7, 1f);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the request so doGetMonitorData sends the newly chosen range.
				currentIndex = position;
				// Fresh formatters have no base yet; the loop in handleMessage sets it after the
				// next successful load.
				for (LineChart chart : new LineChart[] { cpuChart, memChart, tapeChart, diskChart })
					chart.getXAxis().setValueFormatter(new DateXAxisValueFormatter(position <= 1 ? 1 : 0));
				((InstanceInfoActivity) getActivity()).titleMonitorBtn.setText(getResources().getStringArray(
						R.array.console_instance_monitor_cat_arr)[position]);
				// Cancels the in-flight request with the tag set in doGetMonitorData before the
				// new range is requested.
				HttpUtil.getClient().cancelRequestsByTAG("monitor_list", false);
				((InstanceInfoActivity) getActivity()).showDialog("正在加载，请稍候");
				doGetMonitorData();
				dialog.dismiss();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
