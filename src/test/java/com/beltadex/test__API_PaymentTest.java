/*
 * Runs the Alipay and WeChat pay pages and reads each outcome from the latest toast. Alipay signs
 * the order with the RSA key held in AppConfig. Without a key it stops at once; with a freshly
 * generated 1024-bit key it goes on and reports unpaid. WeChat pay stops when no client is
 * installed. With one marked installed, the intent the page launches is passed to
 * WXPayEntryActivity, and the answer set on WXAPIFactory decides the toast.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.evrero.app.wxapi.WXPayEntryActivity;
import com.evrero.cdn.AppSession;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import Fast.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;

/** The Alipay and WeChat pay demos; the stand-ins answer unpaid, and no WeChat client is installed unless a test sets it. */
@RunWith(RobolectricTestRunner.class)
public class test__API_PaymentTest {

	@Test
	public void alipaySignsTheOrderAndShowsThatItWasNotPaid() throws Exception {
		Activity a = Robolectric.buildActivity(test__API_Payment_Alipay.class).setup().get();
		// Any valid key will do; getEncoded gives the PKCS#8 private key, and NO_WRAP keeps its
		// Base64 on one line for setRSA_PRIVATE.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		AppConfig.get(a).Alipay.setRSA_PRIVATE(Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
		// Clears earlier toasts so the wait below can only match a toast from this click.
		ShadowToast.reset();
		a.findViewById(R.id.button1).performClick();
		// The payment finishes after the click returns, so the test waits for the toast instead of
		// reading it straight away.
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

	@Test
	public void wechatPayShowsTheAnswerOfTheWechatClient() {
		WXAPIFactory.setInstalled(true);
		try {
			Activity a = Robolectric.buildActivity(test__API_Payment_WXpay.class).setup().get();
			a.findViewById(R.id.button1).performClick();
			AppSession.start(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
			// With no answer set, the entry activity reports cancelled; after a plain BaseResp is
			// set, the next round reports success.
			assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
			WXAPIFactory.setAnswer(new BaseResp());
			a.findViewById(R.id.button1).performClick();
			AppSession.start(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Reset in finally so that a failed assertion cannot leave the client marked installed
			// for other tests.
			WXAPIFactory.setInstalled(false);
		}
	}
}
