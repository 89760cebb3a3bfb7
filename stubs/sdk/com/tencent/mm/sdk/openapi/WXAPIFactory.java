// Stand-in for the WeChat open SDK's WXAPIFactory (WeChat sign-in, share and pay). By default no
// WeChat client is installed and requests are not sent (sendReq answers false). A test may set it
// installed (setInstalled) and set the answer of the next request (setAnswer; used once). A sent
// request with an answer is answered as WeChat does: it starts the app's entry activity
// (<package>.wxapi.WXPayEntryActivity for a payment, .wxapi.WXEntryActivity otherwise) with the
// answer in the intent, and handleIntent hands it to the activity's handler. A payment with no
// answer set answers unpaid (cancelled by the user).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA = "wx_resp";

	private static boolean installed;
	private static BaseResp answer;

	/** Sets whether a WeChat client is installed (test use). */
	public static void setInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/** Sets the answer the next request gets (test use). */
	public static void setAnswer(BaseResp resp) {
		answer = resp;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return installed;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed) {
					return false;
				}
				BaseResp resp = answer;
				answer = null;
				if (resp == null && req instanceof PayReq) {
					resp = new BaseResp();
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				if (resp != null) {
					String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
					context.startActivity(new Intent().setClassName(context, context.getPackageName() + entry)
							.putExtra(EXTRA, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = (BaseResp) intent.getSerializableExtra(EXTRA);
				if (resp == null) {
					return false;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}
}
