package com.beltadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Base64;

import com.evrero.cdn.AppSession;

import Fast.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;

/** The Alipay and WeChat pay demos; the Alipay stand-in answers unpaid, no WeChat client is installed. */
@RunWith(RobolectricTestRunner.class)
public class test__API_PaymentTest {

	@Test
	public void alipaySignsTheOrderAndShowsThatItWasNotPaid() throws Exception {
		Activity a = Robolectric.buildActivity(test__API_Payment_Alipay.class).setup().get();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		AppConfig.get(a).Alipay.setRSA_PRIVATE(Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
		ShadowToast.reset();
		a.findViewById(R.id.button1).performClick();
		AppSession.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alipayWithoutTheMerchantKeyRefusesToStart() {
		Activity a = Robolectric.buildActivity(test__API_Payment_Alipay.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		assertEquals("支付宝签名失败,请检查商户私钥", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatPayNeedsTheWechatClient() {
		Activity a = Robolectric.buildActivity(test__API_Payment_WXpay.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
