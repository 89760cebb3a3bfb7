/*
 * Checks how the app reacts when the server rejects a session the app still holds. Each test logs
 * in through AppSession, then ends that session on the server with a forgotten-password reset done
 * over direct HTTP, as another device would. The app's next request with the old token makes it
 * clear its stored token and user rows. A save from EditActivity then shows a 登录凭证失效 dialog whose
 * confirm button opens LoginActivity, while the profile fetch made by the user tab clears the
 * session without showing any new dialog.
 */
package com.evrero.cdn.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import Fast.View.TabFramentViewV1;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.MainActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.user.LoginActivity;

/** Session expiry: a reply with "error":0 clears the stored session, and offers login where asked to. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {
	/**
	 * Assigned by each test through login(), and closed after each test.
	 */
	private AppSession s;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		s.close();
	}

	/** The password is changed on another device (forgotten-password path): the server drops the session. */
	private void endSessionElsewhere() throws Exception {
		s.post("profile/sendCode", "{\"name\":\"" + s.phone + "\"}");
		// The reset code is read back from the server rather than from any message, then exchanged
		// for a one-time reset token.
		String validated = s.post("profile/validcode", "{\"name\":\"" + s.phone + "\",\"code\":\"" + s.server.smsCode(s.phone) + "\"}");
		String reset = JsonParser.parseString(validated).getAsJsonObject().get("token").getAsString();
		// Changing the password with that reset token makes the server drop the app's login token.
		s.post("profile/passwordUpdate", "{\"token\":\"" + reset + "\",\"new_password\":\"N3w-pass!\",\"new_password2\":\"N3w-pass!\"}");
	}

	@Test
	public void anExpiredSessionIsClearedAndLoginOffered() throws Exception {
		s = new AppSession().login();
		endSessionElsewhere();

		Intent i = new Intent(app, EditActivity.class).putExtra("edit", "data").putExtra("subType", 9)
				.putExtra("is_save", true).putExtra("id", 1);
		EditActivity edit = AppSession.start(EditActivity.class, i);
		((EditText) edit.findViewById(R.id.ed_edit)).setText("web-data");
		// Saving sends a request that still carries the dropped token.
		edit.findViewById(R.id.title_right_btn).performClick();
		AppSession.waitFor(() -> !DalUtil.isTokenVerify(app));
		// Clearing the session empties the stored user-info table, not just the token.
		assertTrue(new DalUserInfo(app).where("1=1").isEmpty());

		// The latest dialog may first be a loading dialog, so the wait holds only once a dialog
		// with a confirm button is showing.
		AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("登录凭证失效", ((TextView) tip.findViewById(R.id.title)).getText().toString());
		assertEquals("登录凭证失效，请重新登录", ((TextView) tip.findViewById(R.id.content)).getText().toString());
		tip.findViewById(R.id.confirm).performClick();
		// Confirming starts LoginActivity from the screen that made the request.
		assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aQuietRequestClearsTheSessionWithoutADialog() throws Exception {
		s = new AppSession().login();
		endSessionElsewhere();
		// the user tab fetches profile/detail quietly
		MainActivity main = AppSession.start(MainActivity.class, null);
		// Kept so that any dialog shown after the tab switch can be told apart from one already
		// open.
		Dialog before = ShadowDialog.getLatestDialog();
		((TabFramentViewV1) main.findViewById(R.id.tab_view)).setTabIndex(2);
		AppSession.waitFor(() -> !DalUtil.isTokenVerify(app));
		// Gives any dialog the rejected request might show time to appear before the check.
		AppSession.settle(200);
		assertTrue(new DalUserInfo(app).where("1=1").isEmpty());
		// Passes if no new dialog appeared, or if a new one is not showing.
		assertFalse(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
	}
}
