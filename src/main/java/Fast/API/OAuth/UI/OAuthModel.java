/*
 * Plain holder for a third-party login result plus the site account entered for it. Each field
 * defaults to an empty string rather than null.
 */
package Fast.API.OAuth.UI;

//第三方登录的用户信息,以及输入的本站账号
public class OAuthModel
{
	//第三方名称:QQ,WeiXin,SinaWeibo
	public String name = "";
	public String access_token = "";
	public String openid = "";
	//授权过期时间
	public String expires = "";
	public String nickname = "";
	//头像地址
	public String avatar = "";
	public String sex = "";
	public String birthday = "";
	//本站账号的用户名和密码
	public String username = "";
	public String password = "";
}
