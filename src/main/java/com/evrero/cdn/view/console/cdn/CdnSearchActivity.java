/*
 * Collects the filters for a CDN query: accounts, service type, channels and a time range. It gets
 * them from selector screens and date-picker dialogs, then hands them back to the caller as intent
 * extras. Each filter is kept in a string field, where an empty string means nothing is chosen.
 * The filters cascade: the type and channel selectors are given the current accounts (and type),
 * so a new account choice clears type and channels, and a new type clears channels. Confirm
 * returns result code 1 with the extras; back returns RESULT_OK with no data.
 */
package com.evrero.cdn.view.console.cdn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

@SuppressLint("InflateParams")
public class CdnSearchActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout userRel, typeRel,channelRel, timeRel, timeStartRel, timeEndRel;
	private TextView userTv, typeTv,channelTv, timeTv, timeStartTv, timeEndTv;
	/**
	 * The dates are stored as year-month-day text with no zero padding, so a month is written as
	 * 3, not 03.
	 */
	private String userIDs = "", timeStart = "", timeEnd = ""; 
	/**
	 * Only the value "custom" makes the confirm button send time_start and time_end.
	 */
	private String serviceType = "", channelIDs="", viewType = "today";

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_cdn_band_search, null);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_cdn_band_search, null);
		userRel = (RelativeLayout) __.get(view, R.id.rel_user);
		userRel.setOnClickListener(this);
		userTv = (TextView) __.get(view, R.id.tv_user);
		typeRel = (RelativeLayout) __.get(view, R.id.rel_type);
		typeRel.setOnClickListener(this);
		typeTv = (TextView) __.get(view, R.id.tv_type);
		channelRel = (RelativeLayout) __.get(view, R.id.rel_channel);
		channelRel.setOnClickListener(this);
		channelTv = (TextView) __.get(view, R.id.tv_channel);
		timeStartRel = (RelativeLayout) __.get(view, R.id.rel_time_start);
		timeStartRel.setOnClickListener(this);
		timeStartTv = (TextView) __.get(view, R.id.tv_time_start);
		timeEndRel = (RelativeLayout) __.get(view, R.id.rel_time_end);
		timeEndRel.setOnClickListener(this);
		timeEndTv = (TextView) __.get(view, R.id.tv_time_end);

		timeRel = (RelativeLayout) __.get(view, R.id.rel_time);
		timeRel.setOnClickListener(this);
		timeTv = (TextView) __.get(view, R.id.tv_time);
		return view;
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		UserInfoModel.UserProfile userProfile = DalUtil.getProfile(CurrContext);
		// With subFlag 1 the account row is hidden, so userIDs stays empty and the type and
		// channel selectors fall back to the profile's own id.
		if (userProfile.subFlag == 1) {// 子账号
			userRel.setVisibility(View.GONE);
		} else {// 主账号
			userRel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// This cancel path uses RESULT_OK with no intent, which keeps it apart from the result
			// code 1 sent on confirm.
			this.setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.title_right_btn:
			Intent intent1 = new Intent();
			intent1.putExtra("users", userIDs);
			intent1.putExtra("types", serviceType);
			intent1.putExtra("channels", channelIDs);
			intent1.putExtra("view_type", viewType);
			// For any view type other than custom, only view_type is sent and the stored dates are
			// ignored.
			if ("custom".equals(viewType)) {
				intent1.putExtra("time_start", timeStart);
				intent1.putExtra("time_end", timeEnd);
			} 
			this.setResult(1, intent1);
			this.finish();
			break;
		case R.id.rel_user:
			Intent intent = new Intent();
			intent.setClass(CurrContext, CdnSelectAccountActivity.class);
			intent.putExtra("account_id_str", userIDs);
			// Every selector uses request code 1, and _OnActivityResult tells their replies apart
			// by result code (10 to 13) instead.
			startActivityForResult(intent, 1);
			break;
		case R.id.rel_type:
			Intent intentType = new Intent();
			intentType.setClass(CurrContext, CdnSelectServiceTypeActivity.class);
			// An empty userIDs means no account was picked, so the logged-in profile's id is
			// passed and the type list is scoped to that account.
			if ("".equals(userIDs)) {
				intentType.putExtra("account_id_str",
						String.valueOf(DalUtil.getProfile(CurrContext).id));
			} else {
				intentType.putExtra("account_id_str", userIDs);
			}
			intentType.putExtra("type_code_str", serviceType);
			startActivityForResult(intentType, 1);
			break;
		case R.id.rel_channel:
			Intent intentChannel = new Intent();
			intentChannel.setClass(CurrContext, CdnSelectChannelActivity.class);
			if ("".equals(userIDs)) {
				intentChannel.putExtra("account_id_str",
						String.valueOf(DalUtil.getProfile(CurrContext).id));
			} else {
				intentChannel.putExtra("account_id_str", userIDs);
			}
			intentChannel.putExtra("type_code_str", serviceType);
			intentChannel.putExtra("channel_id_str", channelIDs);
			startActivityForResult(intentChannel, 1);
			break;
		case R.id.rel_time:
			Intent intent5 = new Intent();
			intent5.setClass(CurrContext, CdnSelectTimeActivity.class);
			startActivityForResult(intent5, 1);
			break;
		case R.id.rel_time_start:
			final CloudDialog.PopDatePickerDialog dateStartDialog = (CloudDialog.PopDatePickerDialog)DialogUtil.createDialog(CurrContext, DialogUtil.POP_DATE_PICKER_DIALOG);
			// This prefills the picker with the last choice. Splitting on "-" gives year, month
			// and day, and the month is reduced by one because DatePicker months are zero-based;
			// for example, text month 3 becomes picker month 2.
			if (!"".equals(timeStart)) {
				String[] startTime = timeStart.split("-");
				dateStartDialog.getDatePicker().updateDate(
						Integer.parseInt(startTime[0]),
						Integer.parseInt(startTime[1]) - 1,
						Integer.parseInt(startTime[2]));
			}
			
			dateStartDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					// Adding one turns the zero-based month back into the stored form, and no
					// padding is added.
					timeStartTv.setText(new StringBuilder().
							append(dateStartDialog.getDatePicker().getYear()).
                    		append("-").
                    		append((dateStartDialog.getDatePicker().getMonth() + 1)).
                    		append("-").
                    		append(dateStartDialog.getDatePicker().getDayOfMonth()).
							toString());
					// The field is read back from the label, so the next time this dialog opens it
					// prefills from this value.
					timeStart = timeStartTv.getText().toString().trim();
					dateStartDialog.dismiss();
				}
			});
			dateStartDialog.show();
			break;
		case R.id.rel_time_end:
			final CloudDialog.PopDatePickerDialog dateEndDialog = (CloudDialog.PopDatePickerDialog)DialogUtil.createDialog(CurrContext, DialogUtil.POP_DATE_PICKER_DIALOG);
			// Same prefill as the start picker, using the end date.
			if (!"".equals(timeEnd)) {
				String[] endTime = timeEnd.split("-");
				dateEndDialog.getDatePicker().updateDate(
						Integer.parseInt(endTime[0]),
						Integer.parseInt(endTime[1]) - 1,
						Integer.parseInt(endTime[2]));
			}
			dateEndDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					// The month is shifted back by one exactly as for the start date.
					timeEndTv.setText(new StringBuilder().
							append(dateEndDialog.getDatePicker().getYear()).
                    		append("-").
                    		append((dateEndDialog.getDatePicker().getMonth() + 1)).
                    		append("-").
                    		append(dateEndDialog.getDatePicker().getDayOfMonth()).
							toString());
					// Picking a date here does not change viewType, so it is only sent while
					// viewType is already custom.
					timeEnd = timeEndTv.getText().toString().trim();
					dateEndDialog.dismiss();
				}
			});
			
			dateEndDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Selectors return RESULT_OK from their back button, as CdnSelectAccountActivity does, so
		// a cancelled selection or a reply with no data leaves every filter unchanged.
		if (RESULT_OK == resultCode || null == data){
			return;
		}
		switch(resultCode){
			case 10:
				String users = data.getStringExtra("account_id_str");
				// The comparison is on the whole string, so "3,5" and "5,3" count as different.
				// Any change clears type and channels, because those were chosen for the old
				// accounts.
				if (!users.equals(userIDs)) {
					serviceType = "";
					typeTv.setText("");
					channelIDs = "";
					channelTv.setText("");
				}
				userIDs = users;
				String userNames = data.getStringExtra("account_name_str");
				userTv.setText(userNames);
				
				break;
			case 11:
				String types = data.getStringExtra("type_code_str");
				// A new type clears channels, since the channel selector is scoped by
				// type_code_str.
				if (!types.equals(serviceType)) {
					channelIDs = "";
					channelTv.setText("");
				}
				serviceType = types;
				String typeNames = data.getStringExtra("type_name_str");
				typeTv.setText(typeNames);
				
				break;
			case 12:
				// Channels are the last step in the cascade, so replacing them resets nothing
				// else.
				String channels = data.getStringExtra("channel_id_str");
				channelIDs = channels;
				String channelNames = data.getStringExtra("channel_name_str");
				channelTv.setText(channelNames);
				break;
			case 13:
				viewType = data.getStringExtra("view_type");
				// Preset periods show their name. Custom stores both bounds and shows them joined
				// by "~".
				if (!"custom".equals(viewType)) {
					timeTv.setText(data.getStringExtra("time_name"));
				} else {
					timeStart = data.getStringExtra("time_start");
					timeEnd = data.getStringExtra("time_end");
					timeTv.setText(new StringBuilder().append(timeStart).append("~").append(timeEnd).toString());
				}
				break;
			default:
				break;
			}
	}

}
