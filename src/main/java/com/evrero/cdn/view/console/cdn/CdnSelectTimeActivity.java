/*
 * Lets the user pick a time range for a CDN report and returns it to the caller, from either a
 * fixed list of presets or a two-step custom date dialog. Tapping a preset finishes at once with
 * its code and display name. Tapping "custom" opens a single date picker that first records a
 * start date, then an end date, and only finishes once the end comes after the start. Both paths
 * return result code 13 with the "view_type" extra.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class CdnSelectTimeActivity extends BaseActivity implements
		View.OnClickListener {
	// Adapter for the range list; created in bindList, which _OnInit calls after getCenterView has
	// set timeListGv.
	V1Adapter<CommonAddEntity> data = null;
	private ListView timeListGv;
	@Override
	protected View getTopView() {
		View viewTitle = inflater.inflate(R.layout.view_title_cdn_search_time, null);
		__.get(viewTitle, R.id.title_left_btn).setOnClickListener(this);
		return viewTitle;
	}

	@Override
	protected View getCenterView() {
		View viewCenter = inflater.inflate(R.layout.activity_cdn_search_time, null);
		timeListGv = (ListView) __.get(viewCenter, R.id.time_list);
		return viewCenter;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		bindList();
	}
	
	private void bindList() {
		data = new V1Adapter<CommonAddEntity>(CurrContext,R.layout.item_time_list);
		data.bindTo(timeListGv);
		
		data.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// "custom" is the only code that does not finish right away; it waits for the date
				// dialog to supply explicit start and end dates.
				if (src.getCode().equals("custom")) {
					showDateDialog();
				}else {
					Intent data = new Intent();
					data.putExtra("view_type", src.getCode());
					data.putExtra("time_name", src.getName());
					// Result code 13 is passed on every path, so the caller must accept that code
					// rather than RESULT_OK. The preset's code travels as "view_type" with no
					// time_start or time_end extras.
					setResult(13, data);
					finish();
				}
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src,int position) {
				view.setText(R.id.tv_name, src.getName());
			}
		});
		// Each entry is display name, then the code returned as view_type, then false for the
		// third argument.
		List<CommonAddEntity> timeList = new ArrayList<CommonAddEntity>();
		timeList.add(new CommonAddEntity("当天", "today", false));
		timeList.add(new CommonAddEntity("昨天", "yesterday", false));
		timeList.add(new CommonAddEntity("本周", "week", false));
		timeList.add(new CommonAddEntity("当月", "month", false));
		timeList.add(new CommonAddEntity("上月", "last_month", false));
		timeList.add(new CommonAddEntity("自定义", "custom", false));
		data.add(timeList);
		data.notifyDataSetChanged();
	}

	// Both date strings are built as yyyy-MM-dd, so this pattern is what lets them be parsed back
	// for the order check.
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String timeStart="";
	private String timeEnd="";
	// Tells the shared positive-button callback whether this press fixes the start date or the end
	// date.
	private boolean isStart = true;
	private void showDateDialog(){
		// Reset on every open so a reopened dialog begins at the start date again.
		isStart = true;
		final CloudDialog.PopDatePickerDialog dateDialog = (CloudDialog.PopDatePickerDialog) DialogUtil.createDialog(CurrContext, DialogUtil.POP_DATE_PICKER_DIALOG);
		dateDialog.setTitle("开始时间");
		dateDialog.setPositiveButton("下一步", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if (isStart) {
					// DatePicker months are zero-based, hence +1; values under 10 get a leading
					// zero, so month index 2 becomes "03".
					String month = String.valueOf(dateDialog.getDatePicker().getMonth()+1);
					if (Integer.parseInt(month)<10) {
						month ="0"+month;
					}
					String day = String.valueOf(dateDialog.getDatePicker().getDayOfMonth());
					if (Integer.parseInt(day)<10) {
						day = "0"+day;
					}
					timeStart = dateDialog.getDatePicker().getYear()+"-"+month+"-"+day;
					// Flipping the flag and relabelling the button turns the same dialog into the
					// end-date step.
					isStart = false;
					dateDialog.setTitle("结束时间");
					dateDialog.setPositiveButton("确定");
				}else {
					String month1 = String.valueOf(dateDialog.getDatePicker().getMonth()+1);
					if (Integer.parseInt(month1)<10) {
						month1 ="0"+month1;
					}
					String day1 = String.valueOf(dateDialog.getDatePicker().getDayOfMonth());
					if (Integer.parseInt(day1)<10) {
						day1 = "0"+day1;
					}
					timeEnd = dateDialog.getDatePicker().getYear()+"-"+month1+"-"+day1;
					try {
						// startLong holds the end date's time and endLong the start date's, so the
						// check below rejects any end date on or before the start date.
						long startLong = simpleDateFormat.parse(timeEnd).getTime();
						long endLong = simpleDateFormat.parse(timeStart).getTime();
						if (startLong<=endLong) {
							UtilHelper.MessageShow("开始时间必须小于结束时间");
							// Returning here leaves isStart false, so the next press picks the end
							// date again.
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Only reached with a start and end accepted by the check (or after a parse
					// failure, which is only logged).
					Intent data = new Intent();
					data.putExtra("view_type", "custom");
					data.putExtra("time_start", timeStart);
					data.putExtra("time_end", timeEnd);
					setResult(13, data);
					finish();
					dateDialog.dismiss();
				}
			}
		});
		dateDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// The back button finishes with no result set.
			finish();
			break;

		default:
			break;
		}
	}
}
