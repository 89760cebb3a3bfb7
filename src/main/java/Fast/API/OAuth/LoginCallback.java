/*
 * Receives the filled-in user model after a third-party login succeeds.
 */
package Fast.API.OAuth;

import Fast.API.OAuth.UI.OAuthModel;

//第三方登录成功之后的回调
public interface LoginCallback
{
	void success(OAuthModel model);
}
