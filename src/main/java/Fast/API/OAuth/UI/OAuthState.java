/*
 * Server reply to a verification request, as a status code and an info string.
 */
package Fast.API.OAuth.UI;

//服务器返回的效验状态:state为0表示通过,info为账号信息(Json)或提示文字
public class OAuthState
{
	public int state;
	public String info;
}
