/*
 * Singleton share menu. getInstance keeps one Manager that holds the QQ, WeiXin and SinaWeibo
 * helpers and a full-screen popup. Callers set url, title, description, image url and app name,
 * then call show. show slides the popup up from the bottom and makes this Manager the click
 * handler for six buttons found by their labels. onClick picks the target from the clicked view's
 * tag and calls the matching helper with the stored fields, or copies url to the clipboard.
 * setShareAPIListener passes one result listener to all three helpers; the constructor creates
 * them first.
 */
package Fast.API.Share;

import Fast.Helper.EffectsHelper;
import Fast.Helper.UtilHelper;
import Fast.Helper.WindowPopup;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.beltadex.R;

public class Manager implements View.OnClickListener{
	
	//单例模式,使得无论调用多少次,此Helper值只为一个
	private static Manager instance = null;
	
	//视图上下文
	private Context context;
	
	//声明三大类分享控件
	public WeiXin weiXin = null;
	/**
	 * These stay null until the constructor assigns them; onClick still checks each one before
	 * use.
	 */
	public SinaWeibo sinaWeibo = null;
	public QQ qq = null;
	
	//分享弹出界面
	private WindowPopup windowPopup;
	
	//该分享内容的Url
	private String url = "";
	//该分享内容的Title
	private String title = "";
	//该分享内容的Description
	private String description = "";
	//该分享内容的ImageUrl
	private String imageUrl = "";
	//该分享内容的App Name
	private String appName = "";
	
	//条目点击事件
	public FXmangerEvent FXmangerEvent = null;
	public interface FXmangerEvent{
		public void FXCallback(int msg, String message);
	}
	
	private ShareAPIListener _shareListener = null;
	
	/**
	 * 设置分享事件,返回获得状态参数
	 * @param _listener 分享事件
	 */
	public void setShareAPIListener(ShareAPIListener _listener){
		this._shareListener = _listener;
		qq.setShareAPIListener(this._shareListener);
		weiXin.setShareAPIListener(_shareListener);
		sinaWeibo.setShareAPIListener(_shareListener);
	}
	
	/**
	 * 获得分享管理的单例
	 */
	public static Manager getInstance(Context context){
		// A call with a different context rebinds the manager, its popup, QQ and Weibo to that
		// context.
		if(instance == null){
			instance = new Manager(context);
		}else if(instance.context != context){
			// Only qq, sinaWeibo and the popup are replaced here; weiXin keeps the helper created
			// with the first context.
			instance.context = context;
			instance.qq = QQ.getInstance(context);
			instance.sinaWeibo = SinaWeibo.getInstance(context);
			// The new popup has no click handlers until show registers them again.
			instance.windowPopup = new WindowPopup(context, R.layout.default_api_share_manger,WindowPopup.WindowType.FullScreen);
		}
		return instance;
	}
	
	/**
	 * 初始化第三方类库
	 * @param context 上下文
	 */
	private Manager(Context context){
		//获得上下文
		this.context = context;
		//新建分享类对象
		qq = QQ.getInstance(this.context);
		weiXin = WeiXin.getInstance(this.context);
		sinaWeibo = SinaWeibo.getInstance(this.context);
		//新建快捷分享菜单
		windowPopup = new WindowPopup(context, R.layout.default_api_share_manger,WindowPopup.WindowType.FullScreen);
	}
	
	/**
	 * 设置应用的名称，用于QQ好友和QQ空间
	 */
	public void setAppName(String appName){
		this.appName = appName;
	}
	
	/**
	 * 设置分享内容的地址
	 */
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 设置应用的标题
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * 设置应用的描述
	 */
	public void setDescription(String description){
		this.description = description;
	}
	
	/**
	 * 设置应用的图片地址
	 */
	public void setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
	}
	
	/**
	 * 显示分享菜单
	 * @param view 用于弹出分享菜单的视图
	 */
	public void show(View view){
		//设置动画
		windowPopup.view.setAnimation(EffectsHelper.getAnimation(context, R.anim.slide_bottom_to_top));
		//从下部弹出
		windowPopup.show(view, Gravity.BOTTOM);
		//返回事件
		windowPopup.view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowPopup.hide();
			}
		});
		//为每个可点击的按钮注册事件
		windowPopup.__.get("QQ好友").setOnClickListener(this);
		windowPopup.__.get("QQ空间").setOnClickListener(this);
		windowPopup.__.get("微信好友").setOnClickListener(this);
		windowPopup.__.get("微信朋友圈").setOnClickListener(this);
		windowPopup.__.get("新浪微博").setOnClickListener(this);
		windowPopup.__.get("复制链接").setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void copy(String str){
		// From API 12 upward the content clipboard is used with a plain-text ClipData. At API 11
		// or below, the older text clipboard's setText is used.
		if (Build.VERSION.SDK_INT > 11) {
			// 得到剪贴板管理器
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("newPlainTextLabel", str);
			clipboard.setPrimaryClip(clipData);
		} else {
			// 得到剪贴板管理器
			android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			c.setText(str);
		}

	}
	
	@Override
	public void onClick(View v) {
		// A view with a null tag is ignored. Each share branch also checks its helper is not null.
		// The copy branch needs no helper and copies whatever url was last set.
		Object tag = v.getTag();
		if(tag != null){
			
			//QQ好友
			if(tag.equals("QQ好友") && qq != null){
				// For the QQ friends button the prompt is the fixed prefix followed by the tag
				// label.
				UtilHelper.MessageShow(context, "正在分享到" + tag);
				qq.doToQQ(url, title, description, imageUrl,appName);
			}
			
			//QQ空间
			if(tag.equals("QQ空间") && qq != null){
				UtilHelper.MessageShow(context, "正在分享到" + tag);
				qq.doToQzone(url, title, description, imageUrl,appName);
			}
			
			//微信好友
			if(tag.equals("微信好友") && weiXin != null){
				UtilHelper.MessageShow(context, "正在分享到" + tag);
				weiXin.doShare(WeiXin.ShareType.HaoYou,url,title,description,imageUrl);
			}
			
			//微信朋友圈
			if(tag.equals("微信朋友圈") && weiXin != null){
				UtilHelper.MessageShow(context, "正在分享到" + tag);
				weiXin.doShare(WeiXin.ShareType.PengYouQuan,url,title,description,imageUrl);
			}
			
			//新浪微博
			if(tag.equals("新浪微博") && sinaWeibo != null){
				UtilHelper.MessageShow(context, "正在分享到" + tag);
				sinaWeibo.doShare(url, title, description, imageUrl);
			}
			
			//复制链接
			if(tag.equals("复制链接")){
				copy(url);
				UtilHelper.MessageShow(context, "复制链接成功");
			}
			
		}
	}
}
