/*
 * Exercises LoginActivity under Robolectric against a freshly registered session: submitting
 * credentials, the stored token and profile, remembered accounts in their drop-down list, the
 * auto-login switch, and the dialog shown once the server has ended the session. logIn() only
 * types and clicks. Results that depend on the server are awaited by polling the latest toast,
 * dialog or stored profile, while checks the screen makes itself are asserted right after the
 * click. DalUtil reads back what the screen stored, and row() lays the list out so that its rows
 * exist as child views.
 */
package com.evrero.cdn.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalUserRecord;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AppSession s;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		s = new AppSession().register();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.close();
	}

	/**
	 * Fills both fields and clicks login without waiting for any answer.
	 */
	private void logIn(String user, String pwd) {
		((EditText) login.findViewById(R.id.ed_username)).setText(user);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginStoresTheSessionAndOpensMain() throws Exception {
		logIn(s.username, s.password);
		AppSession.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));

		// A verified token is what marks the stored session as a login.
		assertTrue(DalUtil.isTokenVerify(login));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(s.username, DalUtil.getUserRecord(login).get(0).account);
		// the profile fetched after login is stored
		AppSession.waitFor(() -> DalUtil.getProfile(login) != null && DalUtil.getProfile(login).id != 0);
		assertEquals(s.username, DalUtil.getProfile(login).name);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsAWrongPassword() throws Exception {
		logIn("", s.password);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A password of only spaces is refused as empty.
		logIn(s.username, "  ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		logIn(s.username, "wrong-" + s.password);
		AppSession.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DalUtil.isTokenVerify(login));
		// A refused login stores no verified token and opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedAccountsFillTheFieldAndCanBeDeleted() throws Exception {
		DalUserRecord records = new DalUserRecord(login);
		for (String account : new String[] { "13900000001", "13900000002" }) {
			UserInfoModel.UserRecord r = new UserInfoModel.UserRecord();
			r.account = account;
			r.time = System.currentTimeMillis() + account.hashCode() % 7;
			records.save(r);
		}
		View drop = login.findViewById(R.id.rel_records);
		ListView list = (ListView) login.findViewById(R.id.record_list);

		// Opening the drop-down shows one row for each stored record.
		login.findViewById(R.id.iv_user_show).performClick();
		assertEquals(View.VISIBLE, drop.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Picking row 1 copies that adapter item into the username field and closes the drop-down.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(list.getAdapter().getItem(1), ((EditText) login.findViewById(R.id.ed_username)).getText().toString());
		assertEquals(View.GONE, drop.getVisibility());

		login.findViewById(R.id.iv_user_show).performClick();
		// The delete icon removes the record from storage and from the adapter; deleting the last
		// one also hides the drop-down.
		row(list, 0).findViewById(R.id.listview_item_icon).performClick();
		assertEquals(1, DalUtil.getUserRecord(login).size());
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.listview_item_icon).performClick();
		assertTrue(DalUtil.getUserRecord(login).isEmpty());
		assertEquals(View.GONE, drop.getVisibility());
	}

	@Test
	public void atMostFiveAccountsAreRememberedNewestFirst() throws Exception {
		DalUserRecord records = new DalUserRecord(login);
		for (int i = 1; i <= 5; i++) {
			UserInfoModel.UserRecord r = new UserInfoModel.UserRecord();
			r.account = "1390000000" + i;
			// Times of 1000 to 5000 fix the order of the five records.
			r.time = 1000L * i; // 13900000001 is the oldest
			records.save(r);
		}
		logIn(s.username, s.password);
		AppSession.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		List<UserInfoModel.UserRecord> kept = DalUtil.getUserRecord(login);
		// Five stored records plus the new login make six; the cap of five drops the oldest,
		// 13900000001, leaving the new login at index 0 and 13900000002 at index 4.
		assertEquals(5, kept.size());
		assertEquals(s.username, kept.get(0).account);
		assertEquals("13900000002", kept.get(4).account);
	}

	@Test
	public void aSessionEndedElsewhereLeadsBackToLogin() throws Exception {
		logIn(s.username, s.password);
		// Waits for the profile so the login has fully completed before the server ends the
		// session.
		AppSession.waitFor(() -> DalUtil.getProfile(login).id != 0);
		// the password is reset on another device: the server ends the session
		s.post("profile/sendCode", "{\"name\":\"" + s.phone + "\",\"type\":1}");
		// Uses the reset API directly: validcode answers with a reset token, which passwordUpdate
		// then takes.
		String reset = JsonParser.parseString(s.post("profile/validcode", "{\"name\":\"" + s.phone + "\",\"type\":1,\"code\":\""
				+ s.server.smsCode(s.phone) + "\",\"need_captcha\":0}")).getAsJsonObject().get("token").getAsString();
		s.post("profile/passwordUpdate", "{\"token\":\"" + reset + "\",\"new_password\":\"Other789\",\"new_password2\":\"Other789\"}");

		UserCouponActivity coupons = Robolectric.buildActivity(UserCouponActivity.class).setup().get();
		// The latest dialog may have no title view, so its type is checked before the cast;
		// waiting ends once the dialog titled as an invalid login credential appears.
		AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title) instanceof TextView
				&& "登录凭证失效".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
		// The stored token and profile are already cleared before the user confirms.
		assertFalse(DalUtil.isTokenVerify(coupons));
		assertEquals(0, DalUtil.getProfile(coupons).id);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent next = shadowOf(coupons).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void autoLoginSwitchIsSavedAtOnce() {
		// Auto-login starts switched on.
		assertTrue(SPHelper.getInstance(login).getIsAutoLogin());
		login.findViewById(R.id.tv_login_check).performClick();
		// Read straight after the click, so the switch is saved as soon as it changes.
		assertFalse(SPHelper.getInstance(login).getIsAutoLogin());
		assertEquals(R.drawable.login_check,
				shadowOf(((ImageView) login.findViewById(R.id.iv_login_check)).getDrawable()).getCreatedFromResId());

		// A new screen reads the saved off state and shows the same login_check image.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(R.drawable.login_check,
				shadowOf(((ImageView) again.findViewById(R.id.iv_login_check)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.iv_login_check).performClick();
		assertTrue(SPHelper.getInstance(login).getIsAutoLogin());
	}

	private static View row(ListView list, int position) {
		// Without a measure and layout the ListView has no child views; 480 wide and at most 800
		// high fits the few rows used here.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 800);
		// Child indexes count from the first visible row, so the position is offset by it.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(v);
		return v;
	}
}
