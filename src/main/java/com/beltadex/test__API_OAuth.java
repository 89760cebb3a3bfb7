/*
 * Shows a test screen where tapping one of three image views starts a QQ, WeChat or Sina Weibo
 * login through the matching client. Each login's success callback hands the resulting OAuthModel
 * to one shared OAuthVerifyFrm. The clients and the form are built in _OnInit before the click
 * listener is attached, so onClick can use them.
 */
package com.beltadex;

import Fast.API.OAuth.LoginCallback;
import Fast.API.OAuth.QQ;
import Fast.API.OAuth.SinaWeibo;
import Fast.API.OAuth.UI.OAuthEvent;
import Fast.API.OAuth.UI.OAuthModel;
import Fast.API.OAuth.UI.OAuthVerifyFrm;
import Fast.API.OAuth.WeiXin;
import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public class test__API_OAuth extends BaseActivity implements View.OnClickListener{

	private QQ qq;
	private WeiXin wx;
	private SinaWeibo swb;
	private OAuthVerifyFrm frm2;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.test__api_oauth);
		qq = new QQ(CurrContext);
		wx = new WeiXin(CurrContext);
		swb = new SinaWeibo(CurrContext);
		frm2 = new OAuthVerifyFrm(CurrContext);

		frm2.setVerifyEvent(new OAuthEvent.OAuthVerifyEvent() {

			@Override
			public void success(OAuthModel model) {
			}
		});
		
		
		// The activity itself listens to all three views, so onClick tells them apart by view id.
		__.get(R.id.imageView1).setOnClickListener(this);
		__.get(R.id.imageView2).setOnClickListener(this);
		__.get(R.id.imageView3).setOnClickListener(this);

		
	}
	
	

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.imageView1) {
			Log.d("login","qq登录");
			qq.login(new LoginCallback() {

				@Override
				public void success(OAuthModel model) {
					// Only success is handled here; the model goes to the same form whichever
					// provider produced it.
					frm2.user_oauth_verify(model);
				}
			});
		}

		if (v.getId() == R.id.imageView2) {
			Log.d("login","微信登录");
			wx.login(new LoginCallback() {

				@Override
				public void success(OAuthModel model) {
					frm2.user_oauth_verify(model);
				}
			});
		}

		if (v.getId() == R.id.imageView3) {
			Log.d("login","微博登录");
			swb.login(new LoginCallback() {

				@Override
				public void success(OAuthModel model) {
					frm2.user_oauth_verify(model);
				}
			});
		}
	}

}
