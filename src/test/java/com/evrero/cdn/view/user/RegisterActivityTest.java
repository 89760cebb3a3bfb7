/*
 * Tests RegisterActivity under Robolectric with a session that is not registered at first, so its
 * phone is new to the server. The first test requests an SMS code, advances the main looper's
 * clock to follow the one-minute lock on the code button, registers with the server's code and
 * logs in with the new phone and password. The second shows which fields the form rejects on its
 * own, with the toast asserted right after the click, and which refusals come from the server and
 * must be awaited.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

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

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private AppSession s;
	private RegisterActivity reg;

	@Before
	public void setUp() throws Exception {
		s = new AppSession();
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/**
	 * Sets all four fields; the password is fixed so that a later login can reuse it.
	 */
	private void fill(String mail, String phone, String code) {
		type(R.id.ed_mail, mail);
		type(R.id.ed_pwd, "Secret123");
		type(R.id.ed_phone, phone);
		type(R.id.ed_code, code);
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		type(R.id.ed_phone, s.phone);
		reg.findViewById(R.id.btn_code_get).performClick();
		AppSession.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// the button is locked for a minute, counting down
		Button code = (Button) reg.findViewById(R.id.btn_code_get);
		// The button locks as soon as the code is sent.
		assertFalse(code.isClickable());
		// Idling advances the looper clock so the countdown's delayed ticks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 seconds of a 60-second count the label reads 58 or 57, depending on where the
		// ticks fall; the label itself is the failure message.
		assertTrue(code.getText().toString(), code.getText().toString().matches("5[78]秒后重新获取"));
		// Another 60 seconds takes the count past its end, so the button shows the resend label
		// and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(reg.getString(R.string.user_reg_code_resend), code.getText().toString());
		assertTrue(code.isClickable());
		fill("new@mail.example", s.phone, s.server.smsCode(s.phone));
		reg.findViewById(R.id.btn_reg).performClick();
		AppSession.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));

		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the new account logs in with its phone and password
		LoginActivity login = AppSession.start(LoginActivity.class, next);
		((EditText) login.findViewById(R.id.ed_username)).setText(s.phone);
		((EditText) login.findViewById(R.id.ed_pwd)).setText("Secret123");
		login.findViewById(R.id.btn_login).performClick();
		AppSession.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in with the phone as username shows the account exists with the form's password.
		assertTrue(DalUtil.isTokenVerify(login));
	}

	@Test
	public void theFormRefusesBadFieldsAndShowsTheServersRefusal() throws Exception {
		// Each invalid field is caught before any request, so each toast is read at once.
		fill("not-a-mail", s.phone, "1");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		fill("a@mail.example", "12345", "1");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill("a@mail.example", s.phone, "");
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		// a wrong code: the server refuses, the form stays
		fill("a@mail.example", s.phone, "000000x");
		reg.findViewById(R.id.btn_reg).performClick();
		AppSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());

		// a code for a phone already registered: refused, the countdown stops and the button offers a resend
		s.register();
		type(R.id.ed_phone, s.phone);
		Button code = (Button) reg.findViewById(R.id.btn_code_get);
		code.performClick();
		AppSession.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal ends the countdown and restores the resend label.
		assertEquals(reg.getString(R.string.user_reg_code_resend), code.getText().toString());
		assertTrue(code.isClickable());
	}
}
