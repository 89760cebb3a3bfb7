/*
 * Writes files into the image, download and write-pad folders, checks their combined size as a
 * formatted string, wipes the cache and checks that the size reads 0B. It also checks that a
 * folder asked for after the wipe exists again.
 */
package Fast.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Fast.Config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The application's cache folders on the SD card: their size, and wiping them. */
@RunWith(RobolectricTestRunner.class)
public class BasePageTest {

	@Test
	public void cacheFoldersAddUpAndAreWipedTogether() throws Exception {
		BasePage page = AppConfig.get(RuntimeEnvironment.getApplication());
		write(page.getCurrImageDir() + "banner.png", 2048);
		// Sizes are chosen to add up exactly: 2048 + (1572864 - 2560) + 512 = 1572864 bytes = 1.5
		// × 1024 × 1024, shown as "1.5MB".
		write(page.getCurrDownLoadDir() + "APK/app-2.0.apk", 1536 * 1024 - 2560);
		write(page.getCurrWritePadDir() + "sign.png", 512);
		assertTrue(new File(page.getCurrAppDir()).getPath().endsWith("/evrero"));
		assertEquals("1.5MB", page.getCurrAppCacheDirSize());

		page.deleteCurrAppCacheDir();
		assertEquals("0B", page.getCurrAppCacheDirSize());
		assertTrue(new File(page.getCurrImageDir()).isDirectory()); // asked for again, it is there
	}

	private static void write(String path, int bytes) throws Exception {
		File f = new File(path);
		// The parent folders are created first because the APK subfolder does not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
	}
}
