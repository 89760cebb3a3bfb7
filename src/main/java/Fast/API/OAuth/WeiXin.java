package Fast.API.OAuth;

import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信第三方登录:向微信发出授权请求,授权结果由微信回调页面(wxapi.WXEntryActivity)取得,本框架中没有这个页面
public class WeiXin
{
	private Context context;
	private IWXAPI api;

	public WeiXin(Context context)
	{
		this.context = context;
		String appId = AppConfig.get(context).WeiXin.getApp_ID();
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	public void login(LoginCallback callback)
	{
		if (!api.isWXAppInstalled())
		{
			UtilHelper.MessageShow(context, "您还未安装微信客户端");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "fast_weixin_login";
		if (!api.sendReq(req))
		{
			UtilHelper.MessageShow(context, "微信登录失败");
		}
	}
}
