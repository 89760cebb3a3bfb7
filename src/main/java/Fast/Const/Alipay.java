/*
 * Holds the Alipay payment settings as four strings that start empty. Each getter returns whatever
 * its setter last stored, with no validation, trimming or null check.
 */
package Fast.Const;

/**
 * @Description 支付宝配置信息(在BasePage的_OnInit中设置)
 * 由 API.Payment.Alipay.Pay 读取
 * */
public class Alipay {
	// 支付宝合作者身份ID
	private String Partner = "";

	// 支付宝收款账号
	private String Seller = "";

	// 商户RSA私钥(PKCS8,Base64)
	private String RSA_PRIVATE = "";

	// 支付结果通知地址
	private String Notify_URL = "";

	public String getPartner() {
		return Partner;
	}

	public void setPartner(String partner) {
		Partner = partner;
	}

	public String getSeller() {
		return Seller;
	}

	public void setSeller(String seller) {
		Seller = seller;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String rsaPrivate) {
		RSA_PRIVATE = rsaPrivate;
	}

	public String getNotify_URL() {
		return Notify_URL;
	}

	public void setNotify_URL(String notify_URL) {
		Notify_URL = notify_URL;
	}
}
