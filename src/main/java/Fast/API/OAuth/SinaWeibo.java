/*
 * Runs Sina Weibo SSO authorization and maps the returned token to an OAuthModel. Each login
 * builds a fresh AuthInfo from the configured app key, the fixed redirect page and the scope, then
 * an SsoHandler on the context cast to Activity. The callback is called only for a valid session;
 * exceptions and cancels just show a message.
 */
package Fast.API.OAuth;

import Fast.API.OAuth.UI.OAuthModel;
import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

//新浪微博第三方登录,上下文必须是Activity
public class SinaWeibo
{
	//授权回调页(微博开放平台的默认回调页)
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "all";

	private Context context;

	public SinaWeibo(Context context)
	{
		this.context = context;
	}

	//登录,成功后把uid(openid)和access_token交给回调
	public void login(final LoginCallback callback)
	{
		AuthInfo authInfo = new AuthInfo(context, AppConfig.get(context).SinaWeiBo.getApp_KEY(), REDIRECT_URL, SCOPE);
		SsoHandler ssoHandler = new SsoHandler((Activity) context, authInfo);
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values)
			{
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// An expired or incomplete token parsed from the Bundle fails here and ends with a
				// message, without calling the callback.
				if (!token.isSessionValid())
				{
					UtilHelper.MessageShow(context, "微博登录失败");
					return;
				}
				OAuthModel model = new OAuthModel();
				model.name = "SinaWeibo";
				model.openid = token.getUid();
				model.access_token = token.getToken();
				// The expiry time is a long, stored as its decimal text.
				model.expires = String.valueOf(token.getExpiresTime());
				if (callback != null)
					callback.success(model);
			}

			@Override
			public void onWeiboException(WeiboException e)
			{
				UtilHelper.MessageShow(context, "微博登录失败:" + e.getMessage());
			}

			@Override
			public void onCancel()
			{
				UtilHelper.MessageShow(context, "微博登录已取消");
			}
		});
	}
}
