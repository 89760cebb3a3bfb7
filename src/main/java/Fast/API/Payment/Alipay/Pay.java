/*
 * Builds an Alipay order string, signs it with the merchant RSA private key and hands it to the
 * Alipay SDK. The setters fill the order fields before pay is called. pay reads the partner,
 * seller, notify URL and key from AppConfig, appends the URL-encoded signature, then runs the
 * blocking PayTask on a worker thread. The result is parsed by PayResult and handled on the main
 * thread, where a message is shown before the listener is called.
 */
package Fast.API.Payment.Alipay;

import Fast.Config.AppConfig;
import Fast.Helper.UtilHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

/**
 * 支付宝支付:组织订单信息,用商户私钥签名后交给支付宝SDK。上下文必须是Activity。
 * 商户信息在BasePage的Alipay配置中设置。
 */
public class Pay {

	private Context context;
	//商品名称
	private String subject = "";
	//商品详情
	private String body = "";
	//商户订单号
	private String orderNo = "";
	//金额(元)
	private double total_fee = 0;

	/**
	 * 支付结果事件,resultStatus为9000表示支付成功
	 */
	public interface PayListener {
		void onResult(PayResult result);
	}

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
	 * 开始支付,结果在主线程提示并交给listener(可为null)
	 */
	public void pay(final PayListener listener) {
		Fast.Const.Alipay config = AppConfig.get(context).Alipay;
		// The string that is signed must be exactly the one sent, so orderInfo is left unchanged
		// between signing and appending the signature.
		String orderInfo = getOrderInfo(config);
		String sign = sign(orderInfo, config.getRSA_PRIVATE());
		if (sign == null) {
			UtilHelper.MessageShow(context, "支付宝签名失败,请检查商户私钥");
			return;
		}
		final String payInfo;
		try {
			// The Base64 signature can contain '+', '/' and '='. URL-encoding turns these into
			// %2B, %2F and %3D before the signature is quoted into the request.
			payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			UtilHelper.MessageShow(context, "支付宝签名失败");
			return;
		}
		// A Handler on the main looper lets the message and the listener run on the UI thread,
		// even though PayTask returns on the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		//支付宝的支付接口是阻塞的,在线程中调用
		new Thread() {
			public void run() {
				final String result = new PayTask((Activity) context).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						PayResult payResult = new PayResult(result);
						String status = payResult.getResultStatus();
						if ("9000".equals(status)) {
							UtilHelper.MessageShow(context, "支付成功");
						} else if ("8000".equals(status)) {
							UtilHelper.MessageShow(context, "支付结果确认中");
						} else {
							UtilHelper.MessageShow(context, "支付失败");
						}
						if (listener != null) {
							listener.onResult(payResult);
						}
					}
				});
			};
		}.start();
	}

	//订单信息
	private String getOrderInfo(Fast.Const.Alipay config) {
		String orderInfo = "partner=\"" + config.getPartner() + "\"";
		orderInfo += "&seller_id=\"" + config.getSeller() + "\"";
		orderInfo += "&out_trade_no=\"" + orderNo + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		// Locale.US keeps a dot as the decimal separator, and %.2f rounds to two places, so 12.5
		// becomes 12.50.
		orderInfo += "&total_fee=\"" + String.format(Locale.US, "%.2f", total_fee) + "\"";
		orderInfo += "&notify_url=\"" + config.getNotify_URL() + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	//RSA(SHA1)签名,Base64;私钥为空或无效时返回null
	private String sign(String content, String privateKey) {
		if (privateKey == null || privateKey.isEmpty()) {
			return null;
		}
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 output on one line, so no line breaks end up in the
			// signature.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
