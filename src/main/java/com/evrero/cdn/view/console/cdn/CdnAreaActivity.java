/*
 * Shows CDN traffic by region as a horizontal bar chart of per-province share, with one table for
 * countries and regions and one for provinces. _OnInit sets up both table adapters and the
 * pull-to-refresh, then calls doGetArea. doGetArea posts the current filter fields as JSON, and
 * its callback parses the reply into dataMonitor. The callback then posts LOAD_SUCCESS or
 * LOAD_FAIL to handler, which rebuilds the chart and both tables on the UI thread. The title's
 * right button opens CdnSearchActivity, whose result overwrites the filter fields and starts a new
 * load; the left button closes the screen.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.CdnAreaEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.chart.RateAxisValueFormatter;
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

/**
 * 地区统计
 */

@SuppressLint("InflateParams")
public class CdnAreaActivity extends BaseActivity implements View.OnClickListener, OnChartValueSelectedListener {
    /**
     * Message codes that doGetArea's callbacks post to handler; a LOAD_FAIL message carries the
     * text to show in msg.obj.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_FAIL = -1;
    private PullToRefreshView refresh = null;
    private HorizontalBarChart areaChart;
    private ScrollerContainListView reportCountryLv;
    private ScrollerContainListView reportProvinceLv;
    /**
     * Built by getAreaData and read by showAreaChart, so getAreaData must run before each
     * showAreaChart call.
     */
    private BarData dataArea;
    ScrollView scroller;
    /**
     * Last successful reply; it stays null until the first load succeeds, and handler draws
     * nothing while it is null.
     */
    private CdnAreaEntity dataMonitor = null;
    V1Adapter<TrafficHttpReportEntity> dataCountryReport = null;
    V1Adapter<TrafficHttpReportEntity> dataProvinceReport = null;
    /**
     * Filter values sent with every request; they are empty until the search screen returns, then
     * they hold whatever that screen put in its extras.
     */
    private String users = "";
    private String types = "";
    private String channels = "";
    /**
     * Starts as today; timeStart and timeEnd are replaced only when the search screen returns the
     * custom view type, and otherwise their earlier values are still sent.
     */
    private String viewType = "today";
    private String timeStart = "";
    private String timeEnd = "";

