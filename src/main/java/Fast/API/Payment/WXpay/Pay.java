/*
 * Builds a WeChat PayReq from the configured app and partner IDs and the prepay ID held in
 * orderNo, signs it and sends it to the WeChat client. The signature is an uppercase MD5 of the
 * request fields, joined as key=value pairs with the API key appended last. pay checks that WeChat
 * is installed before building anything.
 */
package Fast.API.Payment.WXpay;

import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 微信支付:把订单交给微信客户端支付。
 * orderNo 为商户服务端统一下单得到的预支付交易单号(prepay_id);subject、body、total_fee 在服务端下单时使用。
 * 支付结果由微信回调页面(应用包名.wxapi.WXPayEntryActivity)取得并提示。
 */
public class Pay {

	private Context context;
	//商品名称
	private String subject = "";
	//商品详情
	private String body = "";
	//订单号
	private String orderNo = "";
	//金额(元)
	private double total_fee = 0;

	public Pay(Context context) {
		this.context = context;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}

	/**
	 * 调起微信支付
	 */
	public void pay() {
		Fast.Const.WeiXin config = AppConfig.get(context).WeiXin;
		IWXAPI api = WXAPIFactory.createWXAPI(context, config.getApp_ID());
		api.registerApp(config.getApp_ID());
		if (!api.isWXAppInstalled()) {
			UtilHelper.MessageShow(context, "您还未安装微信客户端");
			return;
		}
		PayReq req = new PayReq();
		req.appId = config.getApp_ID();
		req.partnerId = config.getPartner_ID();
		req.prepayId = orderNo;
		req.packageValue = "Sign=WXPay";
		// A random UUID without hyphens gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in whole seconds; for example, 5123 ms gives 5.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		//参数按名称排序后签名
		String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + config.getAPI_KEY();
		req.sign = md5(content);
		if (!api.sendReq(req)) {
			UtilHelper.MessageShow(context, "调起微信支付失败");
		}
	}

	private String md5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02X writes each byte as two uppercase hex digits, with a negative byte such as
				// -1 written as FF, so the 16-byte digest becomes 32 characters.
				sb.append(String.format(Locale.US, "%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the empty string is used as the sign.
			return "";
		}
	}
}
