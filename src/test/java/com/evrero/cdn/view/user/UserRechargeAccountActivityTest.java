/*
 * Opens the recharge screen the way a user would, from the balance screen's button, and checks the
 * amount rules and both outcomes of the Alipay call. setUp asserts a zero balance and that the
 * button starts UserRechargeAccountActivity before building it from that intent. PayTask.setResult
 * decides what the payment call reports, and tearDown resets it to null so one test's answer does
 * not carry into the next.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** The balance and a recharge through Alipay (whose stand-in answers unpaid unless told otherwise). */
@RunWith(RobolectricTestRunner.class)
public class UserRechargeAccountActivityTest {
	private AppSession s;
	private UserRechargeAccountActivity recharge;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().login();
		UserBalanceActivity balance = Robolectric.buildActivity(UserBalanceActivity.class).setup().get();
		assertEquals("￥0.00", ((TextView) balance.findViewById(R.id.tv_balance_price)).getText().toString());
		balance.findViewById(R.id.btn_recharge).performClick();
		Intent next = shadowOf(balance).getNextStartedActivity();
		assertEquals(UserRechargeAccountActivity.class.getName(), next.getComponent().getClassName());
		recharge = AppSession.start(UserRechargeAccountActivity.class, next);
	}

	@After
	public void tearDown() {
		PayTask.setResult(null);
		s.close();
	}

	/**
	 * Fills the amount and submits in one step; invalid input is answered by a toast at once,
	 * while a valid amount goes on to the server and payment.
	 */
	private void pay(String amount) {
		((EditText) recharge.findViewById(R.id.ed_price)).setText(amount);
		recharge.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void anUnpaidRechargeShowsAlipaysAnswerAndLeavesAPendingOrder() throws Exception {
		pay("100");
		AppSession.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
		// With an unpaid answer the screen stays open, yet the server still keeps the order at
		// 100.00 with status "0".
		assertFalse(recharge.isFinishing());
		String orders = s.post("profile/rechargeList", "{\"token\":\"" + DalUtil.getToken(recharge) + "\"}");
		assertTrue(orders, orders.contains("\"price\":\"100.00\",\"status\":\"0\""));
	}

	@Test
	public void aPaidRechargeClosesTheScreen() throws Exception {
		// The answer must be set before submitting, since it is read during the payment that the
		// click starts.
		PayTask.setResult("resultStatus={9000};result={};memo={}");
		pay("50");
		AppSession.waitFor(recharge::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAmountMustBeAWholeNumberAboveZero() {
		// An empty amount and 0 get different messages, checked in that order on the same screen.
		pay("");
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		pay("0");
		assertEquals("充值金额必须大于0", ShadowToast.getTextOfLatestToast());
	}
}
