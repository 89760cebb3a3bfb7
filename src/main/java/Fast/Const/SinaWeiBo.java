/*
 * Holds the Weibo app key as a string that starts empty and is stored unchecked.
 */
package Fast.Const;

/**
 * @Description 新浪微博配置信息(在BasePage的_OnInit中设置)
 * */
public class SinaWeiBo {
	// 微博应用KEY
	private String App_KEY = "";

	public String getApp_KEY() {
		return App_KEY;
	}

	public void setApp_KEY(String app_KEY) {
		App_KEY = app_KEY;
	}
}
