/*
 * Tests the user tab of MainActivity, index 2 of TabFramentViewV1, with and without a session,
 * plus the version check behind rel_version. The login tests compare the shown profile with the
 * server's. The avatar test sets a red PNG through UserPersonalSetActivity and expects it back
 * from the disk cache after the server stops. The version tests cover a newer version, no newer
 * version, a stopped server, a non-JSON answer, and leaving the screen before the answer arrives.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import Fast.View.TabFramentViewV1;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.EvreRoApplication;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.service.UpdateService;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserAboutUsActivity;
import com.evrero.cdn.view.user.UserBalanceActivity;
import com.evrero.cdn.view.user.UserCouponActivity;
import com.evrero.cdn.view.user.UserMessageActivity;
import com.evrero.cdn.view.user.UserPayActivity;
import com.evrero.cdn.view.user.UserPersonalSetActivity;
import com.evrero.cdn.view.user.UserRechargeAccountActivity;
import com.evrero.cdn.view.user.UserRechargeActivity;
import com.evrero.cdn.view.user.UserSetActivity;
import com.evrero.cdn.view.user.UserTicketActivity;

/** The user tab: login offered without a session, the profile and its rows with one, the version check. */
@RunWith(RobolectricTestRunner.class)
public class FraUserTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	private static MainActivity userTab() {
		MainActivity main = AppSession.start(MainActivity.class, null);
		((TabFramentViewV1) main.findViewById(R.id.tab_view)).setTabIndex(2);
		// Runs queued main-looper work so the tab's views are set up before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	private static String open(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Returns null when the click started nothing, so a row that opens no screen fails its
		// assertEquals instead of throwing.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutItOffersLogin() throws Exception {
		s = new AppSession();
		MainActivity main = userTab();
		assertEquals("点击登录", text(main, R.id.tv_user_name));
		assertEquals(LoginActivity.class.getName(), open(main, R.id.tv_user_name));
		assertEquals(LoginActivity.class.getName(), open(main, R.id.rel_coupon));
		assertEquals(LoginActivity.class.getName(), open(main, R.id.rel_set));
		// About us opens without a session; the other rows send the user to login.
		assertEquals(UserAboutUsActivity.class.getName(), open(main, R.id.rel_about));
	}

	@Test
	public void loggedInItShowsTheProfileFromTheServerAndEachRowOpensItsScreen() throws Exception {
		s = new AppSession().login();
		// a stale stored profile is shown first, then replaced by profile/detail
		DalUserInfo users = new DalUserInfo(RuntimeEnvironment.getApplication());
		// The stored profile is given a stale name and a coupon total of 9. The checks below pass
		// only once profile/detail has replaced these with the server's values: balance 0.00 and
		// one coupon.
		UserInfoModel.UserProfile stale = DalUtil.getProfile(RuntimeEnvironment.getApplication());
		stale.name = "旧名字";
		stale.coupontotal = "9";
		users.update(stale, stale.id);

		MainActivity main = userTab();
		AppSession.waitFor(() -> s.username.equals(text(main, R.id.tv_user_name)));
		assertEquals("0.00", text(main, R.id.tv_user_balance));
		assertEquals("1张", text(main, R.id.tv_coupon_count));

		// rows and screens are parallel arrays: the view at rows[i] must start screens[i].
		int[] rows = { R.id.iv_user_header, R.id.rel_coupon, R.id.tv_user_balance, R.id.rel_pay, R.id.rel_finance,
				R.id.rel_consume, R.id.rel_message, R.id.rel_set, R.id.rel_ticket, R.id.rel_about };
		Class<?>[] screens = { UserPersonalSetActivity.class, UserCouponActivity.class, UserBalanceActivity.class,
				UserRechargeAccountActivity.class, UserRechargeActivity.class, UserPayActivity.class,
				UserMessageActivity.class, UserSetActivity.class, UserTicketActivity.class, UserAboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), open(main, rows[i]));
		}
	}

	/**
	 * NATIVE graphics mode is used so bitmaps hold real pixels that isRed can read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCachedAvatarIsDrawnWhenTheAppStartsAgain() throws Exception {
		s = new AppSession().login();
		// the user picks a red picture as avatar; the settings screen downloads it into the disk cache
		UserPersonalSetActivity set = AppSession.start(UserPersonalSetActivity.class, null);
		File image = new File(set.getFilesDir(), "me.png");
		// A 60 by 60 bitmap filled with red, saved as a lossless PNG into the app's files dir.
		Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		set.findViewById(R.id.iv_user_header).performClick();
		// Picking item 0 of the dialog shown by the header click starts an activity for result.
		// The test answers that request with RESULT_OK and the image's file URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
		shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppSession.waitFor(() -> isRed((ImageView) set.findViewById(R.id.iv_user_header)));

		// started again, with no server to download from: 我 draws it from the disk cache
		s.server.stop();
		// A new MainActivity on the user tab. The server is stopped, so a red header can only come
		// from the disk cache.
		ImageView head = (ImageView) userTab().findViewById(R.id.iv_user_header);
		AppSession.waitFor(() -> isRed(head));
	}

	/**
	 * Reads the centre pixel of the view's bitmap. A drawable that is not a BitmapDrawable gives
	 * pixel 0, which does not count as red.
	 */
	private static boolean isRed(ImageView v) {
		Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
		int p = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 240 && Color.green(p) < 16; // the disk cache keeps a .jpg as JPEG: nearly red
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		s = new AppSession();
		// The server reports version code 2, name 2.0, while the app reports 1.0, so a dialog is
		// expected rather than a toast.
		s.server.setAppVersion(2, "2.0");
		MainActivity main = userTab();
		main.findViewById(R.id.rel_version).performClick();
		AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("当前版本：1.0") && message.contains("最新版本：2.0"));

		// Confirming stores the download URL on the application and starts UpdateService; idling
		// the looper lets the click's work finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(s.server.origin() + "/download/app-2.0.apk", EvreRoApplication.getInstance_2().updateUrl);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

		// Robolectric only records the service start, so the service is built and run here from
		// the recorded intent. startCommand passes flags 0 and start id 1.
		UpdateService update = Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1).get();
		File apk = new File(update.getCacheDir(), "evrero_update.apk");
		// The service stops itself once the download has been written to evrero_update.apk in its
		// cache dir. After that, the installer intent is read.
		AppSession.waitFor(() -> shadowOf(update).isStoppedBySelf());
		assertEquals("stand-in release 2.0 (2)", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme()); // the installer cannot read a private file URI
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void theVersionCheckReportsUpToDateAndAFailedCall() throws Exception {
		s = new AppSession();
		MainActivity main = userTab();
		main.findViewById(R.id.rel_version).performClick();
		// The default server version matches the app, so a toast reports the version as current
		// and no dialog appears.
		AppSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前版本：1.0\n已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the server down, the same click ends in the network-error toast.
		s.server.stop();
		main.findViewById(R.id.rel_version).performClick();
		AppSession.waitFor(() -> "网络异常，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aVersionAnswerThatIsNotJsonIsAFailedCheck() throws Exception {
		s = new AppSession();
		// Port 0 lets the system pick a free port. Every path answers 200 with an HTML body, so
		// the HTTP call succeeds but its body is not JSON.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", x -> {
			byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		page.start();
		try {
			// Points the app's API host at this HTML page.
			System.setProperty("api.host", "http://127.0.0.1:" + page.getAddress().getPort());
			userTab().findViewById(R.id.rel_version).performClick();
			AppSession.waitFor(() -> "获取app最新版本信息失败,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopped in finally so the port is released even when the wait fails.
			page.stop(0);
		}
	}

	@Test
	public void leavingBeforeTheVersionAnswerIsSafe() throws Exception {
		s = new AppSession();
		// Built through an ActivityController, not AppSession.start, so the test can drive the
		// activity to destroyed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((TabFramentViewV1) c.get().findViewById(R.id.tab_view)).setTabIndex(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		c.get().findViewById(R.id.rel_version).performClick();
		// The activity is destroyed before the version answer arrives. Settling and idling then
		// deliver the late answer, and the test passes as long as nothing throws.
		c.pause().stop().destroy();
		AppSession.settle(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
