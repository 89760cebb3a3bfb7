/*
 * Wraps the Tencent SDK for sharing to QQ friends and Qzone as a singleton. The SDK object is
 * created once, from the application context and the app id in AppConfig's QQ settings. Each
 * getInstance call replaces a weak reference to the passed context, which the share methods cast
 * to Activity as the page that launches sharing. Each share builds a Bundle of title, summary,
 * target url, image and app name. It passes a listener that logs results and reports completion or
 * cancel to one static share listener.
 */
package Fast.API.Share;

import Fast.Config.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QQ {
	//单例
	private static QQ instance = null;
	//分享对象
	private Tencent mTencent;
	//qq配置
	private Fast.Const.QQ qq;
	
	//当前上下文
	private Context context;
	
	//发起分享的页面,弱引用以免页面销毁后仍被单例持有
	private WeakReference<Context> activityRef;
	
	private final String TAG = "QQ - Share";
	
	/**
	 * 获得QQ分享的单例
	 */
	public static QQ getInstance(Context context){
		if(instance == null){
			instance = new QQ(context);
		}
		// The reference is reset on each call, so shares launch from the context most recently
		// passed in. That context must be an Activity for the cast in the share methods, and get
		// returns null once it has been collected.
		instance.activityRef = new WeakReference<Context>(context);
		return instance;
	}
	
	/**
	 * 分享事件,返回获得状态参数
	 */
	private static ShareAPIListener _shareListener = null;
	
	/**
	 * 初始化第三方类库
	 * @param context_ 上下文
	 */
	private QQ(Context context_){
		//获得上下文
		context = context_.getApplicationContext();
		//获得qq配置信息
		qq = AppConfig.get(context_).QQ;
		//新建分享对象
		mTencent = Tencent.createInstance(qq.getApp_ID(), context);
	}
	
	/**
	 * 分享结果回调入口,当前为空实现
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 回传对象
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	/**
	 * QQ分享(文字+图片)
	 * @param url 跳转地址
	 * @param title 标题
	 * @param description 内容描述
	 * @param pic_url 图片地址
	 * @param app_name 应用名称
	 */
	public void doToQQ(String url,String title,String description,String pic_url,String app_name){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("imageUrl", pic_url);
		params.putString("appName", app_name);
		params.putInt("cflag", 1);
	    mTencent.shareToQQ((Activity)activityRef.get(), params, new BaseUiListener());
	}
	
	/**
	 * QQ空间转播
	 * @param url 跳转地址
	 * @param title 标题
	 * @param description 内容描述
	 * @param pic_url 图片地址
	 * @param app_name 应用名称
	 */
	public void doToQzone(String url,String title,String description,String pic_url,String app_name){
		final ArrayList<String> imageUrls = new ArrayList<String>();
	    // Qzone takes a list of image urls; an empty pic_url leaves the list empty instead of
	    // adding an empty entry.
	    if(!pic_url.isEmpty())imageUrls.add(pic_url);
	    final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", title);
	    params.putString("summary", description);
	    params.putString("targetUrl", url);
	    params.putStringArrayList("imageUrl", imageUrls);
	    params.putString("appName",app_name);
	    params.putInt("cflag", 1);
	    mTencent.shareToQzone((Activity)activityRef.get(), params, new BaseUiListener());
	}
	
	public void setShareAPIListener(ShareAPIListener shareListener){
		// The field is static, so this sets the one listener that every BaseUiListener reports to.
		_shareListener = shareListener;
	}
	
	//分享结果的回调监听
	private class BaseUiListener implements IUiListener {
	    @Override
	    public void onComplete(Object response) {
	    	//回调成功
	    	Log.d(TAG + " - onComplete", "分享成功");
	    	//响应分享事件
			if(_shareListener != null)
				_shareListener.onSuccess(ShareAPI.QQ);
	    }
	    /**
	     * Errors are only logged; the share listener gets no call on this path.
	     */
	    @Override
	    public void onError(UiError error) {
	    	//回调异常
	    	Log.d(TAG + " - onError:", "code:" + error.errorCode + ", msg:"
	    			+ error.errorMessage + ", detail:" + error.errorDetail);
	    }
	    @Override
	    public void onCancel() {
	    	//回调取消
	    	Log.d(TAG + " - onCancel", "分享取消");
	    	//响应分享事件
			if(_shareListener != null)
				_shareListener.onCancel(ShareAPI.QQ);
	    }
	}
	
}
