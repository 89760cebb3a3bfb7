/*
 * Runs a form screen that creates a new DNS monitor entry or edits an existing one. It reads a
 * domain id, a plan id and an optional monitor from the launching intent. It fills the form and
 * four option grids from that monitor, or from defaults and the plan's comma-separated option
 * lists. Text fields are edited in child screens whose results come back through
 * _OnActivityResult. The right title button validates the form and posts JSON to the add or update
 * endpoint, and the response callbacks pass a Message to the handler, which reports the outcome;
 * the left button and the back key return a refresh flag to the caller.
 */
package com.evrero.cdn.view.console.dns;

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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsMonitorEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleDnsModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.OtherMultiEditActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DnsCrashAddOrEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values for Message.what sent to the handler. ADD_FAIL covers every failed request, whether
	 * add or update, server error or network failure.
	 */
	private static final int ADD_FAIL = -2;
	private static final int ADD_SUCCESS = 2;
	private static final int UPDATE_SUCCESS = 3;

	/**
	 * Both ids come from intent extras; if either is zero, _OnInit finishes the screen before any
	 * grid is built.
	 */
	private int did = 0;
	private int planID = 0;
	/**
	 * Null means add mode; otherwise edit mode, where this supplies the initial form values and
	 * the monitor_id for the update request.
	 */
	private DnsMonitorEntity monitor = null;
	/**
	 * Set after a successful update; the left title button and the back key then return result
	 * code 1 with oper_success so the caller can reload.
	 */
	private boolean isNeedRefresh = false;

	/**
	 * Adapters behind the four option grids; retry, interval and switch allow one checked item,
	 * notify allows several.
	 */
	V1Adapter<CommonAddEntity> dataRetry = null;
	V1Adapter<CommonAddEntity> dataInterval = null;
	V1Adapter<CommonAddEntity> dataSwitch = null;
	V1Adapter<CommonAddEntity> dataNotify = null;

	/**
	 * Values sent in the request. The defaults are the add-mode values and match the items
	 * preselected in the grids ("3", "0.5", "1"); edit mode overwrites them from the monitor.
	 * status, lessStatus and delayStatus hold 1 or 0 and mirror their switches.
	 */
	private int status = 1;
	private String subDomain = "";
	private String retry = "3";
	private String interval = "0.5";
	private String switchStatus = "1";
	private int lessStatus = 0;
	private int delayStatus = 0;
	/**
	 * Rebuilt from the checked notify items on every submit.
	 */
	private String notify = "";

	/**
	 * Supplies the comma-separated option lists for the retry, interval and notify grids; _OnInit
	 * loads it by planID before calling the init methods that read it.
	 */
	ConsoleDnsModel.DnsPlan plan = null;

	/**
	 * Inflates the title bar, keeps the title text view so _OnInit can set add or edit wording,
	 * and routes both title buttons to onClick.
	 */
	protected View getTopView() {
		View __vTopView = inflater.inflate(R.layout.view_title_dns_monitor_add_edit, null);
		titleContent = (TextView) __.get(__vTopView, R.id.title_content);
		__.get(__vTopView, R.id.title_left_btn).setOnClickListener(this);
		__.get(__vTopView, R.id.title_right_btn).setOnClickListener(this);
		return __vTopView;
	}

	private RelativeLayout domainRel;
	private TextView domainTv;

	private RelativeLayout hostRel;
	private TextView hostTv;

	private RelativeLayout pathRel;
	private TextView pathTv;

	private RelativeLayout portRel;
	private TextView portTv;

	private SwitchButton statusSb;
	private RelativeLayout statusRel;

	private RelativeLayout numRel;
	private TextView numTv;

	private ScrollerContainGridView retryGv;
	private ScrollerContainGridView intervalGv;
	private ScrollerContainGridView switchGv;
	private ScrollerContainGridView notifyGv;

	private SwitchButton lessSb;

	private RelativeLayout delayRel;
	private TextView delayTv;

	private SwitchButton enableDelaySb;

	private RelativeLayout otherMailRel, otherPhoneRel;
	private TextView otherMailTv, otherPhoneTv;

	/**
	 * Inflates the form, routes each tappable row to onClick, and attaches listeners that keep the
	 * status, less and delay fields in step with their switches.
	 */
	protected View getCenterView() {
		View __vCenterView = inflater.inflate(R.layout.activity_dns_monitor_add_edit, null);

		domainRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_domain);
		domainRel.setOnClickListener(this);
		domainTv = (TextView) __.get(__vCenterView, R.id.tv_domain);

		hostRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_host);
		hostRel.setOnClickListener(this);
		hostTv = (TextView) __.get(__vCenterView, R.id.tv_host);

		pathRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_path);
		pathRel.setOnClickListener(this);
		pathTv = (TextView) __.get(__vCenterView, R.id.tv_path);

		portRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_port);
		portRel.setOnClickListener(this);
		portTv = (TextView) __.get(__vCenterView, R.id.tv_port);

		statusSb = (SwitchButton) __.get(__vCenterView, R.id.switch_btn_status);
		// Starts checked so a new monitor begins with status 1, matching the field default.
		statusSb.setChecked(true);
		statusSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (paramBoolean) {
					status = 1;
				} else
					status = 0;
			}
		});

		numRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_num);
		numRel.setOnClickListener(this);
		numTv = (TextView) __.get(__vCenterView, R.id.tv_num);

		retryGv = (ScrollerContainGridView) __.get(__vCenterView, R.id.gv_retry);
		intervalGv = (ScrollerContainGridView) __.get(__vCenterView, R.id.gv_check_interval);
		switchGv = (ScrollerContainGridView) __.get(__vCenterView, R.id.gv_switch);
		notifyGv = (ScrollerContainGridView) __.get(__vCenterView, R.id.gv_notify);

		lessSb = (SwitchButton) __.get(__vCenterView, R.id.switch_btn_less);
		lessSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (paramBoolean) {
					lessStatus = 1;
				} else {
					lessStatus = 0;
				}

			}
		});

		delayRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_delay);
		delayRel.setOnClickListener(this);
		delayTv = (TextView) __.get(__vCenterView, R.id.tv_delay);

		enableDelaySb = (SwitchButton) __.get(__vCenterView, R.id.switch_btn_enable_delay);
		// Besides the flag, this shows or hides the delay row; the flag also decides whether
		// "delay" goes into the request.
		enableDelaySb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
				if (paramBoolean) {
					delayStatus = 1;
					delayRel.setVisibility(View.VISIBLE);
				} else {
					delayStatus = 0;
					delayRel.setVisibility(View.GONE);
				}

			}
		});

		otherMailRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_other_email);
		otherMailRel.setOnClickListener(this);
		otherMailTv = (TextView) __.get(__vCenterView, R.id.tv_other_email);

		otherPhoneRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_other_phone);
		otherPhoneRel.setOnClickListener(this);
		otherPhoneTv = (TextView) __.get(__vCenterView, R.id.tv_other_phone);

		// No click listener; the row is hidden in edit mode because status is only sent when
		// adding.
		statusRel = (RelativeLayout) __.get(__vCenterView, R.id.rel_status);

		return __vCenterView;
	}

	/**
	 * Order matters: extras are read first, then in edit mode the monitor is copied into fields
	 * and views, then the plan is loaded and the grids built. The grids must come last because
	 * each init method picks its checked item from monitor and the plan.
	 */
	@Override
	protected void _OnInit() {
		super._OnInit();

		did = getIntent().getIntExtra("did", 0);
		planID = getIntent().getIntExtra("plan_id", 0);

		if (0 == did || 0 == planID) {
			finish();
		} else {
			monitor = (DnsMonitorEntity) getIntent().getSerializableExtra("monitor");
			if (null == monitor) {
				titleContent.setText("新建宕机检测");
			} else {
				titleContent.setText("编辑宕机检测");

				numRel.setVisibility(View.VISIBLE);
				statusRel.setVisibility(View.GONE);

				// doAddMonitor rejects an empty subDomain; in add mode only the record picker
				// result (code 10) sets it.
				this.subDomain = monitor.getSubdomain();

				this.status = monitor.getStatus();
				this.lessStatus = monitor.getLess();
				this.delayStatus = monitor.getEnable_delay();
				this.retry = String.valueOf(monitor.getRetry());
				this.interval = String.valueOf(monitor.getCheck_interval());
				this.switchStatus = String.valueOf(monitor.getIsSwitch());

				domainTv.setText(monitor.getSubdomain() + "." + monitor.getDomain_name());
				hostTv.setText(monitor.getHost());
				pathTv.setText(monitor.getPath());
				portTv.setText(String.valueOf(monitor.getPort()));
				numTv.setText(String.valueOf(monitor.getRecordnum()));

				// Sets each switch from the copied values so the form matches the stored monitor.
				if (1 == status) {
					statusSb.setChecked(true);
				} else
					statusSb.setChecked(false);

				if (1 == lessStatus) {
					lessSb.setChecked(true);
				} else
					lessSb.setChecked(false);

				if (1 == delayStatus) {
					enableDelaySb.setChecked(true);
					delayRel.setVisibility(View.VISIBLE);
					// The delay text is filled only when delay is enabled; otherwise the row keeps
					// its empty text.
					delayTv.setText(monitor.getDelay());
				} else {
					enableDelaySb.setChecked(false);
				}

				otherMailTv.setText(monitor.getOther_email());
				otherPhoneTv.setText(monitor.getOther_phone());
			}

			// Must happen before the init calls below, which read plan.retry, plan.interval and
			// plan.notice.
			plan = DalUtil.getPlan(CurrContext, planID);

			initRetry();
			initInterval();
			initSwitch();
			initNotify();
		}
	}

	/**
	 * Builds a single-choice grid from plan.retry split on commas, using each piece as both name
	 * and code, so "1,3,5" gives three items. The item equal to the monitor's retry, or "3" in add
	 * mode, starts checked; if none matches, nothing is checked but the retry field keeps its
	 * value.
	 */
	private void initRetry() {
		dataRetry = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataRetry.bindTo(retryGv);
		dataRetry.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				for (int i = 0; i < dataRetry.getCount(); i++) {
					if (i != position) {
						dataRetry.get(i).setIs_checked(false);
					} else {
						dataRetry.get(i).setIs_checked(true);
					}
				}
				retry = src.getCode();

				dataRetry.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());

				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultRetry = new ArrayList<CommonAddEntity>();
		String defaultRetryStr = this.plan.retry;
		if (!TextUtils.isEmpty(defaultRetryStr)) {
			String[] retryArr = defaultRetryStr.split(",");
			for (String item : retryArr) {
				defaultRetry.add(new CommonAddEntity(item, item, false));
			}
		}

		if (null != monitor) {
			for (CommonAddEntity item : defaultRetry) {
				// Compared as strings, so a stored retry of 3 matches only the code "3".
				if (item.getCode().equals(String.valueOf(monitor.getRetry()))) {
					item.setIs_checked(true);
				}
			}
		} else {
			for (CommonAddEntity item : defaultRetry) {
				if (item.getCode().equals("3")) {
					item.setIs_checked(true);
				}
			}
		}

		dataRetry.add(defaultRetry);
		dataRetry.notifyDataSetChanged();
	}

	/**
	 * Builds a fixed two-item single-choice grid with codes "1" and "0"; the item matching the
	 * monitor's switch value, or "1" in add mode, starts checked. Taps store the chosen code in
	 * switchStatus.
	 */
	private void initSwitch() {
		dataSwitch = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataSwitch.bindTo(switchGv);
		dataSwitch.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				for (int i = 0; i < dataSwitch.getCount(); i++) {
					if (i != position) {
						dataSwitch.get(i).setIs_checked(false);
					} else {
						dataSwitch.get(i).setIs_checked(true);
					}
				}
				switchStatus = src.getCode();

				dataSwitch.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());

				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultInterval = new ArrayList<CommonAddEntity>();
		defaultInterval.add(new CommonAddEntity("智能切换", "1", false));
		defaultInterval.add(new CommonAddEntity("不切换", "0", false));

		if (null != monitor) {
			for (CommonAddEntity item : defaultInterval) {
				if (item.getCode().equals(String.valueOf(monitor.getIsSwitch()))) {
					item.setIs_checked(true);
				}
			}
		} else {
			for (CommonAddEntity item : defaultInterval) {
				if (item.getCode().equals("1")) {
					item.setIs_checked(true);
				}
			}
		}

		dataSwitch.add(defaultInterval);
		dataSwitch.notifyDataSetChanged();
	}

	/**
	 * Works like initRetry but reads plan.interval, stores taps in interval, and preselects the
	 * monitor's check interval or "0.5" in add mode.
	 */
	private void initInterval() {
		dataInterval = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataInterval.bindTo(intervalGv);
		dataInterval.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				for (int i = 0; i < dataInterval.getCount(); i++) {
					if (i != position) {
						dataInterval.get(i).setIs_checked(false);
					} else {
						dataInterval.get(i).setIs_checked(true);
					}
				}
				interval = src.getCode();

				dataInterval.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());

				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultInterval = new ArrayList<CommonAddEntity>();
		String defaultIntervalStr = this.plan.interval;
		if (!TextUtils.isEmpty(defaultIntervalStr)) {
			String[] intervalArr = defaultIntervalStr.split(",");
			for (String item : intervalArr) {
				defaultInterval.add(new CommonAddEntity(item, item, false));
			}
		}

		if (null != monitor) {
			for (CommonAddEntity item : defaultInterval) {
				if (item.getCode().equals(String.valueOf(monitor.getCheck_interval()))) {
					item.setIs_checked(true);
				}
			}
		} else {
			for (CommonAddEntity item : defaultInterval) {
				if (item.getCode().equals("0.5")) {
					item.setIs_checked(true);
				}
			}
		}

		dataInterval.add(defaultInterval);
		dataInterval.notifyDataSetChanged();
	}

	/**
	 * Builds the multi-choice notify grid from plan.notice, taking each display name from
	 * DefaultConst.noticeMap by code. In edit mode every code listed in the monitor's
	 * comma-separated notify value starts checked; in add mode only "mail" does.
	 */
	private void initNotify() {
		dataNotify = new V1Adapter<CommonAddEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataNotify.bindTo(notifyGv);
		dataNotify.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				// Toggles only the tapped item and leaves the others alone, which is what allows
				// several methods to be checked together.
				src.setIs_checked(!src.isIs_checked());
				dataNotify.edit(position, src);

				dataNotify.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				view.setText(R.id.tv_name, src.getName());

				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});

		List<CommonAddEntity> defaultNotify = new ArrayList<CommonAddEntity>();
		String defaultNoticeStr = this.plan.notice;
		if (!TextUtils.isEmpty(defaultNoticeStr)) {
			String[] noticeArr = defaultNoticeStr.split(",");
			for (String item : noticeArr) {
				defaultNotify.add(new CommonAddEntity(DefaultConst.noticeMap.get(item), item, false));
			}
		}

		if (null != monitor) {
			for (CommonAddEntity item : defaultNotify) {
				// An option is checked when its code is one of the stored comma-separated codes.
				if (java.util.Arrays.asList(String.valueOf(monitor.getNotify()).split(",")).contains(item.getCode())) {
					item.setIs_checked(true);
				}
			}
		} else {
			for (CommonAddEntity item : defaultNotify) {
				if (item.getCode().equals("mail")) {
					item.setIs_checked(true);
				}
			}
		}

		dataNotify.add(defaultNotify);
		dataNotify.notifyDataSetChanged();
	}

	/**
	 * Each form row opens an editor with request code 1, passing the current text as "edit" and a
	 * subType that comes back as "sub_type", so _OnActivityResult knows which view to fill.
	 */
	@Override
	public void onClick(View v) {
		Intent __intent_Other = null;
		int _id = v.getId();
		switch (_id) {
		case R.id.rel_domain:
			// Clears the error background that doAddMonitor sets when this field fails validation.
			domainRel.setBackgroundResource(R.drawable.bg_edittext_normal);

			__intent_Other = new Intent();
			__intent_Other.setClass(CurrContext, DnsStyRecordSelectActivity.class);
			__intent_Other.putExtra("did", did);
			startActivityForResult(__intent_Other, 1);
			break;
		case R.id.rel_host:
			hostRel.setBackgroundResource(R.drawable.bg_edittext_normal);

			__intent_Other = new Intent(CurrContext, EditActivity.class);
			__intent_Other.putExtra("editType", 2);
			__intent_Other.putExtra("subType", 5);
			__intent_Other.putExtra("edit", hostTv.getText().toString().trim());
			startActivityForResult(__intent_Other, 1);
			break;
		case R.id.rel_path:
			pathRel.setBackgroundResource(R.drawable.bg_edittext_normal);

			__intent_Other = new Intent(CurrContext, EditActivity.class);
			__intent_Other.putExtra("subType", 6);
			__intent_Other.putExtra("edit", pathTv.getText().toString().trim());
			startActivityForResult(__intent_Other, 1);
			break;
		case R.id.rel_port:
			__intent_Other = new Intent(CurrContext, EditActivity.class);
			__intent_Other.putExtra("editType", 5);
			__intent_Other.putExtra("subType", 7);
			__intent_Other.putExtra("edit", portTv.getText().toString().trim());
			startActivityForResult(__intent_Other, 1);
			break;
		case R.id.rel_num:
			Intent monitorRecordIntent = new Intent(CurrContext, DnsCrashRecordActivity.class);
			// Reachable only in edit mode, since this row is shown only when a monitor was passed,
			// so monitor is set here.
			monitorRecordIntent.putExtra("mid", monitor.getId());
			startActivity(monitorRecordIntent);
			break;
		case R.id.rel_delay:
			Intent delayIntent = new Intent(CurrContext, EditActivity.class);
			delayIntent.putExtra("subType", 8);
			delayIntent.putExtra("edit", delayTv.getText().toString().trim());
			startActivityForResult(delayIntent, 1);
			break;
		case R.id.rel_other_email:
			Intent mailIntent = new Intent(CurrContext, OtherMultiEditActivity.class);
			mailIntent.putExtra("editType", 1);
			mailIntent.putExtra("subType", 1);
			mailIntent.putExtra("edit", otherMailTv.getText().toString().trim());
			startActivityForResult(mailIntent, 1);
			break;
		case R.id.rel_other_phone:
			Intent phoneIntent = new Intent(CurrContext, OtherMultiEditActivity.class);
			phoneIntent.putExtra("editType", 2);
			phoneIntent.putExtra("subType", 2);
			phoneIntent.putExtra("edit", otherPhoneTv.getText().toString().trim());
			startActivityForResult(phoneIntent, 1);
			break;
		case R.id.title_left_btn:
			// Returns the refresh flag to the caller, the same way the back key does.
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			// Add or update is decided solely by whether a monitor was passed in.
			if (null == monitor) {
				doAddMonitor(1);
			} else {
				doAddMonitor(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on the result code, not the request code, and ignores RESULT_OK or missing data.
	 * Code 10 comes from the record picker and sets subDomain, filling both domain and host with
	 * the chosen domain; 101 fills host, path, port or delay by sub_type 5 to 8; 102 fills the
	 * extra email or phone by sub_type 1 or 2.
	 */
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode && null != data) {
			switch (resultCode) {
			case 10:
				this.subDomain = data.getStringExtra("subdomain");
				domainTv.setText(data.getStringExtra("domain"));
				hostTv.setText(data.getStringExtra("domain"));
				break;
			case 101:
				String value = data.getStringExtra("success_value");
				int subType = data.getIntExtra("sub_type", 0);
				switch (subType) {
				case 5:
					hostTv.setText(value);
					break;
				case 6:
					pathTv.setText(value);
					break;
				case 7:
					portTv.setText(value);
					break;
				case 8:
					delayTv.setText(value);
					break;
				default:
					break;
				}
				break;
			case 102:
				String otherValue = data.getStringExtra("success_value");
				int otherSubType = data.getIntExtra("sub_type", 0);
				switch (otherSubType) {
				case 1:
					otherMailTv.setText(otherValue);
					break;
				case 2:
					otherPhoneTv.setText(otherValue);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * addType 1 adds and 2 updates. After the network check, it validates subdomain, host, path
	 * and notify in that order and stops at the first failure with a message, marking the row red
	 * where there is one. Then it builds the JSON body and posts it.
	 */
	private void doAddMonitor(final int addType) {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			if ("".equals(subDomain)) {
				UtilHelper.MessageShow("域名记录不能为空");
				domainRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}

			String host = hostTv.getText().toString().trim();

			if ("".equals(host)) {
				UtilHelper.MessageShow("主机头不能为空");
				hostRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}

			String path = pathTv.getText().toString().trim();

			if ("".equals(path)) {
				UtilHelper.MessageShow("路径不能为空");
				pathRel.setBackgroundResource(R.drawable.bg_edittext_error);
				return;
			}

			// join the checked notify codes with commas
			notify = "";
			for (CommonAddEntity notifyItem : dataNotify.getList()) {
				if (notifyItem.isIs_checked()) {
					notify += notifyItem.getCode() + ",";
				}
			}

			if ("".equals(notify)) {
				UtilHelper.MessageShow("通知方式不能为为空");
				return;
			}

			// Drops the trailing comma left by the loop: with codes a and b checked, the loop
			// gives "a,b," and this gives "a,b".
			notify = notify.substring(0, notify.length() - 1);

			String url = "";
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("did", did);
				param.put("subdomain", subDomain);
				param.put("retry", retry);
				param.put("check_interval", interval);
				param.put("host", host);
				param.put("path", path);
				param.put("port", portTv.getText().toString().trim());
				param.put("switch", switchStatus);
				param.put("notify", notify);
				param.put("less", lessStatus);
				param.put("enable_delay", delayStatus);
				// Delay is sent only while it is enabled; enable_delay is always sent.
				if (delayStatus == 1) {
					param.put("delay", delayTv.getText().toString().trim());
				}
				param.put("other_email", otherMailTv.getText().toString().trim());
				param.put("other_phone", otherPhoneTv.getText().toString().trim());

				// Only an add sends status; an update sends monitor_id instead and leaves status
				// out.
				if (1 == addType) {
					param.put("status", status);
					showDialog("正在添加宕机检测，请稍候");
					url = "https://api.cdn-console.example/API/dns/monitorAdd";
				} else {
					showDialog("正在更新宕机检测，请稍候");
					param.put("monitor_id", monitor.getId());
					url = "https://api.cdn-console.example/API/dns/monitorUpdate";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The response is parsed with Gson and code 1 counts as success. The callbacks do not
			// change the form themselves; they post a Message to the handler, which belongs to the
			// activity and runs on the thread that created it.
			HttpUtil.post(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true) {
				public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString) {
					super.onSuccess(paramInt, paramArrayOfHeader, paramString);

					Gson gson = new Gson();
					ResultEntity<?> rs = gson.fromJson(paramString, ResultEntity.class);
					Message msg = new Message();
					if (1 == rs.getCode()) {
						if (1 == addType) {
							msg.obj = "添加成功";
							msg.what = ADD_SUCCESS;
						} else {
							msg.obj = "更新成功";
							msg.what = UPDATE_SUCCESS;
						}
					} else {
						msg.obj = rs.getMessage();
						msg.what = ADD_FAIL;
					}
					handler.sendMessage(msg);
				};

				// Closes the progress dialog opened before the request.
				public void onFinish() {
					super.onFinish();
					closeDialog();
				};

				@Override
				public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable) {
					Message msg = new Message();
					msg.what = ADD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * On add success it shows the message, returns result code 1 with add_success and finishes. On
	 * update success it stays open and sets isNeedRefresh for a later exit. On failure it shows
	 * the server message or the network error text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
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
		};
	};

	/**
	 * Treats a back press like the left title button, returning oper_success when an update has
	 * succeeded and RESULT_OK otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				setResult(1, data);
			} else
				setResult(RESULT_OK);

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
