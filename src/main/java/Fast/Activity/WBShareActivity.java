/*
 * Receives Sina Weibo share callbacks: it sets up the share API with the app key from AppConfig,
 * passes the intent that started it, or a later one delivered to it, to the SDK, and when the SDK
 * calls onResponse it hands the result to the SinaWeibo share helper and closes itself.
 */
package Fast.Activity;

import Fast.API.Share.SinaWeibo;
import Fast.Config.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
	private Context context;
	// Log
	private static final String TAG = "SinaWeiboShare";
	/**
	 * Starts empty and is filled from config in onCreate, before the API is created.
	 */
	public String APP_KEY = "";
	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		APP_KEY = AppConfig.get(context).SinaWeiBo.getApp_KEY();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
		// Handles the response carried by the intent that launched this activity.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the running activity is reused, the new intent is handled the same way.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		SinaWeibo.getInstance(context).onResponse(baseResp);
		// The activity exists only to relay the response, so it closes right after passing it on.
		finish();
	}

}
