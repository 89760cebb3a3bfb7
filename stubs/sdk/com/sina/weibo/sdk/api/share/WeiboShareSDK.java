// Stand-in for the Sina Weibo SDK's WeiboShareSDK. No Weibo client is installed: requests are not
// sent. A response reaches the handler only through an Intent carrying the int extra "errCode"
// (and optionally the String "errMsg").
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI();
	}

	private static class ShareAPI implements IWeiboShareAPI {

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra("errCode")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("errCode", 2);
			response.errMsg = intent.getStringExtra("errMsg");
			handler.onResponse(response);
			return true;
		}
	}
}
