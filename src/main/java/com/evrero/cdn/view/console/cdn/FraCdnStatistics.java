/*
 * Shows CDN statistics in one of three views, chosen from a title menu: traffic (a hit/miss pie
 * chart plus HTTP-code and hit tables), ISP (a pie chart plus a table) and area (a horizontal bar
 * chart plus province and country tables). onActivityCreated finds the views, builds the five
 * table adapters, wires the title tap to the view picker and pull-to-refresh to the current view's
 * loader, then loads traffic. Each doGet method posts the same filter fields as JSON and differs
 * only in the requested "types". Its callback parses the reply with Gson, stores the result in a
 * field and sends a message to handler, which builds the chart and tables on the handler's thread.
 * currentIndex links the picker choice and refresh to the matching loader.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CdnAreaEntity;
import com.evrero.cdn.entity.CdnIspEntity;
import com.evrero.cdn.entity.CdnTrafficEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseFragmentV3;
import com.evrero.cdn.view.console.chart.RateAxisValueFormatter;
import com.evrero.cdn.view.console.entity.TrafficHttpReportEntity;
import com.evrero.cdn.widget.ScrollerContainListView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述： 统计分析
 */

@SuppressLint("InflateParams") public class FraCdnStatistics extends BaseFragmentV3 implements View.OnClickListener {
    /**
     * The LOAD codes are msg.what values that the response callbacks send to handler. Only
     * LOAD_FAIL carries data: the text to show, in msg.obj.
     */
    private final static int  LOAD_FAIL				= -1;
    private final static int  LOAD_TRAFFIC		= 1;
    private final static int  LOAD_ISP				= 2;
    private final static int  LOAD_AREA				= 3;
    /**
     * Shown in place of the charts when the chosen view's graph list is empty or a request fails.
     * The three liner containers below each hold one view's chart and tables.
     */
    private TextView                    noMonitorTv;//无数据提示
    private LinearLayout                trafficLiner;
    private LinearLayout                ispLiner;
    private LinearLayout                areaLiner;
    //滚动View
    public ScrollView                   scroller;
    //列表刷新
    private PullToRefreshView           refresh              = null;
    /**
     * traffic数据
     */
    private PieChart                    trafficChart;
    /**
     * Built by getTrafficData on each successful traffic load and passed to showTrafficChart right
     * after.
     */
    private PieData                     trafficData;
    /**
     * Written by the traffic success callback before it sends LOAD_TRAFFIC, so handler reads the
     * reply that belongs to that message.
     */
    private CdnTrafficEntity            dataTraffic          = null;
    private ScrollerContainListView      reportHttpLv;
    /**
     * Table of HTTP status codes. Row 0 is a header row of column titles and the rest are data
     * rows built in handler.
     */
    V1Adapter<TrafficHttpReportEntity>  dataHttpReport       = null;
    private ScrollerContainListView      reportHitLv;
    /**
     * Hit table: a header row, then one row for Hit and one for Miss.
     */
    V1Adapter<TrafficHttpReportEntity>  dataHitReport        = null;
    /**
     * ISP数据
     */
    private PieChart                    ispChart;
    private PieData                     ispData;
    /**
     * Written by the ISP success callback before LOAD_ISP is sent.
     */
    private CdnIspEntity                dataIsp              = null;
    private ScrollerContainListView      reportLv;
    /**
     * ISP table adapter, filled in handler under LOAD_ISP with a header row followed by one row
     * per ISP.
     */
    V1Adapter<TrafficHttpReportEntity>  dataReport           = null;
    /**
     * 地区统计
     */
    private BarData                     areaData;
    private HorizontalBarChart          areaChart;
    /**
     * Written by the area success callback before LOAD_AREA is sent; its province graph rows drive
     * both the bar chart and the table percentages.
     */
    private CdnAreaEntity               dataArea             = null;
    private ScrollerContainListView      reportCountryLv;
    /**
     * Country and province table adapters. Both are filled under LOAD_AREA, and their percent
     * column is displayed without scaling.
     */
    V1Adapter<TrafficHttpReportEntity>  dataCountryReport    = null;
    private ScrollerContainListView      reportProvinceLv;
    V1Adapter<TrafficHttpReportEntity>  dataProvinceReport    = null;
    /**
     * Set by initView and used for every findViewById in onActivityCreated, so initView must
     * already have run.
     */
    View mView =null;
    /**
     * 当前筛选项,默认流量图
     */
    public int                          currentIndex         = 0;

    /**
     * 初始化筛选项内容
     */
    public String 	users = "", types = "",channels = "",viewType = "today" ,timeStart="",timeEnd="";

