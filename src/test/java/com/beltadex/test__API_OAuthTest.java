/*
 * Drives the third-party login page test__API_OAuth. Each provider's sign-in answer is set through
 * its SDK class, the page's image buttons start the logins, and OAuthVerifyFrm sends the answer to
 * the host for checking. An openid the host does not know brings up a WindowDialog with bind and
 * register tabs; one it knows fires the verify event with the account. Each step waits on
 * AppSession until the loading dialog, known by its tipTextView, is gone. The verify helper reads
 * back which account an openid is bound to.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.wxapi.WXEntryActivity;
import com.evrero.cdn.AppSession;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import Fast.API.OAuth.UI.OAuthEvent;
import Fast.API.OAuth.UI.OAuthModel;
import Fast.API.OAuth.UI.OAuthVerifyFrm;
import Fast.Helper.WindowDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party login demo: the sign-in stand-ins answer, the demo host (/App/user_oauth_*) verifies,
 * and an unknown account is bound or registered in the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class test__API_OAuthTest {
	/**
	 * Opened in setUp and closed in tearDown around each test.
	 */
	private AppSession s;
	private test__API_OAuth a;

	@Before
	public void setUp() throws Exception {
		s = new AppSession();
		a = Robolectric.buildActivity(test__API_OAuth.class).setup().get();
	}

	@After
	public void tearDown() {
		// The WeChat-installed flag is set statically, so it is cleared here to keep it from
		// reaching the next test.
		WXAPIFactory.setInstalled(false);
		s.close();
	}

	@Test
	public void qqLoginOfANewUserRegistersAnAccountAndTheNextLoginIsVerified() throws Exception {
		// The QQ sign-in returns openid qq-1, which the host does not know yet, so the
		// bind-or-register dialog appears.
		Tencent.setAnswer(new JSONObject("{\"openid\":\"qq-1\",\"access_token\":\"t1\",\"expires_in\":\"7776000\"}"));
		a.findViewById(R.id.imageView1).performClick();
		WindowDialog dialog = waitForOAuthDialog();
		assertNotNull(find(dialog.view, "绑定已有的账号"));
		// Switches to the register tab first; submit finds buttons only among shown views.
		clickText(dialog.view, "创建新的账号");
		submit(dialog, "创建账号", "alice", "pw-alice");
		AppSession.waitFor(() -> !loadingShown());

		// the next QQ login is accepted by the host: no bind/register dialog any more
		Tencent.setAnswer(new JSONObject("{\"openid\":\"qq-1\",\"access_token\":\"t2\",\"expires_in\":\"7776000\"}"));
		a.findViewById(R.id.imageView1).performClick();
		// Waits until a dialog other than the first is the latest and loading has ended; the next
		// line checks that it is not a bind/register WindowDialog.
		AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !loadingShown());
		assertFalse(ShadowDialog.getLatestDialog() instanceof WindowDialog);
		// A fresh verify for the same openid returns the user name registered above.
		assertEquals("alice", verify("QQ", "qq-1").username);
	}

	@Test
	public void wechatSignInAnswerReachesTheBindOrRegisterDialog() throws Exception {
		WXAPIFactory.setInstalled(true);
		SendAuth.Resp answer = new SendAuth.Resp();
		answer.openId = "wx-1";
		answer.code = "c1";
		WXAPIFactory.setAnswer(answer);
		a.findViewById(R.id.imageView2).performClick();
		// The page launches an intent for WeChat; starting WXEntryActivity with it delivers the
		// answer set above.
		AppSession.start(WXEntryActivity.class, shadowOf(a).getNextStartedActivity());
		assertNotNull(find(waitForOAuthDialog().view, "绑定已有的账号"));
	}

	@Test
	public void weiboLoginBindsAnExistingAccountOnlyWithItsPassword() throws Exception {
		// bob is registered through QQ first, so the Weibo login has an existing account to bind
		// to.
		register("QQ", "qq-2", "bob", "pw-bob");
		Bundle answer = new Bundle();
		answer.putString("uid", "wb-2");
		answer.putString("access_token", "t3");
		answer.putString("expires_in", "3600");
		SsoHandler.setAnswer(answer);
		a.findViewById(R.id.imageView3).performClick();
		WindowDialog dialog = waitForOAuthDialog();

		// The empty user name and the empty password are checked straight away, without waiting;
		// the wrong password goes to the host and leaves wb-2 unbound.
		submit(dialog, "绑定", "", "pw-bob");
		assertEquals("亲,用户名为空?", ShadowToast.getTextOfLatestToast());
		submit(dialog, "绑定", "bob", "");
		assertEquals("亲,密码为空?", ShadowToast.getTextOfLatestToast());
		submit(dialog, "绑定", "bob", "wrong");
		AppSession.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && !loadingShown());
		// null means verify met a bind/register dialog again instead of an account.
		assertEquals(null, verify("SinaWeibo", "wb-2"));

		submit(dialog, "绑定", "bob", "pw-bob");
		AppSession.waitFor(() -> !loadingShown());
		assertEquals("bob", verify("SinaWeibo", "wb-2").username);
	}

	@Test
	public void loginsThatDoNotCompleteOnlyTellTheUser() throws Exception {
		a.findViewById(R.id.imageView2).performClick(); // no WeChat client
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.imageView1).performClick(); // QQ sign-in cancelled
		// settle(100) gives the sign-in result time to arrive before the toast is read.
		AppSession.settle(100);
		assertEquals("QQ登录已取消", ShadowToast.getTextOfLatestToast());
		SsoHandler.setAnswer(new com.sina.weibo.sdk.exception.WeiboException("denied"));
		a.findViewById(R.id.imageView3).performClick();
		AppSession.settle(100);
		assertEquals("微博登录失败:denied", ShadowToast.getTextOfLatestToast());
		// None of the three attempts opened any dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aVerifyTheHostCannotAnswerTellsTheUser() throws Exception {
		// Calls OAuthVerifyFrm directly with a path the host does not serve; the host's error text
		// becomes the toast.
		OAuthVerifyFrm frm = new OAuthVerifyFrm(a);
		frm.setOAuthVerifyUrl("/App/user_oauth_gone");
		OAuthModel m = new OAuthModel();
		m.name = "QQ";
		m.openid = "qq-3";
		m.access_token = "t4";
		frm.user_oauth_verify(m);
		AppSession.waitFor(() -> !loadingShown());
		assertEquals("no such path: /App/user_oauth_gone", ShadowToast.getTextOfLatestToast());
	}

	/** Registers an account bound to a provider's openid through the OAuth dialog's register tab. */
	private void register(String provider, String openid, String user, String pwd) throws Exception {
		// Verifying an unknown openid opens the dialog, and its register tab creates the account.
		OAuthModel m = new OAuthModel();
		m.name = provider;
		m.openid = openid;
		m.access_token = "t0";
		new OAuthVerifyFrm(a).user_oauth_verify(m);
		WindowDialog dialog = waitForOAuthDialog();
		clickText(dialog.view, "创建新的账号");
		submit(dialog, "创建账号", user, pwd);
		AppSession.waitFor(() -> !loadingShown());
		// Dismissed so that later waits only see dialogs opened after this one.
		dialog.dismiss();
	}

	/** The account the host hands back for a provider's openid, through OAuthVerifyFrm; null if none. */
	private OAuthModel verify(String provider, String openid) throws Exception {
		// A list so that the anonymous callback can hand the model out.
		final List<OAuthModel> got = new ArrayList<OAuthModel>();
		// Remembered so that a bind/register dialog raised by this call can be told apart from an
		// older one.
		Dialog before = ShadowDialog.getLatestDialog();
		OAuthVerifyFrm frm = new OAuthVerifyFrm(a);
		frm.setVerifyEvent(new OAuthEvent.OAuthVerifyEvent() {
			@Override
			public void success(OAuthModel model) {
				got.add(model);
			}
		});
		OAuthModel m = new OAuthModel();
		m.name = provider;
		m.openid = openid;
		m.access_token = "t9";
		frm.user_oauth_verify(m);
		// Either the success event delivers the account, or a new WindowDialog shows that the
		// openid is unbound.
		AppSession.waitFor(() -> !got.isEmpty() || ShadowDialog.getLatestDialog() instanceof WindowDialog
				&& ShadowDialog.getLatestDialog() != before);
		if (got.isEmpty()) {
			// Closing that dialog and waiting out loading leaves nothing open for the caller's
			// next step.
			ShadowDialog.getLatestDialog().dismiss();
			AppSession.waitFor(() -> !loadingShown());
			return null;
		}
		AppSession.waitFor(() -> !loadingShown());
		return got.get(0);
	}

	private static WindowDialog waitForOAuthDialog() throws Exception {
		// The dialog must be showing with no loading dialog over it, so its tabs can be used at
		// once.
		AppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WindowDialog
				&& ShadowDialog.getLatestDialog().isShowing() && !loadingShown());
		return (WindowDialog) ShadowDialog.getLatestDialog();
	}

	/** Whether the loading dialog ("正在…") is up. */
	private static boolean loadingShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The loading dialog is the one containing R.id.tipTextView; any other shown dialog
			// does not count.
			if (d.isShowing() && d.findViewById(R.id.tipTextView) != null) return true;
		}
		return false;
	}

	/** Types user name and password into the shown tab and presses its button. */
	private static void submit(WindowDialog dialog, String button, String user, String pwd) {
		// The button's parent holds that tab's inputs, which are found by their username and
		// password tags.
		View page = (View) find(dialog.view, button).getParent();
		((EditText) page.findViewWithTag("username")).setText(user);
		((EditText) page.findViewWithTag("password")).setText(pwd);
		find(dialog.view, button).performClick();
	}

	static void clickText(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView find(View root, String text) {
		// Only shown views match, so a label on a hidden tab is skipped and the visible tab's
		// button is found.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
