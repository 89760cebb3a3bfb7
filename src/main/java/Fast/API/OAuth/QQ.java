/*
 * Starts a QQ login through the Tencent SDK and turns the SDK's response into an OAuthModel. The
 * constructor creates the Tencent instance from the configured app ID. login casts the stored
 * context to Activity, so the context must be an Activity. Only a response with both openid and
 * access_token reaches the callback; errors, cancels and incomplete responses just show a message.
 */
package Fast.API.OAuth;

import Fast.API.OAuth.UI.OAuthModel;
import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

//QQ第三方登录(腾讯开放平台),上下文必须是Activity
public class QQ
{
	private Context context;
	private Tencent mTencent;

	public QQ(Context context)
	{
		this.context = context;
		mTencent = Tencent.createInstance(AppConfig.get(context).QQ.getApp_ID(), context);
	}

	//登录,成功后把openid和access_token交给回调
	public void login(final LoginCallback callback)
	{
		mTencent.login((Activity) context, "all", new IUiListener() {
			@Override
			public void onComplete(Object response)
			{
				JSONObject json;
				try {
					// The response may be a JSONObject or another object. Anything that cannot be
					// parsed becomes an empty object, and optString then yields empty strings, so
					// the check below reports it as a failure.
					json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
				} catch (Exception e) {
					json = new JSONObject();
				}
				OAuthModel model = new OAuthModel();
				model.name = "QQ";
				model.openid = json.optString("openid");
				model.access_token = json.optString("access_token");
				model.expires = json.optString("expires_in");
				if (model.openid.isEmpty() || model.access_token.isEmpty())
				{
					UtilHelper.MessageShow(context, "QQ登录失败");
					return;
				}
				if (callback != null)
					callback.success(model);
			}

			@Override
			public void onError(UiError error)
			{
				UtilHelper.MessageShow(context, "QQ登录失败:" + error.errorMessage);
			}

			@Override
			public void onCancel()
			{
				UtilHelper.MessageShow(context, "QQ登录已取消");
			}
		});
	}
}
