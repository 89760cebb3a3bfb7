/*
 * Demo screen whose button posts a notification through NotifyHelper, with the launcher icon, this
 * activity as the target class and a fixed timestamp.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.NotifyHelper;
import Fast.Helper.TimeHelper;

import android.content.Intent;
import android.view.View;

/**
 * 推送消息
 *
 */
public class test__Helper_NotifyHelper extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.test__helper_notifyhelper);
		
		__.get(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NotifyHelper notifyHelper = new NotifyHelper(CurrContext);
				notifyHelper.setIcon(R.drawable.ic_launcher);
				notifyHelper.setClassActivity(test__Helper_NotifyHelper.class);
				// The fixed string is parsed with the pattern yyyy-MM-dd HH:mm, and getTime
				// converts the resulting Date to epoch milliseconds for setWhen.
				notifyHelper.setWhen(TimeHelper.StrFormatToDate("2015-8-24 02:12", "yyyy-MM-dd HH:mm").getTime());
				notifyHelper.show();
			}
		});
		
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