    @Override
    protected View initView() {
        // Inflated with a null parent, which the class-level SuppressLint for InflateParams
        // covers. The root element's layout attributes are therefore not applied through a parent
        // here.
        mView =  inflaterBase.inflate(R.layout.fra_cdn_statistic, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // View lookups happen here rather than in initView. Every init*Report call below needs its
        // list view found first, because bindTo receives it.
        super.onActivityCreated(savedInstanceState);
        noMonitorTv = (TextView) mView.findViewById(R.id.tv_no_monitor);
        trafficLiner = (LinearLayout) mView.findViewById(R.id.liner_traffic);
        ispLiner = (LinearLayout) mView.findViewById(R.id.liner_isp);
        areaLiner = (LinearLayout) mView.findViewById(R.id.liner_area);
        refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
        // Only pull-down refresh is used: the footer is hidden and onLoadMore below is empty.
        refresh.setRefreshFooterShow(false);
        refresh.onFooterRefreshComplete();
        scroller = (ScrollView) mView.findViewById(R.id.scroller);
        trafficChart = (PieChart) mView.findViewById(R.id.chart_traffic);
        reportHttpLv = (ScrollerContainListView) mView.findViewById(R.id.report_http_list);
        reportHitLv = (ScrollerContainListView) mView.findViewById(R.id.report_hit_list);
        ispChart = (PieChart) mView.findViewById(R.id.chart_isp);
        // getIspData already stores each slice as a fraction of the total. Percent mode makes the
        // chart label slices by their share of the sum, so the shown share is the same.
        // showIspChart leaves this setting alone, while showTrafficChart turns it off for the
        // traffic pie.
        ispChart.setUsePercentValues(true);
        reportLv = (ScrollerContainListView) mView.findViewById(R.id.report_list);
        reportCountryLv = (ScrollerContainListView) mView.findViewById(R.id.report_country_list);
        reportProvinceLv = (ScrollerContainListView) mView.findViewById(R.id.report_province_list);
        areaChart = (HorizontalBarChart) mView.findViewById(R.id.area_chart);
        // The bars carry no axis labels. getAreaData names each bar through its own data set, so
        // the legend identifies them.
        areaChart.getXAxis().setEnabled(false);
        // The adapters must exist before any load, because each doGet method clears its tables as
        // its first step.
        initHitReport();
        initHttpReport();
        initIspReport();
        initCountryReport();
        initProvinceReport();
        // 监听
        ((CdnActivity)getActivity()).titleStatisticsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the activity's statistics title opens the picker. getActivity() is cast
                // to CdnActivity here and in many places below.
                showTopDialog();
            }
        });
        // Each reload fetches the whole report, so the page size is fixed at 1 and the callback's
        // mPageSize is not read.
        refresh.PageSize=1;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
            @Override
            public void onRefresh(int mPageSize) {
                // Reloads the view currently picked. Index 0 is traffic, 1 is ISP, 2 is area, and
                // any other value does nothing.
                switch (currentIndex) {
                    case 0:
                        doGetTraffic();
                        break;
                    case 1:
                        doGetIsp();
                        break;
                    case 2:
                        doGetArea();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoadMore(int mPageSize) {

            }
        });
        // The first load is traffic, matching the initial currentIndex of 0.
        doGetTraffic();
    }
    
    @Override
    public void onClick(View v) {
        // The switch has no cases, so every id falls to default and the click does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 命中率报表
     */
    private void initHitReport() {
        // All five tables share the item_traffic_http_report_list row layout and the same column
        // ids.
        dataHitReport = new V1Adapter<TrafficHttpReportEntity>(getActivity(), R.layout.item_traffic_http_report_list);
        dataHitReport.bindTo(reportHitLv);
        dataHitReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {

            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
                // Each of the four columns gets a quarter of the window width. This is reapplied
                // on every bind because rows are reused; for example, a 1080 px window gives 270
                // px columns.
                view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Row 0 is the header built in handler. It gets the view_bg background and 16sp
                // text in every column.
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                // Data rows hold a fraction string such as "0.2500", built by handler, which is
                // multiplied by 100 and shown as "25.00%". The header shows its title text
                // unchanged.
                if (position != 0)
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent()) * 100));
                else
                    view.setText(R.id.tv_percent, src.getPercent());
            }
        });
    }

    /**
     * Http报表
     */
    private void initHttpReport() {

        // Same binding as the hit table: quarter-width columns, a styled header at row 0, and
        // fractions shown as percentages.
        dataHttpReport = new V1Adapter<TrafficHttpReportEntity>(getActivity(), R.layout.item_traffic_http_report_list);
        dataHttpReport.bindTo(reportHttpLv);
        dataHttpReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
                // Column widths are again a quarter of the window each, set on every bind.
                view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                // The percent field holds a 4-decimal fraction for data rows; it is scaled by 100
                // for display.
                if (position != 0)
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent()) * 100));
                else
                    view.setText(R.id.tv_percent, src.getPercent());
            }
        });
    }

    /**
     * 初始化流量图数据
     */
    public void doGetTraffic() {
        // Everything below runs only when Utils.isNetworkAvailable returns true. Otherwise only
        // the refresh state is ended.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // Both traffic tables are emptied before the request, so rows from the previous filter
            // are not shown while the new reply is pending.
            dataHitReport.clear();
            dataHttpReport.clear();
            // The body holds the token plus the shared filter fields (users, types, channels,
            // viewType, timeStart, timeEnd). The ISP and area loaders send the same keys; only
            // "types" differs, and here it asks for the cache, code and summary sections.
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("users", users);
                param.put("serviceTypes", types);
                param.put("domain_ids", channels);
                param.put("viewtype", viewType);
                param.put("begintime", timeStart);
                param.put("endtime", timeEnd);
                param.put("types", "cache,code,summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted as application/json through the base class's postWithTag under the tag
            // "cdn_traffic". The callbacks below report back through handler.
            postWithTag((CdnActivity) getActivity(), "https://api.cdn-console.example/API/cdn/domainLogstat", param, "application/json", new HttpResponseHandler(getActivity(), true) {
                @Override
                public void onSuccess(int statusCode, Header[] aheader, String s) {
                    // The TypeToken keeps the generic argument, so Gson builds a ResultEntity
                    // whose data is a CdnTrafficEntity rather than a raw map.
                    super.onSuccess(statusCode, aheader, s);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultEntity<CdnTrafficEntity>>() {
                    }.getType();
                    ResultEntity<CdnTrafficEntity> rs = gson.fromJson(s, type);
                    Message msg = new Message();
                    // A result code of 1 means success. The data is stored in the field before the
                    // message is built; any other code sends LOAD_FAIL with the server's message
                    // text.
                    if (1 == rs.getCode()) {
                        dataTraffic = rs.getData();
                        msg.what = LOAD_TRAFFIC;
                    } else {
                        msg.what = LOAD_FAIL;
                        msg.obj = rs.getMessage();
                    }
                    // handler was created without an explicit Looper, so it is bound to the Looper
                    // of the thread that constructed this fragment. All chart and table work
                    // happens there.
                    handler.sendMessage(msg);

                }

                @Override
                public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
                    // Transport failures send LOAD_FAIL with a fixed user-facing text instead of a
                    // server message.
                    Message msg = new Message();
                    msg.what = LOAD_FAIL;
                    msg.obj = "网络异常，请稍候再试";
                    handler.sendMessage(msg);
                }

                // Closes the activity's loading dialog and ends the pull-to-refresh state.
                @Override
                public void onFinish() {
                    ((CdnActivity) getActivity()).closeDialog();
                    refresh.setRefreshComplete();
                }
            }, "cdn_traffic");
        } else {
            // Offline: no request is made; only the refresh indicator is stopped.
            refresh.setRefreshComplete();
        }
    }

    /**
     * Receives the LOAD messages from all three loaders. It toggles the no-data text and the
     * view's container, then rebuilds that view's chart and tables from the stored entity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TRAFFIC:
                    // The cache graph is a list of [name, value] rows. If it is empty or null, the
                    // no-data text replaces the traffic container and the tables are left as
                    // cleared by doGetTraffic.
                    if (dataTraffic != null) {
                        List<List<String>> dataTrafficPie = dataTraffic.getCacheGraph();
                        if (dataTrafficPie != null && dataTrafficPie.size() != 0) {
                            trafficLiner.setVisibility(View.VISIBLE);
                            noMonitorTv.setVisibility(View.GONE);
                            // Chart data must be built before showTrafficChart, which reads
                            // trafficData.
                            getTrafficData(dataTrafficPie.size(), dataTrafficPie);
                            showTrafficChart(trafficChart, trafficData);
                            //http报表
                            dataHttpReport.clear();
                            // Maps each status code to a map with "reqs" and "tx" strings.
                            // LinkedHashMap keeps the reply's order, so table rows follow it.
                            LinkedHashMap<String, LinkedHashMap<String, String>> dataCode = dataTraffic.getCode();
                            Iterator<String> iter = dataCode.keySet().iterator();
                            List<TrafficHttpReportEntity> httpList = new ArrayList<TrafficHttpReportEntity>();
                            httpList.add(new TrafficHttpReportEntity("HTTP", "流量", "请求数", "百分比"));
                            // 获取HTTP字段总流量
                            long totalHttpRate = 0;
                            while (iter.hasNext()) {
                                String code = iter.next();
                                String req = dataCode.get(code).get("reqs");
                                String rate = dataCode.get(code).get("tx");
                                totalHttpRate += Long.parseLong(rate);
                                httpList.add(new TrafficHttpReportEntity(code, rate, req, ""));
                            }
                            // 计算百分比并转存储单位
                            int count = httpList.size();
                            for (int i = 1; i < count; i++) {
                                TrafficHttpReportEntity item = httpList.get(i);
                                // A zero total yields 0 instead of dividing by zero, so the rows
                                // show 0.00%.
                                item.setPercent(String.format("%.4f", 0 == totalHttpRate ? 0f : Float.parseFloat(item.getRate()) / totalHttpRate));
                                item.setRate(Utils.storageTrans(Float.parseFloat(item.getRate()), 2));
                            }
                            dataHttpReport.add(httpList);
                            dataHttpReport.notifyDataSetChanged();
                            //命中率报表
                            CdnTrafficEntity.Cache dataHit = dataTraffic.getCache();
                            dataHitReport.clear();
                            List<TrafficHttpReportEntity> hitList = new ArrayList<TrafficHttpReportEntity>();
                            hitList.add(new TrafficHttpReportEntity("命中", "流量", "请求数", "百分比"));
                            // The Hit rate column is the hit tx passed through storageTrans with
                            // 2; the request count is shown as its plain string.
                            hitList.add(new TrafficHttpReportEntity("Hit",
                                    Utils.storageTrans(Float.parseFloat(String.valueOf(dataHit.getHit().getTx())), 2),
                                    String.valueOf(dataHit.getHit().getReqs()),
                                    String.format("%.4f", 0 == dataHit.getHit().getTx() + dataHit.getMiss().getTx() ? 0f : Float.parseFloat(String.valueOf(dataHit.getHit().getTx())) / (dataHit.getHit().getTx() + dataHit.getMiss().getTx()))));
                            // The Miss row is built the same way, sharing the same hit-plus-miss
                            // denominator, so the two percents add up to 1 unless both are zero.
                            hitList.add(new TrafficHttpReportEntity("Miss",
                                    Utils.storageTrans(Float.parseFloat(String.valueOf(dataHit.getMiss().getTx())), 2),
                                    String.valueOf(dataHit.getMiss().getReqs()),
                                    String.format("%.4f", 0 == dataHit.getHit().getTx() + dataHit.getMiss().getTx() ? 0f : Float.parseFloat(String.valueOf(dataHit.getMiss().getTx())) / (dataHit.getHit().getTx() + dataHit.getMiss().getTx()))));
                            dataHitReport.add(hitList);
                            dataHitReport.notifyDataSetChanged();
                        } else {
                            noMonitorTv.setVisibility(View.VISIBLE);
                            trafficLiner.setVisibility(View.GONE);
                        }
                    }
                    break;
                case LOAD_ISP:
                    // Mirrors the traffic case: an empty ISP graph shows the no-data text;
                    // otherwise the pie and then the table are rebuilt.
                    if (dataIsp != null) {
                        List<List<String>> dataIspGraph = dataIsp.getIspGraph();
                        if (dataIspGraph != null && dataIspGraph.size() != 0) {
                            ispLiner.setVisibility(View.VISIBLE);
                            noMonitorTv.setVisibility(View.GONE);
                            // The pie slices come from the graph rows, while the table below comes
                            // from the separate getIsp map.
                            getIspData(dataIspGraph.size(), dataIspGraph);
                            showIspChart(ispChart, ispData);
                            dataReport.clear();
                            List<TrafficHttpReportEntity> reportList = new ArrayList<TrafficHttpReportEntity>();
                            reportList.add(new TrafficHttpReportEntity("ISP", "流量", "请求数", "百分比"));
                            LinkedHashMap<String, LinkedHashMap<String, String>> dataIspM = dataIsp.getIsp();
                            Iterator<String> iter = dataIspM.keySet().iterator();
                            // The total tx across ISPs is summed first, as long, so each row can
                            // be given its share.
                            long totalRate = 0;
                            while (iter.hasNext()) {
                                String isp = iter.next();
                                String req = dataIspM.get(isp).get("reqs");
                                String rate = dataIspM.get(isp).get("tx");
                                totalRate += Long.parseLong(rate);
                                reportList.add(new TrafficHttpReportEntity(isp, rate, req, ""));
                            }
                            // 计算百分比并转存储单位
                            int count = reportList.size();
                            // Same order as the HTTP table: the percent is computed from the raw
                            // tx, then the rate is replaced by its storageTrans text.
                            for (int i = 1; i < count; i++) {
                                TrafficHttpReportEntity item = reportList.get(i);
                                item.setPercent(String.format("%.4f", 0 == totalRate ? 0f : Float.parseFloat(item.getRate()) / totalRate));
                                item.setRate(Utils.storageTrans(Float.parseFloat(item.getRate()), 2));
                            }
                            dataReport.add(reportList);
                            dataReport.notifyDataSetChanged();

                        } else {
                            noMonitorTv.setVisibility(View.VISIBLE);
                            ispLiner.setVisibility(View.GONE);
                        }
                    }
                    break;
                case LOAD_AREA:
                    if (dataArea != null) {
                        // Each province graph row is [name, percent]. These rows drive the bars
                        // and also supply the province percentages by position.
                        List<List<String>> dataPercent = dataArea.getProvinceGraphY();
                        if (dataPercent != null && dataPercent.size() != 0) {
                            areaLiner.setVisibility(View.VISIBLE);
                            noMonitorTv.setVisibility(View.GONE);
                            // The bar data is built before showAreaChart, which sets areaData on
                            // the chart and sizes it by the row count.
                            getAreaData(dataPercent.size(), dataPercent);
                            showAreaChart(dataPercent.size());
                            dataProvinceReport.clear();
                            LinkedHashMap<String, LinkedHashMap<String, String>> dataProvince = dataArea.getProvince();
                            Iterator<String> iter = dataProvince.keySet().iterator();
                            List<TrafficHttpReportEntity> provinceList = new ArrayList<TrafficHttpReportEntity>();
                            provinceList.add(new TrafficHttpReportEntity("省份", "流量", "请求数", "百分比"));
                            // index pairs the nth province map entry with the nth graph row. This
                            // needs the graph list to have at least as many rows as the map, in
                            // the same order.
                            int index = 0;
                            while (iter.hasNext()) {
                                String code = iter.next();
                                String req = dataProvince.get(code).get("reqs");
                                String rate = dataProvince.get(code).get("tx");
                                String percent = dataPercent.get(index).get(1);
                                // The rate is converted directly. The percent is kept as the
                                // server string, and the province adapter shows it without
                                // multiplying by 100.
                                provinceList.add(new TrafficHttpReportEntity(code, Utils.storageTrans(Float.parseFloat(rate), 2), req, percent));
                                ++index;
                            }
                            dataProvinceReport.add(provinceList);
                            dataProvinceReport.notifyDataSetChanged();

                            dataCountryReport.clear();
                            LinkedHashMap<String, LinkedHashMap<String, String>> dataCountry = dataArea.getCountry();
                            List<TrafficHttpReportEntity> countryList = new ArrayList<TrafficHttpReportEntity>();
                            // If the country map is null, countryList stays empty and the country
                            // table shows no rows, not even a header.
                            if (dataCountry != null) {
                                countryList.add(new TrafficHttpReportEntity("国家跟地区", "流量", "请求数", "百分比"));
                                Iterator<String> iterC = dataCountry.keySet().iterator();
                                String percentC = "";
                                while (iterC.hasNext()) {
                                    String codeC = iterC.next();
                                    // Each country starts at "0", then the whole province graph is
                                    // searched for a row whose name equals the country key. If
                                    // several rows match, the last one wins.
                                    percentC = "0";
                                    String reqC = dataCountry.get(codeC).get("reqs");
                                    String rateC = dataCountry.get(codeC).get("tx");
                                    for (List<String> percentL : dataPercent) {
                                        if (percentL.get(0).equals(codeC)) {
                                            percentC = percentL.get(1);
                                        }
                                    }
                                    // Country rows keep the reply's key order; only the rate is
                                    // converted by storageTrans.
                                    countryList.add(new TrafficHttpReportEntity(codeC, Utils.storageTrans(Float.parseFloat(rateC), 2), reqC, percentC));
                                    ++index;
                                }
                            }
                            dataCountryReport.add(countryList);
                            dataCountryReport.notifyDataSetChanged();
                        } else {
                            noMonitorTv.setVisibility(View.VISIBLE);
                            areaLiner.setVisibility(View.GONE);
                        }
                    }
                    // After an area load, the scroll view jumps to the top and is then also
                    // smooth-scrolled there.
                    scroller.scrollTo(0, 0);
                    scroller.smoothScrollTo(0, 0);
                    break;
                // Any failure hides all three containers and shows the no-data text, then passes
                // msg.obj's text to UtilHelper.MessageShow. Execution then falls into default,
                // which does nothing.
                case LOAD_FAIL:
                    noMonitorTv.setVisibility(View.VISIBLE);
                    trafficLiner.setVisibility(View.GONE);
                    ispLiner.setVisibility(View.GONE);
                    areaLiner.setVisibility(View.GONE);
                    UtilHelper.MessageShow(msg.obj.toString());
                default:
                    break;
            }
        }
    };

    /**
     * 显示顶部菜单
     */
    private void showTopDialog() {
        // The picker lists console_cdn_statistics_arr, and a tapped position becomes currentIndex,
        // so the array order must match the 0/1/2 cases below.
        final CloudDialog caseDialog = DialogUtil.createDialog(getActivity(), DialogUtil.POP_AREA_SELECT_DIALOG);
        caseDialog.setListviewAdapter(getResources().getStringArray(R.array.console_cdn_statistics_arr));
        caseDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view,
                                    int position, long l) {
                // All three containers are hidden first, then only the picked one is shown before
                // its load starts.
                trafficLiner.setVisibility(View.GONE);
                ispLiner.setVisibility(View.GONE);
                areaLiner.setVisibility(View.GONE);
                currentIndex = position;
                ((CdnActivity)getActivity()).titleStatisticsTv.setText(getResources().getStringArray(R.array.console_cdn_statistics_arr)[position]);
                switch (currentIndex) {
                    case 0:
                        trafficLiner.setVisibility(View.VISIBLE);
                        doGetTraffic();
                        break;
                    case 1:
                        ispLiner.setVisibility(View.VISIBLE);
                        doGetIsp();
                        break;
                    case 2:
                        areaLiner.setVisibility(View.VISIBLE);
                        doGetArea();
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after the load request has been started.
                caseDialog.dismiss();
            }
        });
        // The dialog is anchored at the top, offset by the activity's top view height plus the
        // title bar height, and fills the rest of the window. For example, a 1920 px window with a
        // 150 px top view and 72 px title bar gives y 222 and height 1698.
        caseDialog.setLocationDialog(Gravity.TOP, 0, ((CdnActivity)getActivity()).topView.getHeight() + Utils.getTitleBarHeight(getActivity()), Utils.getWindowsWidth(getActivity()),
                Utils.getWindowsHeight(getActivity()) - ((CdnActivity)getActivity()).topView.getHeight() - Utils.getTitleBarHeight(getActivity()), 1.0f);
        caseDialog.setDialogAnim(R.style.dialogWindowAnim2);
        caseDialog.show();
    }

    /**
     * 填充数据
     */
    private void getTrafficData(int count, List<List<String>> dataTraffic) {
        // Each row is [name, value]. The name "cdn" is labelled Hit and "回源" is labelled Miss; any
        // other name reuses the previous label, which starts empty.
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        String label = "";
        for (int i = 0; i < count; i++) {
            if (dataTraffic.get(i).get(0).equals("cdn")) {
                label = "Hit";
            } else if (dataTraffic.get(i).get(0).equals("回源")) {
                label = "Miss";
            }
            // Slices take the raw parsed value. showTrafficChart turns percent mode off, so these
            // numbers are shown as given.
            yValues.add(new PieEntry(Float.parseFloat(dataTraffic.get(i).get(1)), label));
        }
        PieDataSet pieDataSet = new PieDataSet(yValues, "流量图分布");
        //设置个饼状图之间的距离
        pieDataSet.setSliceSpace(2f);
        // One generated colour per row, from Utils.createColors.
        pieDataSet.setColors(Utils.createColors(getActivity(), count));
        // A 5 dp selection shift converted to pixels as densityDpi / 160; for example, 480 dpi
        // gives 15 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        pieDataSet.setValueTextColor(getResources().getColor(R.color.white));
        trafficData = new PieData(pieDataSet);

    }


    /**
     * 饼状图设置
     */
    private void showTrafficChart(PieChart pieChart, PieData pieData) {
        //半透明圈的大小
        pieChart.setHoleRadius(0f);
        // Solid pie: no hole and no centre text, with slices that can be rotated by hand.
        pieChart.setDescription("流量图分布");
        //饼状图中间可以添加文字
        pieChart.setDrawCenterText(false);
        //false 不显示饼状图中间的洞 也就是设置成实心的饼状图
        pieChart.setDrawHoleEnabled(false);
        // Rotation starts at angle 0; slice names are hidden and shown only in the legend.
        pieChart.setRotationAngle(0);
        //可以手动旋转
        pieChart.setRotationEnabled(true);
        //不显示成百分比
        pieChart.setUsePercentValues(false);
        //false隐藏每个饼状图代表的文字
        pieChart.setDrawSliceText(false);
        pieChart.setNoDataText("暂无流量数据");
        pieChart.setCenterText("流量分布图");
        //转入数据
        pieChart.setData(pieData);
        //设置图例的显示方式
        Legend mLegend = pieChart.getLegend();
        // The legend sits left of the chart, with 7 and 5 unit spacing between entries.
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        // Slices animate in over 1000 ms on both axes.
        pieChart.animateXY(1000, 1000);
    }


    /**
     * ISP报表
     */
    private void initIspReport() {

        // Same row layout and binding as the traffic tables; ISP data rows hold fractions that are
        // scaled by 100 for display.
        dataReport = new V1Adapter<TrafficHttpReportEntity>(getActivity(), R.layout.item_traffic_http_report_list);
        dataReport.bindTo(reportLv);
        dataReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
                view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                if (position != 0)
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent()) * 100));
                else
                    view.setText(R.id.tv_percent, src.getPercent());
            }
        });
    }

    /**
     * 初始化ISP图数据
     */
    public void doGetIsp() {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // The ISP table is emptied before the request, and the activity's loading dialog is
            // shown until onFinish closes it.
            dataReport.clear();
            ((CdnActivity) getActivity()).showDialog("正在加载数据，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("users", users);
                param.put("serviceTypes", types);
                param.put("domain_ids", channels);
                param.put("viewtype", viewType);
                param.put("begintime", timeStart);
                param.put("endtime", timeEnd);
                // Asks for the cache, ISP and summary sections; all other keys match doGetTraffic.
                param.put("types", "cache,isp,summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postWithTag((CdnActivity) getActivity(), "https://api.cdn-console.example/API/cdn/domainLogstat", param, "application/json", new HttpResponseHandler(getActivity(), true) {
                @Override
                public void onSuccess(int statusCode, Header[] aheader, String s) {
                    super.onSuccess(statusCode, aheader, s);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultEntity<CdnIspEntity>>() {
                    }.getType();
                    ResultEntity<CdnIspEntity> rs = gson.fromJson(s, type);
                    Message msg = new Message();
                    if (1 == rs.getCode()) {
                        dataIsp = rs.getData();
                        msg.what = LOAD_ISP;
                    } else {
                        msg.what = LOAD_FAIL;
                        msg.obj = rs.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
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
            }, "cdn_isp");
        } else {
            refresh.setRefreshComplete();
        }
    }

    /**
     * 填充数据
     */
    private void getIspData(int count, List<List<String>> dataIsp) {
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        // The values are summed as long first, so each must be a whole-number string. If the total
        // is 0, no entries are added and the chart gets an empty data set. For example, 300 and
        // 100 give slices 0.75 and 0.25.
        long totalTx = 0;
        for (int i = 0; i < count; i++) {
            totalTx += Long.parseLong(dataIsp.get(i).get(1));
        }
        if (0 != totalTx) {
            for (int i = 0; i < count; i++) {
                yValues.add(new PieEntry(Float.parseFloat(dataIsp.get(i).get(1)) / totalTx, dataIsp.get(i).get(0)));
            }
        }
        PieDataSet pieDataSet = new PieDataSet(yValues, "ISP统计图");
        //设置个饼状图之间的距离
        pieDataSet.setSliceSpace(2f);
        // The colours are sized by the row count even when no entries were added.
        pieDataSet.setColors(Utils.createColors(getActivity(), count));
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        pieDataSet.setValueTextColor(getResources().getColor(R.color.white));
        ispData = new PieData(pieDataSet);
    }


    /**
     * 饼状图设置
     */
    private void showIspChart(PieChart pieChart, PieData pieData) {
        //半透明圈的大小
        pieChart.setHoleRadius(0f);
        // Same styling as the traffic pie, except that percent mode is left as set in
        // onActivityCreated.
        pieChart.setDescription("ISP统计图");
        //饼状图中间可以添加文字
        pieChart.setDrawCenterText(false);
        //false 不显示饼状图中间的洞 也就是设置成实心的饼状图
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationAngle(0);
        //可以手动旋转
        pieChart.setRotationEnabled(true);
        //false隐藏每个饼状图代表的文字
        pieChart.setDrawSliceText(false);
        // This text appears when the chart holds no data.
        pieChart.setNoDataText("暂无ISP数据");
        pieChart.setCenterText("ISP统计图");
        //转入数据
        pieChart.setData(pieData);
        //设置图例的显示方式
        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        pieChart.animateXY(1000, 1000);
    }


    /**
     * 国家跟地区报表
     */
    private void initCountryReport() {

        // The binding matches the other tables, except that the percent is shown as the stored
        // number with a % sign and no scaling; for example, "12.5" becomes "12.50%".
        dataCountryReport = new V1Adapter<TrafficHttpReportEntity>(getActivity(), R.layout.item_traffic_http_report_list);
        dataCountryReport.bindTo(reportCountryLv);
        dataCountryReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
                view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                // The header row shows its title; data rows parse the percent as a float, so it
                // must be numeric.
                if (position != 0)
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())));
                else
                    view.setText(R.id.tv_percent, src.getPercent());
            }
        });
    }

    /**
     * 省份报表
     */
    private void initProvinceReport() {

        // Same as the country table: quarter-width columns, a styled header, and percent shown
        // unscaled.
        dataProvinceReport = new V1Adapter<TrafficHttpReportEntity>(getActivity(), R.layout.item_traffic_http_report_list);
        dataProvinceReport.bindTo(reportProvinceLv);
        dataProvinceReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src, int position) {
                view.get(R.id.tv_code).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(getActivity()) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView) view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView) view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                if (position != 0)
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())));
                else
                    view.setText(R.id.tv_percent, src.getPercent());
            }
        });
    }

    /**
     * 初始化地区图数据
     */
    public void doGetArea() {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // Both area tables are cleared before the request, and the loading dialog is shown
            // until onFinish closes it.
            dataCountryReport.clear();
            dataProvinceReport.clear();
            ((CdnActivity) getActivity()).showDialog("正在加载数据，请稍候");
            JSONObject param = new JSONObject();
            try {
                param.put("token", DalUtil.getToken(getActivity()));
                param.put("users", users);
                param.put("serviceTypes", types);
                param.put("domain_ids", channels);
                param.put("viewtype", viewType);
                param.put("begintime", timeStart);
                param.put("endtime", timeEnd);
                // Asks for the cache, country, province and summary sections.
                param.put("types", "cache,country,province,summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postWithTag((CdnActivity) getActivity(), "https://api.cdn-console.example/API/cdn/domainLogstat", param, "application/json", new HttpResponseHandler(getActivity(), true) {
                @Override
                public void onSuccess(int statusCode, Header[] aheader, String s) {
                    super.onSuccess(statusCode, aheader, s);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultEntity<CdnAreaEntity>>() {
                    }.getType();
                    ResultEntity<CdnAreaEntity> rs = gson.fromJson(s, type);
                    Message msg = new Message();
                    if (1 == rs.getCode()) {
                        dataArea = rs.getData();
                        msg.what = LOAD_AREA;
                    } else {
                        msg.what = LOAD_FAIL;
                        msg.obj = rs.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] aheader, String s, Throwable throwable) {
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
            }, "cdn_area");
        } else {
            refresh.setRefreshComplete();
        }
    }

    /**
     * 填充数据
     */
    private void getAreaData(int count, List<List<String>> dataPercent) {
        // Each graph row becomes its own BarDataSet with one entry, so the legend shows every name
        // with its own colour. Bars sit at x = i * 10 with width 9, leaving a gap of 1; three rows
        // land at 0, 10 and 20.
        float spaceForBar = 10f;
        float barWidth = 9f;
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        List<Integer> colors = Utils.createColors(getActivity(), count);
        // The label array copies each row's name, and index always equals i.
        String[] label = new String[count];
        int index = 0;
        for (int i = 0; i < count; i++) {
            label[index] = dataPercent.get(i).get(0);
            ++index;
        }
        // Data sets are added from the last row to the first, so the data set list, and the legend
        // built from it, runs in reverse of the reply order.
        for (int i = count - 1; i >= 0; i--) {
            List<BarEntry> yVals = new ArrayList<BarEntry>();
            // The bar length is the row's parsed percent string.
            yVals.add(new BarEntry(i * spaceForBar, Float.parseFloat(dataPercent.get(i).get(1))));
            BarDataSet dataSet = new BarDataSet(yVals, label[i]);
            dataSet.setColor(colors.get(i));
            dataSets.add(dataSet);
        }
        areaData = new BarData(dataSets);
        areaData.setBarWidth(barWidth);
    }


    /**
     * 柱状图设置
     */
    private void showAreaChart(int count) {
        // A vertical legend with line markers sits left of the chart and names each bar.
        Legend mLegend = areaChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        // The same RateAxisValueFormatter instance formats both value axes.
        RateAxisValueFormatter cunstom = new RateAxisValueFormatter();
        YAxis leftAxis = areaChart.getAxisLeft();
        YAxis rightAxis = areaChart.getAxisRight();
        leftAxis.setValueFormatter(cunstom);
        rightAxis.setValueFormatter(cunstom);
        // The chart height is 30 dp per bar, rounded to pixels before multiplying; for example,
        // density 3 with 10 rows gives (int)(90.5) * 10 = 900 px.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        areaChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * scale + 0.5f) * count));
        areaChart.setData(areaData);
        areaChart.setDrawBarShadow(false);
        //禁止缩放
        areaChart.setScaleEnabled(false);
        //禁止拖拽
        areaChart.setDragEnabled(false);
        // Values are drawn beside their bars; scaling, dragging and pinch zoom are all off, so the
        // chart stays fixed.
        areaChart.setDrawValueAboveBar(true);
        areaChart.setDescription("省级统计图");
        // The description position uses getWidth and getHeight as they are when this runs.
        areaChart.setDescriptionPosition(areaChart.getWidth(), areaChart.getHeight() / 2);
        // Value labels are limited to charts with fewer than 60 visible entries.
        areaChart.setMaxVisibleValueCount(60);
        areaChart.setPinchZoom(false);
        areaChart.setDrawGridBackground(false);
        // setFitBars pads the x range by half a bar width, so the first and last bars are not
        // clipped.
        areaChart.setFitBars(true);
        // Bars grow in over 2500 ms along the Y axis.
        areaChart.animateY(2500);
    }
}
