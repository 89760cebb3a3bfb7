/*
 * Demo screen for date and time helpers. One button parses a /Date(...)/ string with TimeHelper
 * and shows it formatted as yyyy-MM-dd HH:mm:ss. Two others open a date picker bound to editText1
 * and a time picker bound to editText2. All three buttons share the onClick dispatcher.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.DatePickerHelper;
import Fast.Helper.TimeHelper;
import Fast.Helper.UtilHelper;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 时间控件
 *
 */
public class test__Helper_DatePickerHelper extends BaseActivity implements View.OnClickListener {

	//时间控件 2个实例
	EditText editText1 ;
	EditText editText2 ;
	
	@Override
	protected void _OnInit() {
		
		this.setContentView(R.layout.test__helper_datepickerhelper);
		
		
		Button btn6 = (Button) findViewById(R.id.button6);
		Button btn1 = (Button) findViewById(R.id.button1);
		Button btn2 = (Button) findViewById(R.id.button2);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		
		btn6.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (R.id.button6 == i) {
			//时间转换
			String netStrig = "/Date(1437987278733)/";
			// StrCFormatToDate parses the /Date(...)/ wrapper into a Date, and DateFormatToStr
			// renders that Date with the pattern before it is shown in the message.
			UtilHelper.MessageShow(TimeHelper.DateFormatToStr(TimeHelper.StrCFormatToDate(netStrig), "yyyy-MM-dd HH:mm:ss"));

		}
		
		if (R.id.button1 == i) {
			// The listener is empty; the picker receives editText1 through its constructor, so any
			// display of the chosen value is left to DatePickerHelper.
			new DatePickerHelper(CurrContext,  editText1).DatePickerDialog(new DatePickerHelper.OnDatePickerListener() {
				
				@Override
				public void onSelected(String Value) {
					
				}
			});
		}
		
		
		if (R.id.button2 == i) {
			// Same pattern for time: editText2 goes to the helper and the callback does nothing.
			new DatePickerHelper(CurrContext,  editText2).TimePickerDialog(new DatePickerHelper.OnDatePickerListener() {
				
				@Override
				public void onSelected(String Value) {
					
				}
			});
		}
		
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	
}
