/*
 * Callbacks for the third-party verification window: one fires on success, the other when a form
 * is submitted, along with its tab type.
 */
package Fast.API.OAuth.UI;

//第三方验证窗口的事件
public class OAuthEvent
{
	//效验通过(或绑定/创建账号成功)之后的事件
	public interface OAuthVerifyEvent
	{
		void success(OAuthModel model);
	}

	//绑定/创建账号页面提交的事件
	public interface OAuthTabEvent
	{
		void submit(OAuthTabType type, OAuthModel model);
	}
}
