/*
 * Opened by WeChat with a result intent. The SDK, set up with the configured App ID, parses the
 * intent and calls onResp, which sends login responses to the OAuth helper and share responses to
 * the share helper. Any other response type is ignored. finish() follows handleIntent directly, so
 * the activity has no screen of its own.
 */
package com.evrero.app.wxapi;

import Fast.API.OAuth.WeiXin;
import Fast.Config.AppConfig;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面:微信登录(分享)后由微信启动,登录结果交给Fast.API.OAuth.WeiXin,分享结果交给Fast.API.Share.WeiXin
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, AppConfig.get(this).WeiXin.getApp_ID()).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			WeiXin.onResp(this, (SendAuth.Resp) resp);
		} else if (resp instanceof SendMessageToWX.Resp) {
			Fast.API.Share.WeiXin.onResp((SendMessageToWX.Resp) resp);
		}
	}
}
