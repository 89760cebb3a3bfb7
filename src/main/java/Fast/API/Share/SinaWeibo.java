/*
 * Shares a text post to Sina Weibo through a process-wide singleton. getInstance builds the share
 * API once with the application context. On every call it also replaces the weak reference to the
 * calling page, which doShare casts to Activity when sending. The listener is static, so all
 * callers share one listener and setting a new one replaces the old. Failures before sending go
 * through fail; the final result arrives through onResponse.
 */
package Fast.API.Share;

import Fast.Config.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.lang.ref.WeakReference;

/**
 * 新浪微博分享(文字+链接),分享结果由WBShareActivity收到后交给onResponse
 */
public class SinaWeibo {
	//单例
	private static SinaWeibo instance = null;
	//微博分享接口
	private IWeiboShareAPI mWeiboShareAPI;
	//当前上下文
	private Context context;
	//发起分享的页面,弱引用以免页面销毁后仍被单例持有;发送分享时必须是Activity
	private WeakReference<Context> activityRef;
	//分享事件
	private static ShareAPIListener _shareListener = null;

	private final String TAG = "SinaWeibo - Share";

	/**
	 * 获得微博分享的单例,每次调用都更新上下文
	 */
	public static SinaWeibo getInstance(Context context) {
		if (instance == null) {
			instance = new SinaWeibo(context);
		}
		// This runs even when the instance already exists, so the share is sent from the page that
		// most recently called getInstance.
		instance.activityRef = new WeakReference<Context>(context);
		return instance;
	}

	private SinaWeibo(Context context) {
		// Holding the application context keeps the singleton from retaining a page.
		this.context = context.getApplicationContext();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.context, AppConfig.get(context).SinaWeiBo.getApp_KEY());
		mWeiboShareAPI.registerApp();
	}

	public void setShareAPIListener(ShareAPIListener shareListener) {
		_shareListener = shareListener;
	}

	/**
	 * 分享到微博
	 * @param url 跳转地址
	 * @param title 标题
	 * @param description 内容描述
	 * @param imageUrl 图片地址(文字分享不带图片,不使用)
	 */
	public void doShare(String url, String title, String description, String imageUrl) {
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			fail("您还未安装新浪微博客户端");
			return;
		}
		TextObject text = new TextObject();
		// Title, description and URL are joined with single spaces; for example, A, B and C give
		// "A B C".
		text.text = title + " " + description + " " + url;
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction identifier.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		if (!mWeiboShareAPI.sendRequest((Activity) activityRef.get(), request)) {
			fail("分享到新浪微博失败");
		}
	}

	/**
	 * 微博返回的分享结果:0成功,1取消,其它失败
	 */
	public void onResponse(BaseResponse baseResp) {
		Log.d(TAG + " - onResponse", "code:" + baseResp.errCode + ", msg:" + baseResp.errMsg);
		// Without a listener, the response is only logged.
		if (_shareListener == null) {
			return;
		}
		switch (baseResp.errCode) {
		case 0:
			_shareListener.onSuccess(ShareAPI.SinaWeiBo);
			break;
		case 1:
			_shareListener.onCancel(ShareAPI.SinaWeiBo);
			break;
		default:
			_shareListener.onFail(ShareAPI.SinaWeiBo, baseResp.errMsg);
			break;
		}
	}

	private void fail(String error) {
		Log.d(TAG + " - onFail", error);
		if (_shareListener != null)
			_shareListener.onFail(ShareAPI.SinaWeiBo, error);
	}
}
