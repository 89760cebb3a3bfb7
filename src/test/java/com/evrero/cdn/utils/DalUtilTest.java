/*
 * Checks DalUtil's session test after a real login through AppSession, by editing the stored token
 * row directly. The expiry is compared in seconds since the epoch: a time in the past, an empty
 * token and a missing row each make the check fail. Once the user rows are also deleted,
 * getProfile still returns an object whose fields read as empty defaults.
 */
package com.evrero.cdn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrero.cdn.AppSession;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.model.UserTokenModel;

/** The session check every gated screen asks: a stored, non-empty token that has not expired. */
@RunWith(RobolectricTestRunner.class)
public class DalUtilTest {
	private AppSession s;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void theSessionHoldsOnlyWithAnUnexpiredToken() throws Exception {
		s = new AppSession().login();
		assertTrue(DalUtil.isTokenVerify(app));
		// A login token from the server is 32 characters long.
		assertEquals(32, DalUtil.getToken(app).length());

		DalTokenInfo tokens = new DalTokenInfo(app);
		UserTokenModel.TokenInfo row = tokens.findWhere("1=1");
		// An expiry one minute in the past fails the check even though the token is still present.
		row.expires = (int) (System.currentTimeMillis() / 1000) - 60;
		tokens.update(row, row.id);
		assertFalse("expired", DalUtil.isTokenVerify(app));

		row.expires = (int) (System.currentTimeMillis() / 1000) + 3600;
		// With a future expiry, an empty token alone is enough to fail.
		row.token = "";
		tokens.update(row, row.id);
		assertFalse("empty", DalUtil.isTokenVerify(app));

		tokens.deleteWhere("1=1");
		assertFalse("none", DalUtil.isTokenVerify(app));
		// With no token row left, getToken gives an empty string.
		assertEquals("", DalUtil.getToken(app));

		// logged out, the stored profile reads as an empty main account
		new DalUserInfo(app).deleteWhere("1=1");
		// subFlag 0 and an empty company show the default object that getProfile returns when no
		// user row is left.
		assertEquals(0, DalUtil.getProfile(app).subFlag);
		assertEquals("", DalUtil.getProfile(app).company);
	}
}
