/*
 * Sends a WeChat authorization request and receives its result later through the static onResp.
 * The result arrives in a different Activity, so the callback is kept in a static field. Each
 * login that passes the install check replaces that callback, and onResp reads it. A successful
 * result carries the openid and the authorization code, and the code is stored in access_token.
 */
package Fast.API.OAuth;

import Fast.API.OAuth.UI.OAuthModel;
import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信第三方登录:向微信发出授权请求,授权结果由微信回调页面(应用包名.wxapi.WXEntryActivity)交给onResp
public class WeiXin
{
	//登录回调:授权结果在另一个页面(WXEntryActivity)中取得,所以是静态的
	private static LoginCallback callback;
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
		WeiXin.callback = callback;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "fast_weixin_login";
		// If the request cannot be sent, only a message is shown, and the callback stored above
		// stays in place.
		if (!api.sendReq(req))
		{
			UtilHelper.MessageShow(context, "微信登录失败");
		}
	}

	//授权结果,成功后把openid和code(作为access_token,由服务端换取令牌)交给回调
	public static void onResp(Context context, SendAuth.Resp resp)
	{
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
		{
			UtilHelper.MessageShow(context, "微信登录已取消");
			return;
		}
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(resp.openId) || TextUtils.isEmpty(resp.code))
		{
			UtilHelper.MessageShow(context, "微信登录失败");
			return;
		}
		OAuthModel model = new OAuthModel();
		model.name = "WeiXin";
		model.openid = resp.openId;
		model.access_token = resp.code;
		if (callback != null)
			callback.success(model);
	}
}
