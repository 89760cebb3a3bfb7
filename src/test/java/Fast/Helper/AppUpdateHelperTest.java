/*
 * Each test starts an AppSession with a local server and an activity whose own package is marked
 * as signed with ours. archive tells Robolectric's package manager what a downloaded file will
 * contain. The tests run AppUpdateHelper.CheckVersion against the server's update file and wait on
 * dialogs, toasts and started activities. They cover install, a foreign signature, a missing
 * installer, and the up-to-date and no-file cases.
 */
package Fast.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.evrero.cdn.AppSession;

import Fast.Config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The update check against the download site's version file: a newer release is offered,
 * downloaded and handed to the installer only when it is this app, signed alike. The package
 * parser is Robolectric's package manager, told what the downloaded archive holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {
	private AppSession s;
	private Activity a;
	/**
	 * The signature used both for the installed app and for archives that count as this app.
	 */
	private final Signature ours = new Signature("0a1b2c3d");

	@Before
	public void setUp() throws Exception {
		s = new AppSession();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the installed package's signatures, which the downloaded archive is compared
		// against.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[] { ours };
	}

	@After
	public void tearDown() {
		// Closes the session opened in setUp so each test starts fresh.
		s.close();
	}

	@Test
	public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The server now advertises version code 2, named 2.0, newer than what the site has
		// otherwise.
		s.server.setAppVersion(2, "2.0");
		// Registered before the check, so the package manager reports this package and signature
		// when the download lands at that path.
		archive("app-2.0.apk", a.getPackageName(), ours);
		// The check runs in the background, so each result is awaited rather than read at once.
		new AppUpdateHelper(a).CheckVersion(s.server.origin() + "/download/update.xml");
		AlertDialog offer = waitForOffer();
		assertEquals("新版本 2.0", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits until a start is recorded; peek leaves it queued, so the next line still receives
		// it.
		AppSession.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme()); // a file URI is refused by the installer
		// The installer must be allowed to read the content URI.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (java.io.InputStream apk = a.getContentResolver().openInputStream(install.getData())) {
			// Reading through the content resolver proves the URI leads to the downloaded file of
			// release 2.0.
			assertEquals("stand-in release 2.0 (2)", new String(apk.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void aDownloadThatIsNotThisAppIsNotInstalled() throws Exception {
		s.server.setAppVersion(3, "3.0");
		// Same package name but a different signature, so the download must be rejected.
		archive("app-3.0.apk", a.getPackageName(), new Signature("ffee"));
		new AppUpdateHelper(a).CheckVersion(s.server.origin() + "/download/update.xml");
		waitForOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppSession.waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was launched.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anInstallerThatCannotStartIsReported() throws Exception {
		s.server.setAppVersion(2, "2.0");
		archive("app-2.0.apk", a.getPackageName(), ours);
		// With activity checks on, Robolectric makes a start that no activity resolves throw, and
		// the helper must report the download as failed.
		shadowOf(a.getApplication()).checkActivities(true); // no installer on this device
		new AppUpdateHelper(a).CheckVersion(s.server.origin() + "/download/update.xml");
		waitForOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppSession.waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sameVersionOrNoAnswerOnlyTellsTheUser() throws Exception {
		// The same version gives only the up-to-date toast.
		new AppUpdateHelper(a).CheckVersion(s.server.origin() + "/download/update.xml"); // the site has 1.0
		AppSession.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// A version file the server does not have gives only the fetch-failure toast.
		new AppUpdateHelper(a).CheckVersion(s.server.origin() + "/download/none.xml");
		AppSession.waitFor(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// Neither case offers an update dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	/** Tells the package manager what the archive downloaded under this name holds. */
	private void archive(String name, String packageName, Signature signature) {
		// The path has to match where the helper stores the download, so the package info is found
		// for that exact file.
		File dir = new File(AppConfig.get(a).getCurrDownLoadDir() + "/APK");
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { signature };
		shadowOf(a.getPackageManager()).setPackageArchiveInfo(new File(dir, name).getPath(), info);
	}

	private static AlertDialog waitForOffer() throws Exception {
		// Polls until any alert dialog has been shown, then returns the latest one.
		AppSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