    @Override
    protected View getTopView() {
        View topView = inflater.inflate(R.layout.view_title_cdn_area, null);
        __.get(topView, R.id.title_left_btn).setOnClickListener(this);
        __.get(topView, R.id.title_right_btn).setOnClickListener(this);
        return topView;
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_cdn_area, null);
        refresh = (PullToRefreshView) __.get(centerView, R.id.pullToRefreshView1);
        // This screen has no paging: the footer is hidden and marked complete, so only pull-down
        // refresh is offered.
        refresh.setRefreshFooterShow(false);
        refresh.onFooterRefreshComplete();
        reportCountryLv = (ScrollerContainListView) __.get(centerView, R.id.report_country_list);
        reportProvinceLv = (ScrollerContainListView) __.get(centerView, R.id.report_province_list);
        areaChart = (HorizontalBarChart) __.get(centerView, R.id.area_chart);
        // Bar names appear in the legend, so the category axis is hidden.
        areaChart.getXAxis().setEnabled(false);
        areaChart.setOnChartValueSelectedListener(this);
        scroller = (ScrollView) __.get(centerView, R.id.scroller);
        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        // Both adapters must exist before any load, because the refresh callback and handler clear
        // and fill them.
        initCountryReport();
        initProvinceReport();
        refresh.PageSize = 1;
        refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
            @Override
            public void onRefresh(int page) {
                // Clearing first means a failed reload leaves both tables empty; a successful one
                // refills them in handler.
                dataCountryReport.clear();
                dataProvinceReport.clear();
                doGetArea();
            }
            @Override
            public void onLoadMore(int page) {
            }
        });
        // First load when the screen opens.
        doGetArea();
    }

    private void doGetArea(){
        if(Utils.isNetworkAvailable(CurrContext, true)){
            // The dialog is closed in the onFinish callback below, after the success or failure
            // callback has run.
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
                // Asks for the cache, country, province and summary sections in one reply; handler
                // reads only the country, province and province-graph parts.
                param.put("types", "cache,country,province,summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts the JSON body under the tag cdn_area; the parsed data and failure texts reach
            // the views only as messages to handler.
            HttpUtil.postWithTag(CurrContext,"https://api3.example/API/cdn/domainLogstat",param,"application/json",
                    new HttpResponseHandler(CurrContext, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] aheader, String s) {
                            super.onSuccess(statusCode, aheader, s);
                            Gson gson=new Gson();
                            // The TypeToken keeps the generic argument, so Gson builds a
                            // CdnAreaEntity for the data field.
                            Type type=new TypeToken<ResultEntity<CdnAreaEntity>>(){}.getType();
                            ResultEntity rs=gson.fromJson(s, type);
                            Message msg = new Message();
                            // A code of 1 means success; any other code passes the server's
                            // message on as the failure text.
                            if (1 == rs.getCode()){
                                // dataMonitor is written before the message is sent, so handler
                                // sees the new reply when LOAD_SUCCESS arrives.
                                dataMonitor = (CdnAreaEntity) rs.getData();
                                msg.what = LOAD_SUCCESS;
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
                            // Ends the loading dialog and the pull-to-refresh whatever the
                            // outcome.
                            closeDialog();
                            refresh.setRefreshComplete();
                        }
                    }, "cdn_area");
        } else {
            // Show the last loaded data again and end the pull-to-refresh.
            handler.sendEmptyMessage(LOAD_SUCCESS);
            refresh.setRefreshComplete();
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses that
     * thread's looper; messages from the HTTP callbacks are therefore handled there, where
     * touching views is allowed.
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
                    // The offline path also arrives here; when no earlier reply exists, nothing is
                    // drawn.
                    if (dataMonitor != null){
                        // Each row is [name, percent]; this order sets the bar order and also the
                        // percent paired with each province below.
                        List<List<String>> dataPercent = dataMonitor.getProvinceGraphY();
                        getAreaData(dataPercent.size(), dataPercent);
                        showAreaChart(dataPercent.size());
                        // Cleared here as well, so a repeated LOAD_SUCCESS replaces the rows
                        // instead of adding a second copy.
                        dataProvinceReport.clear();
                        LinkedHashMap<String, LinkedHashMap<String, String>> dataProvince = dataMonitor.getProvince();
                        Iterator<String> iter = dataProvince.keySet().iterator();
                        List<TrafficHttpReportEntity> provinceList = new ArrayList<>();
                        // Row 0 is a header; Item_View styles position 0 differently and prints
                        // its percent as plain text.
                        provinceList.add(new TrafficHttpReportEntity("省份", "流量", "请求数", "百分比"));
                        String code, req, rate, percent;
                        int index = 0;
                        // Provinces are paired with dataPercent by position. The province map and
                        // the graph rows must list the same names in the same order, and
                        // dataPercent needs at least as many rows, or get(index) throws.
                        while(iter.hasNext()){
                            code = iter.next();
                            req = dataProvince.get(code).get("reqs");
                            rate = dataProvince.get(code).get("tx");
                            percent = dataPercent.get(index).get(1);
                            provinceList.add(new TrafficHttpReportEntity(code,
                                    Utils.storageTrans(Float.parseFloat(rate), 2),
                                    req, percent));
                            index ++;
                        }
                        dataProvinceReport.add(provinceList);
                        dataProvinceReport.notifyDataSetChanged();


                        dataCountryReport.clear();
                        LinkedHashMap<String, LinkedHashMap<String, String>> dataCountry = dataMonitor.getCountry();
                        List<TrafficHttpReportEntity> countryList = new ArrayList<>();
                        // The country table gets its own header row at position 0.
                        countryList.add(new TrafficHttpReportEntity("国家跟地区", "流量", "请求数", "百分比"));
                        Iterator<String> iterC = dataCountry.keySet().iterator();
                        String percentC = "";
                        // Countries are matched to dataPercent by name, not by position. A country
                        // missing from it gets "0", and if a name appears twice the last match
                        // wins.
                        while(iterC.hasNext()){
                            String codeC = iterC.next();
                            percentC = "0";
                            String reqC = dataCountry.get(codeC).get("reqs");
                            String rateC = dataCountry.get(codeC).get("tx");
                            for(List<String> percentL : dataPercent){
                                if(percentL.get(0).equals(codeC)){
                                    percentC = percentL.get(1);
                                }
                            }
                            countryList.add(new TrafficHttpReportEntity(codeC,
                                    Utils.storageTrans(Float.parseFloat(rateC), 2),
                                    reqC, percentC));
                            index ++;
                        }
                        dataCountryReport.add(countryList);
                        dataCountryReport.notifyDataSetChanged();

                        // Returns the page to the top after both tables have changed height.
                        scroller.scrollTo(0,0);
                        scroller.smoothScrollTo(0,0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initCountryReport(){
        // Both tables share one row layout; every row, including the header at position 0, goes
        // through Item_View below.
        dataCountryReport = new V1Adapter<>(CurrContext, R.layout.item_traffic_http_report_list);
        dataCountryReport.bindTo(reportCountryLv);
        dataCountryReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src,
                                  int position) {
                // Each of the four columns gets a quarter of the window width; for example, a 1080
                // px window gives 270 px per column.
                view.get(R.id.tv_code).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // The header row gets the view_bg background and 16sp text in all four columns.
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView)view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                // Data rows parse the percent as a float and show two decimals with a percent
                // sign, so "12.3456" becomes "12.35%". The header's percent is a label, so it is
                // shown raw and never parsed.
                if(position != 0){
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())));
                }else {
                    view.setText(R.id.tv_percent, src.getPercent());
                }
            }
        });
    }

    private void initProvinceReport(){
        // Same setup as initCountryReport, but bound to the province list.
        dataProvinceReport = new V1Adapter<>(CurrContext, R.layout.item_traffic_http_report_list);
        dataProvinceReport.bindTo(reportProvinceLv);
        dataProvinceReport.bindListener(new V1Adapter.V1AdapterListener<TrafficHttpReportEntity>() {
            @Override
            public void Item_Click(ViewHolder view, TrafficHttpReportEntity src, int position) {
            }

            @Override
            public void Item_View(ViewHolder view, TrafficHttpReportEntity src,
                                  int position) {
                // Same quarter-width columns and header styling as the country table.
                view.get(R.id.tv_code).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_rate).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_req).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                view.get(R.id.tv_percent).setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.getWindowsWidth(CdnAreaActivity.this) / 4,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                if (position == 0) {
                    view.get(R.id.liner_report).setBackgroundColor(getResources().getColor(R.color.view_bg));
                    ((TextView)view.get(R.id.tv_code)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_rate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_req)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ((TextView)view.get(R.id.tv_percent)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                view.setText(R.id.tv_code, src.getCode());
                view.setText(R.id.tv_rate, src.getRate());
                view.setText(R.id.tv_req, src.getReqs());
                // As in the country table, only data rows are parsed and formatted as percentages.
                if(position != 0){
                    view.setText(R.id.tv_percent, String.format("%.2f%%", Float.parseFloat(src.getPercent())));
                }else {
                    view.setText(R.id.tv_percent, src.getPercent());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the screen; the right one opens the filter search.
        switch (v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                Intent searchIntent = new Intent();
                searchIntent.setClass(CurrContext, CdnSearchActivity.class);
                // Request code 1; the result returns through _OnActivityResult, which does not
                // look at the request code.
                startActivityForResult(searchIntent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void _OnActivityResult(int requestCode,
                                     int resultCode, Intent data) {
        super._OnActivityResult(requestCode, resultCode, data);
        // the search screen returns -1 when cancelled
        if(-1 == resultCode || null == data){
            return ;
        }
        // The extras replace the filter fields outright. A missing extra gives null, and
        // org.json's put drops the key when the value is null.
        users = data.getStringExtra("users");
        types = data.getStringExtra("types");
        channels = data.getStringExtra("channels");
        viewType = data.getStringExtra("view_type");
        // Only the custom view type carries a start and end time.
        if("custom".equals(viewType)){
            timeStart = data.getStringExtra("time_start");
            timeEnd = data.getStringExtra("time_end");
        }
        // Both tables are cleared before reloading, so rows from the old and new filters never
        // mix.
        dataCountryReport.clear();
        dataProvinceReport.clear();
        doGetArea();
    }

    /**
     * The listener is registered on the chart, but tapping a bar does nothing.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Builds one data set per row, so each bar gets its own colour and legend entry. Bar i sits at
     * x = i * 10 with width 9, leaving a gap of 1; e.g. 3 rows give bars at 0, 10 and 20. Bar i
     * is labelled with the name of row i.
     */
    private void getAreaData(int count, List<List<String>> dataPercent) {
        float barWidth = 9f;
        // space between the bars
        float spaceForBar = 10f;

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        // One colour per row from Utils.createColors, indexed by the same i as the bar that uses
        // it.
        List<Integer> colors = Utils.createColors(CurrContext, count);

        String[] label = new String[count];
        int index = 0;

        // j only counts the passes; the assignment uses index, which runs from 0 to count-1.
        for(int j =count-1;j>=0;j--) {
            label[index]=dataPercent.get(index).get(0);
            index++;
        }
        for (int i = 0; i < count; i++) {

            List<BarEntry> yVals = new ArrayList<BarEntry>();
            // The bar's value is the row's percent parsed as a float; a non-numeric string throws
            // NumberFormatException.
            yVals.add(new BarEntry(i * spaceForBar, Float.parseFloat(dataPercent.get(i).get(1))));
            BarDataSet dataSet = new BarDataSet(yVals, label[i]);
            dataSet.setColor(colors.get(i));
            dataSets.add(dataSet);
        }

        // Kept in the dataArea field so that showAreaChart can attach it.
        dataArea = new BarData(dataSets);

        dataArea.setBarWidth(barWidth);
    }

    /**
     * c is the number of bars and sets the chart height; the legend lists one entry per bar to the
     * left of the chart.
     */
    private void showAreaChart(int c){
        Legend mLegend = areaChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        // Both value axes show their labels through RateAxisValueFormatter.
        RateAxisValueFormatter cunstom = new RateAxisValueFormatter();
        YAxis leftAxis = areaChart.getAxisLeft();
        YAxis rightAxis = areaChart.getAxisRight();
        leftAxis.setValueFormatter(cunstom);
        rightAxis.setValueFormatter(cunstom);

        // The height grows with the bar count, at 63 px per bar plus 80; for example, 5 provinces
        // give 395 px.
        areaChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 63*c+80));

        areaChart.setData(dataArea);

        areaChart.setDrawBarShadow(false);
        // Zoom, drag and pinch zoom are all turned off, so the chart stays fixed at the size set
        // above.
        areaChart.setScaleEnabled(false);
        areaChart.setDragEnabled(false);

        areaChart.setDrawValueAboveBar(true);

        areaChart.setDescription("省级统计图");
        areaChart.setDescriptionPosition(areaChart.getWidth(),areaChart.getHeight()/2);

        areaChart.setMaxVisibleValueCount(60);
        areaChart.setPinchZoom(false);
        areaChart.setDrawGridBackground(false);
        areaChart.setFitBars(true);

        // Bars grow along the value axis over 2500 ms each time data is shown.
        areaChart.animateY(2500);
    }
}
