/*
 * Builds the screen that creates a timed schedule or edits an existing one, then posts it as JSON
 * to the server. _OnInit reads an optional "schedule" extra; when it is absent the screen is in
 * create mode and starts at the current time, otherwise every field and grid is pre-filled from
 * that schedule. Five adapter-backed grids hold CommonAddEntity items whose checked flags are the
 * only record of the user's choices. The type and cycle grids act as single choice and show or
 * hide the day rows, while the week, month and notice grids toggle freely. The right title button
 * calls doScheduleAdd, whose HTTP callbacks post results to handler, which either finishes the
 * screen or sets isNeedRefresh for the exit result.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ScheduleEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 定时器添加_编辑_界面 */

@SuppressLint("InflateParams")
public class ScheduleAddOrEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that the HTTP callbacks post to handler. ADD_FAIL also covers failed updates,
	 * because doScheduleAdd sends it for any non-1 result code or network failure.
	 */
	private static final int ADD_FAIL = -2;
	private static final int ADD_SUCCESS = 2;
	private static final int UPDATE_SUCCESS = 3;

	private TextView titleContent;

	private RelativeLayout nameRel;
	private TextView nameTv;
	private ScrollerContainGridView typeGv;
	private LinearLayout cycleLiner;
	private ScrollerContainGridView cycleGv;
	private LinearLayout weekLiner;
	private ScrollerContainGridView weekGv;
	private LinearLayout monthLiner;
	private ScrollerContainGridView monthGv;
	private RelativeLayout timeRel;
	private TextView timeTv;
	private ScrollerContainGridView noticeGv;
	private RelativeLayout taskRel;

	/**
	 * Schedule being edited, read from the "schedule" extra. Null means create mode, and the
	 * title, task row, initial checks and the request id all branch on it.
	 */
	private ScheduleEntity schedule = null;

	/**
	 * The adapters' item lists carry the checked flags that doScheduleAdd reads when it builds
	 * execute_day and notice_type.
	 */
	V1Adapter<CommonAddEntity> dataType = null;
	V1Adapter<CommonAddEntity> dataCycle = null;
	V1Adapter<CommonAddEntity> dataWeek = null;
	V1Adapter<CommonAddEntity> dataMonth = null;
	V1Adapter<CommonAddEntity> dataNotice = null;

	/**
	 * Type code: "1" repeats by cycle and "0" runs once. doScheduleAdd runs Integer.parseInt on
	 * it, so it must stay numeric.
	 */
	private String scheduleType = "1";
	/**
	 * Cycle code, "day", "week" or "month". It decides which day grid is shown and what goes into
	 * execute_day.
	 */
	private String scheduleCycle = "day";
	/**
	 * Execution time, set from the clock, from the schedule or by the time picker, and sent as
	 * execute_hour and execute_minute.
	 */
	private int hour = 0;
	private int minute = 0;

	/**
	 * Set after a successful update, so that leaving the screen returns result 1 with
	 * "oper_success" instead of RESULT_OK.
	 */
	private boolean isNeedRefresh = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A successful add closes the screen at once with result 1 and "add_success". An
			// update keeps the screen open and only marks isNeedRefresh.
			case ADD_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent data = new Intent();
				data.putExtra("add_success", true);
				setResult(1, data);
				finish();
				break;
			case UPDATE_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				isNeedRefresh = true;
				break;
			case ADD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected View getTopView() {
		// Both title buttons go to onClick. titleContent is kept because _OnInit sets the heading,
		// so this view must exist before _OnInit runs.
		View topView = inflater.inflate(R.layout.view_title_schedule_add_edit, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		titleContent = (TextView) __.get(topView, R.id.title_content);
		return topView;
	}

	@Override
	protected View getCenterView() {
		// Only the name, time and task rows get click listeners here. Grid taps are handled by the
		// adapter listeners set up in the init methods.
		View centerView = inflater.inflate(R.layout.activity_schedule_add_edit, null);
		nameRel = (RelativeLayout) __.get(centerView, R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) __.get(centerView, R.id.tv_name);
		typeGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_type);
		cycleLiner = (LinearLayout) __.get(centerView, R.id.liner_cycle);
		cycleGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_cycle);
		weekLiner = (LinearLayout) __.get(centerView, R.id.liner_week);
		weekGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_week);
		monthLiner = (LinearLayout) __.get(centerView, R.id.liner_month);
		monthGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_month);
		timeRel = (RelativeLayout) __.get(centerView, R.id.rel_time);
		timeRel.setOnClickListener(this);
		timeTv = (TextView) __.get(centerView, R.id.tv_time);
		noticeGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_notice);
		taskRel = (RelativeLayout) __.get(centerView, R.id.rel_task);
		taskRel.setOnClickListener(this);
		return centerView;

	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		schedule = (ScheduleEntity) getIntent().getSerializableExtra("schedule");

		// In create mode the time defaults to now and is shown without padding, so 9:05 appears as
		// "9 : 5".
		if (schedule == null) {
			titleContent.setText("新建定时器");
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			minute = Calendar.getInstance().get(Calendar.MINUTE);
			timeTv.setText(new StringBuilder().append(hour).append(" : ").append(minute));
		} else {
			titleContent.setText("编辑定时器");
			taskRel.setVisibility(View.VISIBLE);
			nameTv.setText(schedule.getName());
			// The stored hour and minute are strings. A non-numeric value makes Integer.parseInt
			// throw NumberFormatException.
			hour = Integer.parseInt(schedule.getExecute_hour());
			minute = Integer.parseInt(schedule.getExecute_minute());
			timeTv.setText(new StringBuilder().append(hour).append(" : ").append(minute));
			scheduleType = String.valueOf(schedule.getType());
			// A null cycle falls back to "day", which keeps the equals calls here and in the click
			// handlers from running on null.
			scheduleCycle = schedule.getCycle() != null ? schedule.getCycle() : "day";
			// All three rows are hidden first and then reopened. The cycle row opens only for type
			// "1", plus the day row that matches the cycle, e.g. type 1 with "month" shows the
			// cycle and month rows.
			cycleLiner.setVisibility(View.GONE);
			weekLiner.setVisibility(View.GONE);
			monthLiner.setVisibility(View.GONE);
			if ("1".equals(scheduleType)) {
				cycleLiner.setVisibility(View.VISIBLE);
				if (scheduleCycle.equals("week")) {
					weekLiner.setVisibility(View.VISIBLE);
				}
				if (scheduleCycle.equals("month")) {
					monthLiner.setVisibility(View.VISIBLE);
				}
			}
		}
		// The grids are built after schedule, scheduleType and scheduleCycle are set, because each
		// init method reads schedule to pre-check its items.
		initType();
		initCycle();
		initWeek();
		initMonth();
		initNotice();
	}

	// 初始化定时器类型
	private void initType() {
		dataType = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataType.bindTo(typeGv);

		dataType.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Single choice: the tapped position becomes the only checked entry, e.g. tapping
				// index 1 (code "0") unchecks index 0.
				for (int i = 0; i < dataType.getCount(); i++) {
					if (i != position) {
						dataType.get(i).setIs_checked(false);
					} else {
						dataType.get(i).setIs_checked(true);
					}
				}
				scheduleType = src.getCode();

				// The once-only type hides every cycle row. The repeating type reopens the cycle
				// row and the day row for the remembered scheduleCycle, so switching 1→0→1
				// restores the earlier layout.
				if ("0".equals(scheduleType)) {
					cycleLiner.setVisibility(View.GONE);
					weekLiner.setVisibility(View.GONE);
					monthLiner.setVisibility(View.GONE);
				} else {
					cycleLiner.setVisibility(View.VISIBLE);
					weekLiner.setVisibility(View.GONE);
					monthLiner.setVisibility(View.GONE);
					if (scheduleCycle.equals("week")) {
						weekLiner.setVisibility(View.VISIBLE);
					}
					if (scheduleCycle.equals("month")) {
						monthLiner.setVisibility(View.VISIBLE);
					}
				}
				// Redraws the grid so Item_View repaints the checked and unchecked backgrounds.
				dataType.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				// Checked items get the pressed background and white text; unchecked items get the
				// normal background and text colour.
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultType = new ArrayList<CommonAddEntity>();
		defaultType.add(new CommonAddEntity("重复执行", "1", false));
		defaultType.add(new CommonAddEntity("执行一次", "0", false));

		// Edit mode checks the entry matching the stored type. Create mode checks "1", which
		// matches scheduleType's default.
		if (schedule != null) {
			for (CommonAddEntity defaultTypeEntity : defaultType) {
				if (defaultTypeEntity.getCode().equals(String.valueOf(schedule.getType()))) {
					defaultTypeEntity.setIs_checked(true);
					break;
				}
			}
		} else {
			for (CommonAddEntity defaultTypes : defaultType) {
				if (defaultTypes.getCode().equals("1")) {
					defaultTypes.setIs_checked(true);
					break;
				}
			}
		}
		dataType.add(defaultType);
		dataType.notifyDataSetChanged();
	}

	// 初始化定时器周期
	private void initCycle() {
		dataCycle = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataCycle.bindTo(cycleGv);

		dataCycle.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Same single-choice behaviour as the type grid.
				for (int i = 0; i < dataCycle.getCount(); i++) {
					if (i != position) {
						dataCycle.get(i).setIs_checked(false);
					} else {
						dataCycle.get(i).setIs_checked(true);
					}
				}
				// Only the week and month rows change here. The cycle row's own visibility is left
				// to the type handler.
				scheduleCycle = src.getCode();
				weekLiner.setVisibility(View.GONE);
				monthLiner.setVisibility(View.GONE);
				if (scheduleCycle.equals("week")) {
					weekLiner.setVisibility(View.VISIBLE);
				}
				if (scheduleCycle.equals("month")) {
					monthLiner.setVisibility(View.VISIBLE);
				}
				dataCycle.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultCycle = new ArrayList<CommonAddEntity>();
		defaultCycle.add(new CommonAddEntity("每天", "day", false));
		defaultCycle.add(new CommonAddEntity("每周", "week", false));
		defaultCycle.add(new CommonAddEntity("每月", "month", false));

		// The stored cycle is compared as is, so a null or unknown cycle leaves no entry checked
		// here.
		if (schedule != null) {
			for (CommonAddEntity defaultCycleEntity : defaultCycle) {
				if (defaultCycleEntity.getCode().equals(schedule.getCycle())) {
					defaultCycleEntity.setIs_checked(true);
					break;
				}
			}
		} else {
			for (CommonAddEntity defaultCycles : defaultCycle) {
				if (defaultCycles.getCode().equals("day")) {
					defaultCycles.setIs_checked(true);
					break;
				}
			}
		}
		dataCycle.add(defaultCycle);
		dataCycle.notifyDataSetChanged();
	}

	// 初始化每周天的添加
	private void initWeek() {
		dataWeek = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataWeek.bindTo(weekGv);

		dataWeek.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Multi-select: a tap flips only this entry, and edit writes it back at its
				// position before the redraw.
				src.setIs_checked(!src.isIs_checked());
				dataWeek.edit(position, src);
				dataWeek.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});

		// Codes "1" to "7" for Monday to Sunday are the values joined into execute_day.
		List<CommonAddEntity> defaultWeek = new ArrayList<CommonAddEntity>();
		defaultWeek.add(new CommonAddEntity("周一", "1", false));
		defaultWeek.add(new CommonAddEntity("周二", "2", false));
		defaultWeek.add(new CommonAddEntity("周三", "3", false));
		defaultWeek.add(new CommonAddEntity("周四", "4", false));
		defaultWeek.add(new CommonAddEntity("周五", "5", false));
		defaultWeek.add(new CommonAddEntity("周六", "6", false));
		defaultWeek.add(new CommonAddEntity("周日", "7", false));

		// Pre-checks only when the stored cycle is "week". Each stored day is compared as a
		// string, e.g. ["1","5"] checks Monday and Friday.
		if (schedule != null && "week".equals(schedule.getCycle())) {
			if (schedule.getExecute_day() != null && schedule.getExecute_day().size() > 0) {
				List<String> scheduleWeek = schedule.getExecute_day();
				for (CommonAddEntity weekEntity : defaultWeek) {
					for (String day : scheduleWeek) {
						if (weekEntity.getCode().equals(day)) {
							weekEntity.setIs_checked(true);
						}
					}
				}
			}
		}
		dataWeek.add(defaultWeek);
		dataWeek.notifyDataSetChanged();
	}

	// 初始化每月天的添加
	private void initMonth() {
		dataMonth = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataMonth.bindTo(monthGv);

		dataMonth.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Same independent toggle as the week grid.
				src.setIs_checked(!src.isIs_checked());
				dataMonth.edit(position, src);
				dataMonth.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultMonth = new ArrayList<CommonAddEntity>();
		// Days 1 to 31 use the same text as label and code. The list does not depend on month
		// length.
		for (int i = 1; i <= 31; i++) {
			defaultMonth.add(new CommonAddEntity(String.valueOf(i), String.valueOf(i), false));
		}

		// Pre-checks only when the stored cycle is "month", by matching the stored day strings
		// against the codes.
		if (schedule != null && "month".equals(schedule.getCycle())) {
			if (schedule.getExecute_day() != null && schedule.getExecute_day().size() > 0) {
				List<String> scheduleMonth = schedule.getExecute_day();
				for (CommonAddEntity monthEntity : defaultMonth) {
					for (String day : scheduleMonth) {
						if (monthEntity.getCode().equals(day)) {
							monthEntity.setIs_checked(true);
						}
					}
				}
			}
		}
		dataMonth.add(defaultMonth);
		dataMonth.notifyDataSetChanged();
	}

	// 初始化是否发送，成功/失败
	private void initNotice() {
		dataNotice = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataNotice.bindTo(noticeGv);

		dataNotice.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Each notice option toggles on its own, so both, one or none may be checked.
				src.setIs_checked(!src.isIs_checked());
				dataNotice.edit(position, src);
				dataNotice.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultNotice = new ArrayList<CommonAddEntity>();
		defaultNotice.add(new CommonAddEntity("成功", "success", false));
		defaultNotice.add(new CommonAddEntity("失败", "fail", false));

		// Stored notice types are pre-checked whatever the schedule's type or cycle.
		if (schedule != null) {
			if (schedule.getNotice_type() != null && schedule.getNotice_type().size() > 0) {
				List<String> scheduleNotice = schedule.getNotice_type();
				for (CommonAddEntity noticeEntity : defaultNotice) {
					for (String notice : scheduleNotice) {
						if (noticeEntity.getCode().equals(notice)) {
							noticeEntity.setIs_checked(true);
						}
					}
				}
			}
		}

		dataNotice.add(defaultNotice);
		dataNotice.notifyDataSetChanged();
	}

	// 定时器的 添加/编辑
	private void doScheduleAdd(final int type) {
		// type 1 adds and type 2 updates. When Utils.isNetworkAvailable returns false, this method
		// builds no request and shows no dialog.
		if (Utils.isNetworkAvailable(CurrContext, false)) {

			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				// The name is sent only when it is non-blank after trimming; otherwise the key is
				// left out.
				if (!TextUtils.isEmpty(nameTv.getText().toString().trim())) {
					param.put("name", nameTv.getText().toString().trim());
				}
				param.put("type", scheduleType);

				// Only the repeating type sends cycle and execute_day. A once-only schedule sends
				// just the time, the notice types and the id.
				if (Integer.parseInt(scheduleType) == 1) {
					param.put("cycle", scheduleCycle);

					// 周天和每月天的拼接
					StringBuffer buf = new StringBuffer();
					// Only the grid for the current cycle is read, so days checked on the other
					// grid are ignored. Each checked code gets a trailing comma, e.g. Monday and
					// Wednesday give "1,3,".
					if (scheduleCycle.equals("week")) {
						for (CommonAddEntity weekItem : dataWeek.getList()) {
							if (weekItem.isIs_checked()) {
								buf.append(weekItem.getCode()).append(",");
							}
						}
					}
					if (scheduleCycle.equals("month")) {
						for (CommonAddEntity monthItem : dataMonth.getList()) {
							if (monthItem.isIs_checked()) {
								buf.append(monthItem.getCode()).append(",");
							}
						}
					}
					// Week and month need at least one day. An empty buffer stops with a message
					// before any dialog or request; otherwise the last comma is cut, turning
					// "1,3," into "1,3". The day cycle sends no execute_day.
					if (!scheduleCycle.equals("day")) {
						if (TextUtils.isEmpty(buf.toString())) {
							UtilHelper.MessageShow("执行日期不能为空");
							return;
						}
						param.put("execute_day", buf.toString().substring(0, buf.toString().length() - 1));
					}
				}

				param.put("execute_hour", hour);
				param.put("execute_minute", minute);

				// 选择通知类型的拼接
				StringBuffer noticeBuf = new StringBuffer();
				// Notice types are joined the same way, e.g. both checked gives "success,fail".
				// With none checked, notice_type is left out.
				for (CommonAddEntity noticeItem : dataNotice.getList()) {
					if (noticeItem.isIs_checked()) {
						noticeBuf.append(noticeItem.getCode()).append(",");
					}
				}
				if (!TextUtils.isEmpty(noticeBuf.toString())) {
					param.put("notice_type", noticeBuf.toString().substring(0, noticeBuf.toString().length() - 1));
				}

				// An update carries the edited schedule's id. onClick passes 2 only when schedule
				// is non-null.
				if (2 == type) {
					param.put("id", schedule.getId());
				}
			} catch (JSONException e) {
				// A JSONException is only logged, and the request below still goes out with
				// whatever fields were added.
				e.printStackTrace();
			}

			String url = null;

			// Type 1 shows the add dialog and uses the add endpoint; any other value uses the
			// update endpoint.
			if (1 == type) {
				showDialog("正在添加定时器，请稍候");
				url = "https://api3.service.example/API/instance/scheduleAdd";
			} else {
				showDialog("正在更新定时器，请稍候");
				url = "https://api3.service.example/API/instance/scheduleUpdate";
			}

			HttpUtil.post(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					Gson gson = new Gson();
					// The body is parsed as a ResultEntity. Code 1 means success; any other code
					// shows the server's message through ADD_FAIL.
					ResultEntity<?> rs = gson.fromJson(responseBody, ResultEntity.class);
					Message msg = new Message();
					if (1 == rs.getCode()) {
						if (type == 1) {
							msg.obj = "创建成功";
							msg.what = ADD_SUCCESS;
						} else {
							msg.obj = "更新成功";
							msg.what = UPDATE_SUCCESS;
						}
					} else {
						msg.obj = rs.getMessage();
						msg.what = ADD_FAIL;
					}
					// The outcome goes through handler, which shows the message and finishes or
					// marks the refresh.
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The progress dialog is closed in onFinish, after success and failure alike.
					closeDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

					// A transport failure shows a fixed network message. The screen stays open and
					// its result is unchanged.
					Message msg = new Message();
					msg.what = ADD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

		super._OnActivityResult(requestCode, resultCode, data);
		// The name editor is started with request 101. This branch switches on resultCode 101 and
		// reads "success_value"; RESULT_OK or missing data leave the name unchanged.
		if (resultCode != RESULT_OK && data != null) {
			switch (resultCode) {
			case 101:
				String name = data.getStringExtra("success_value");
				nameTv.setText(name);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rel_name:
			Intent intentName = new Intent();
			intentName.setClass(CurrContext, EditActivity.class);
			// The current name is passed as the "edit" extra so the editor starts from it.
			intentName.putExtra("edit", nameTv.getText().toString().toString());
			startActivityForResult(intentName, 101);
			break;
		case R.id.rel_time:
			// hour and minute change only when the positive button runs perform; dismissing any
			// other way keeps the old time.
			final CloudDialog.PopTimerPickerDialog timePickerDialog = (CloudDialog.PopTimerPickerDialog) DialogUtil
					.createDialog(CurrContext, DialogUtil.POP_TIME_PICKER_DIALOG);
			timePickerDialog.setPositiveButton("", new CloudDialog.DialogCallback() {

				@Override
				public void perform() {
					hour = timePickerDialog.getTimePicker().getCurrentHour();
					minute = timePickerDialog.getTimePicker().getCurrentMinute();
					timeTv.setText(new StringBuilder().append(hour).append(" : ").append(minute));
					timePickerDialog.dismiss();
				}
			});
			timePickerDialog.show();
			break;
		case R.id.rel_task:
			Intent intent = new Intent();
			intent.setClass(CurrContext, ScheduleTaskActvity.class);
			// Reads the id of the schedule being edited; the row is shown only in edit mode.
			intent.putExtra("sid", schedule.getId());
			startActivity(intent);
			break;
		case R.id.title_left_btn:
			// On exit, result 1 with "oper_success" follows a successful update; otherwise
			// RESULT_OK is returned.
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.title_right_btn:
			// The mode decides the request: create posts an add, edit posts an update with the
			// schedule id.
			if (schedule == null) {
				doScheduleAdd(1);
			} else {
				doScheduleAdd(2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key returns the same result as the left title button, calls finish, and still
		// passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
