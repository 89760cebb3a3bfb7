/*
 * Drives the forgotten-password flow under Robolectric against the session's server.
 * ForgetPwdActivity takes the phone and SMS code and passes the phone to UpdatePwdActivity in the
 * "phone" extra; that screen sets the new password and leads to LoginActivity. Each test starts
 * from a fresh registered session and a fresh ForgetPwdActivity, and verify() runs askCode() and
 * the code submission so a test can begin on the update screen. Server answers arrive
 * asynchronously, so each step that depends on the server polls the latest toast through
 * AppSession.waitFor.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

/** Forgotten password: ForgetPwdActivity (phone and SMS code), then UpdatePwdActivity (new password). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	/**
	 * Registered in setUp and closed in tearDown; its phone, username, password and server serve
	 * every step of a test.
	 */
	private AppSession s;
	private ForgetPwdActivity forget;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().register();
		forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Asks for an SMS code for the session's phone and returns only once the code-sent toast
	 * shows, so the server then holds a code to read back.
	 */
	private void askCode() throws Exception {
		type(forget, R.id.ed_phone, s.phone);
		forget.findViewById(R.id.btn_code_get).performClick();
		AppSession.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
	}

	private UpdatePwdActivity verify() throws Exception {
		askCode();
		// The code is read from the session's server, so it is the one just sent.
		type(forget, R.id.ed_code, s.server.smsCode(s.phone));
		forget.findViewById(R.id.btn_submit).performClick();
		// The next screen starts only after the server answers, so the test polls until an intent
		// is queued before taking it.
		AppSession.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(UpdatePwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(s.phone, next.getStringExtra("phone"));
		// Builds the update screen from the very intent the forget screen sent, so it receives the
		// verified phone.
		return AppSession.start(UpdatePwdActivity.class, next);
	}

	@Test
	public void resetThePasswordThenLogInWithIt() throws Exception {
		UpdatePwdActivity update = verify();
		// the reset token is stored but is no login
		assertFalse(DalUtil.getToken(update).isEmpty());
		// A token is stored, yet isTokenVerify is false, so the user is not logged in.
		assertFalse(DalUtil.isTokenVerify(update));

		type(update, R.id.ed_pwd, "NewPass456");
		type(update, R.id.ed_pwd_sure, "NewPass456");
		update.findViewById(R.id.btn_submit).performClick();
		AppSession.waitFor(() -> "密码修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(update).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = AppSession.start(LoginActivity.class, next);
		type(login, R.id.ed_username, s.username);
		type(login, R.id.ed_pwd, s.password);
		login.findViewById(R.id.btn_login).performClick();
		// The old password must fail before the new one is tried.
		AppSession.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.ed_pwd, "NewPass456");
		login.findViewById(R.id.btn_login).performClick();
		AppSession.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DalUtil.isTokenVerify(login));
	}

	@Test
	public void aWrongCodeOrAnUnknownPhoneIsRefused() throws Exception {
		type(forget, R.id.ed_phone, "13999999999");
		forget.findViewById(R.id.btn_code_get).performClick();
		AppSession.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		askCode();
		// An empty code is refused at once with no server round trip, so no waitFor comes before
		// the assertion.
		type(forget, R.id.ed_code, "");
		forget.findViewById(R.id.btn_submit).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Prefixing "x" makes a code that differs from the real one, so only the server can refuse
		// it.
		type(forget, R.id.ed_code, "x" + s.server.smsCode(s.phone));
		forget.findViewById(R.id.btn_submit).performClick();
		AppSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void theNewPasswordMustBeTypedTwiceAlike() throws Exception {
		UpdatePwdActivity update = verify();
		type(update, R.id.ed_pwd, "NewPass456");
		type(update, R.id.ed_pwd_sure, "NewPass457");
		update.findViewById(R.id.btn_submit).performClick();
		// The mismatch is caught on the screen, so the toast is read straight after the click.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getNextStartedActivity());

		// without the phone of a verified number the screen does not stay
		UpdatePwdActivity bare = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		// Built with no intent, so no phone extra is present.
		assertTrue(bare.isFinishing());
	}
}
