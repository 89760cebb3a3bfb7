/*
 * Builds Alipay mobile payment order text and signs it with the merchant key held in the
 * constants. getOrderInfo joins fixed and caller values into key="value" pairs. sign turns any
 * string into a Base64 RSA signature over its UTF-8 bytes, and getSignType supplies the matching
 * sign_type pair. The class keeps no per-call state.
 */
package com.evrero.cdn.pay.alipay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名。商户号、收款账号和商户私钥为占位值，需替换为正式配置。
 */
public class AplipayUtils {

	// 商户PID
	private static final String PARTNER = "PARTNER_PLACEHOLDER";
	// 商户收款账号
	private static final String SELLER = "SELLER_PLACEHOLDER";
	// 商户私钥，pkcs8格式，Base64
	private static final String RSA_PRIVATE = "RSA_PRIVATE_PLACEHOLDER";

	private static AplipayUtils instance;

	private AplipayUtils() {
	}

	/**
	 * Lazily creates one shared instance; synchronized so two threads cannot both see null and
	 * build two.
	 */
	public static synchronized AplipayUtils getInstance() {
		if (instance == null) {
			instance = new AplipayUtils();
		}
		return instance;
	}

	/**
	 * 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		// Each value is placed between double quotes exactly as given, with no encoding, so the
		// caller must pass text already in the form the pay service expects.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥做RSA(SHA1)签名，Base64；私钥无效时返回 ""
	 */
	public String sign(String content) {
		try {
			// The key is decoded and rebuilt on every call; a malformed key fails here and falls
			// through to the catch.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null content, yields an empty signature instead of an
			// exception, so callers must check for "" before paying.
			Log.e("AplipayUtils", "sign failed: " + e);
			return "";
		}
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
