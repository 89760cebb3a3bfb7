/*
 * Shares a webpage to a WeChat friend or to Moments through a singleton that registers the app ID
 * once with the application context. doShare checks that WeChat is installed, then downloads and
 * scales the thumbnail and sends the request on a worker thread. Results come back through the
 * static onResp. Send failures go through fail, which posts the listener call to the main thread.
 * The listener is static and shared by every caller.
 */
package Fast.API.Share;

import Fast.Config.AppConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享(网页),分享到微信好友或朋友圈
 */
public class WeiXin {
	//单例
	private static WeiXin instance = null;
	//微信接口
	private IWXAPI api;
	//分享事件
	private static ShareAPIListener _shareListener = null;

	private final String TAG = "WeiXin - Share";

	public enum ShareType {
		HaoYou, // 微信好友
		PengYouQuan // 微信朋友圈
	}

	/**
	 * 获得微信分享的单例
	 */
	public static WeiXin getInstance(Context context) {
		// Only the first call's context is used; later calls return the same instance.
		if (instance == null) {
			instance = new WeiXin(context);
		}
		return instance;
	}

	private WeiXin(Context context) {
		String appId = AppConfig.get(context).WeiXin.getApp_ID();
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
		api.registerApp(appId);
	}

	public void setShareAPIListener(ShareAPIListener shareListener) {
		_shareListener = shareListener;
	}

	/**
	 * 分享网页
	 * @param type 好友或朋友圈
	 * @param url 跳转地址
	 * @param title 标题
	 * @param description 内容描述
	 * @param imageUrl 缩略图地址
	 */
	public void doShare(final ShareType type, final String url, final String title, final String description, final String imageUrl) {
		if (!api.isWXAppInstalled()) {
			fail("您还未安装微信客户端");
			return;
		}
		//缩略图需要下载,在线程中组织消息并发送
		new Thread() {
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// The thumbnail download runs here, off the main thread; if it fails, thumbData is
				// left null.
				msg.thumbData = getThumb(imageUrl);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				// PengYouQuan selects the timeline scene; HaoYou, or any other value, sends to a
				// single chat.
				req.scene = type == ShareType.PengYouQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				if (!api.sendReq(req)) {
					fail("分享到微信失败");
				}
			};
		}.start();
	}

	//分享结果,由微信回调页面(WXEntryActivity)交来
	public static void onResp(SendMessageToWX.Resp resp) {
		if (_shareListener == null)
			return;
		// ERR_OK maps to success and ERR_USER_CANCEL to cancel; every other code becomes a failure
		// carrying the error text.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			_shareListener.onSuccess(ShareAPI.WeiXin);
		else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			_shareListener.onCancel(ShareAPI.WeiXin);
		else
			_shareListener.onFail(ShareAPI.WeiXin, resp.errStr);
	}

	//缩略图(100x100的JPEG),取不到时为null
	private byte[] getThumb(String imageUrl) {
		if (imageUrl == null || imageUrl.isEmpty()) {
			return null;
		}
		try {
			InputStream in = new URL(imageUrl).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp == null) {
				return null;
			}
			// Scales to exactly 100x100 without keeping the aspect ratio, then compresses at JPEG
			// quality 85.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return out.toByteArray();
		} catch (Exception e) {
			Log.d(TAG, "缩略图获取失败:" + e.getMessage());
			return null;
		}
	}

	//在主线程响应失败事件
	private void fail(final String error) {
		Log.d(TAG + " - onFail", error);
		// fail is called from both the calling thread and the worker thread, so the listener call
		// is always posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_shareListener != null)
					_shareListener.onFail(ShareAPI.WeiXin, error);
			}
		});
	}
}
