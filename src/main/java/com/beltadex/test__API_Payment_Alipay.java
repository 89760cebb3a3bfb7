/*
 * Demo screen with one button that fills a Pay request with a fixed subject, body, order number
 * and a 0.01 total fee, then submits it with pay(null); the resume and activity-result hooks do
 * nothing.
 */
package com.beltadex;

import Fast.API.Payment.Alipay.Pay;
import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

public class test__API_Payment_Alipay extends BaseActivity {

	@Override
	protected void _OnInit() {
		
		setContentView(R.layout.test__api_payment_alipay);
		
		__.get(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Pay pay = new Pay(CurrContext);
				pay.setSubject("小米");
				pay.setBody("小米");
				pay.setOrderNo("x123456789");
				pay.setTotal_fee(0.01);
				pay.pay(null);
				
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
