/*
 * Demo screen built like the Alipay test but using the WXpay Pay class: its one button builds a
 * request with a fixed subject, body, order number and a 0.01 fee, then calls the argument-less
 * pay(); the other lifecycle hooks are empty.
 */
package com.beltadex;

import Fast.API.Payment.WXpay.Pay;
import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

/**
 * 微信支付
 *
 */
public class test__API_Payment_WXpay extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.test__api_payment_wxpay);
		
		__.get(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Pay pay = new Pay(CurrContext);
				pay.setSubject("小米");
				pay.setBody("小米");
				pay.setOrderNo("x123456789");
				pay.setTotal_fee(0.01);
				pay.pay();
				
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
