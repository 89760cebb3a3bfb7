/*
 * Holds the QQ app ID as a string that starts empty and is stored unchecked.
 */
package Fast.Const;

/**
 * @Description QQ配置信息(在BasePage的_OnInit中设置)
 * */
public class QQ {
	// QQ互联应用ID
	private String App_ID = "";

	public String getApp_ID() {
		return App_ID;
	}

	public void setApp_ID(String app_ID) {
		App_ID = app_ID;
	}
}
