package Fast.API.OAuth.UI;

//第三方验证窗口的页面类型
public enum OAuthTabType
{
	//绑定已有的账号
	bind,
	//创建新的账号
	register
}
