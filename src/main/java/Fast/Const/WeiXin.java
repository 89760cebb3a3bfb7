/*
 * Holds three WeChat settings, the app ID, merchant ID and API key, as strings that start empty.
 * Setters store values unchecked, and getters return them unchanged.
 */
package Fast.Const;

/**
 * @Description 微信配置信息(在BasePage的_OnInit中设置)
 * 由 API.Share.WeiXin, API.OAuth.WeiXin 和 API.Payment.WXpay.Pay 读取
 * */
public class WeiXin {
	// 微信开放平台应用ID
	private String App_ID = "";

	// 微信支付商户号
	private String Partner_ID = "";

	// 微信支付商户API密钥
	private String API_KEY = "";

	public String getApp_ID() {
		return App_ID;
	}

	public void setApp_ID(String app_ID) {
		App_ID = app_ID;
	}

	public String getPartner_ID() {
		return Partner_ID;
	}

	public void setPartner_ID(String partner_ID) {
		Partner_ID = partner_ID;
	}

	public String getAPI_KEY() {
		return API_KEY;
	}

	public void setAPI_KEY(String apiKey) {
		API_KEY = apiKey;
	}
}
