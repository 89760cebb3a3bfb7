/*
 * Inherits onCreate, which passes the intent to the SDK, but replaces the routing in onResp.
 * ERR_OK shows success, ERR_USER_CANCEL shows cancelled, and every other code shows failure.
 */
package com.evrero.app.wxapi;

import Fast.Helper.UtilHelper;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调页面:支付后由微信启动,提示支付结果(取得结果的方式同WXEntryActivity)
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			UtilHelper.MessageShow(this, "支付成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			UtilHelper.MessageShow(this, "支付已取消");
		} else {
			UtilHelper.MessageShow(this, "支付失败");
		}
	}
}
