/*
 * Shows five switches for text-message, mail, daily, weekly and monthly notice settings, sets them
 * from the stored user profile, and sends each later toggle as a profile update. getCenterView
 * finds the switches and attaches this activity as their listener, and _OnInit uses those fields,
 * so it has to run after getCenterView. Because setChecked during loading also reaches
 * onCheckedChanged, the shared isInit flag keeps those programmatic changes from being sent as
 * updates.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.evrero.app.R;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

/**
 * 设置页面
 * 
 */
@SuppressLint("InflateParams")
public class UserSetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/* 左上角按钮 标题区域 */
	private Button titleLeftBtn;

	/* 短信开关 */
	private SwitchButton smsSwitchButton;

	/* 邮件开关 */
	private SwitchButton mailSwitchButton;
	/* 日报开关 */
	private SwitchButton dailySwitchButton;

	/* 周报开关 */
	private SwitchButton weeklySwitchButton;

	/* 月报开关 */
	private SwitchButton monthlySwitchButton;

	/* 标示是否是初始化 */
	private boolean isInit = true;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_set, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return topView;
	}

	/**
	 * Every switch shares this activity as listener, and onCheckedChanged tells them apart by view
	 * id.
	 */
	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_set, null);
		smsSwitchButton = (SwitchButton) __.get(centerView,
				R.id.switch_btn_sms);
		smsSwitchButton.setOnCheckedChangeListener(this);
		mailSwitchButton = (SwitchButton) __.get(centerView,
				R.id.switch_btn_mail);
		mailSwitchButton.setOnCheckedChangeListener(this);
		dailySwitchButton = (SwitchButton) __.get(centerView,
				R.id.switch_btn_daily);
		dailySwitchButton.setOnCheckedChangeListener(this);
		weeklySwitchButton = (SwitchButton) __.get(centerView,
				R.id.switch_btn_weekly);
		weeklySwitchButton.setOnCheckedChangeListener(this);
		monthlySwitchButton = (SwitchButton) __.get(centerView,
				R.id.switch_btn_monthly);
		monthlySwitchButton.setOnCheckedChangeListener(this);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// With no stored profile the switches keep their layout defaults, and isInit is still
		// cleared below.
		UserInfoModel.UserProfile profile = DalUtil.getProfile(CurrContext);
		if (profile != null) {
			// A flag is on only when the stored string is exactly "1"; any other value, such as
			// "0", turns the switch off.
			if (profile.recieve_sms.equals("1")) {
				smsSwitchButton.setChecked(true);
			} else {
				smsSwitchButton.setChecked(false);
			}
			if (profile.recieve_mail.equals("1")) {
				mailSwitchButton.setChecked(true);
			} else {
				mailSwitchButton.setChecked(false);
			}
			if (profile.daily_report.equals("1")) {
				dailySwitchButton.setChecked(true);
			} else {
				dailySwitchButton.setChecked(false);
			}
			if (profile.week_report.equals("1")) {
				weeklySwitchButton.setChecked(true);
			} else {
				weeklySwitchButton.setChecked(false);
			}
			if (profile.month_report.equals("1")) {
				monthlySwitchButton.setChecked(true);
			} else {
				monthlySwitchButton.setChecked(false);
			}
		}
		// Cleared only after every switch is set, so the setChecked calls above reach
		// onCheckedChanged while isInit is still true and are ignored.
		isInit = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Drops changes made while _OnInit is loading the profile.
		if (isInit) return;
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			// Without a network the switch is turned back to its previous state and no update is
			// sent.
			buttonView.setChecked(!isChecked);
		} else if (!isInit) {
			// Checked maps to "1" and unchecked to "0", the same strings _OnInit reads back.
			int value = 0;
			if (isChecked) {
				value = 1;
			}
			// Each switch sends its own numeric code together with the matching profile field
			// name; an id not listed here sends nothing.
			switch (buttonView.getId()) {
			case R.id.switch_btn_sms:
				doUpdateProfile(11, "recieve_sms",
						String.valueOf(value));
				break;
			case R.id.switch_btn_mail:
				doUpdateProfile(10, "recieve_mail",
						String.valueOf(value));
				break;
			case R.id.switch_btn_daily:
				doUpdateProfile(12, "daily_report",
						String.valueOf(value));
				break;
			case R.id.switch_btn_weekly:
				doUpdateProfile(13, "week_report",
						String.valueOf(value));
				break;
			case R.id.switch_btn_monthly:
				doUpdateProfile(14, "month_report",
						String.valueOf(value));
				break;
			default:
				break;
			}
		}
	}

}
