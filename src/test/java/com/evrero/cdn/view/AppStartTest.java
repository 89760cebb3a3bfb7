/*
 * Runs the app's start-up path under Robolectric with native graphics, so the screens can be drawn
 * into real bitmaps. A server is started first and api.host is pointed at it; start.port can fix
 * its port. The welcome screen's timer is run forward two seconds. Each later screen is then built
 * from the intent the previous one started, after checking that intent's target class. The guide
 * pager is moved to its last page without animation, and its visible enter button is clicked. On
 * the main screen, the test waits about a second of real time so network answers arrive, then
 * checks for the three tab titles and the logged-out user tab. shot lays out a window 480 by 800
 * when it has no size yet and writes each PNG into the target folder.
 */
package com.evrero.cdn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.evrero.app.R;

import stubserver.StubServer;

/**
 * The program's start, as the host runs it: the stand-in server, then the launcher with the real
 * application, the two-second splash, the first-run guide and the main screen with its three tabs.
 * Writes a picture of each screen to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// start.port lets a run use a fixed port; 0 picks any free one.
		server = StubServer.start(Integer.getInteger("start.port", 0));
		System.setProperty("api.host", server.origin());
	}

	@After
	public void stopServer() {
		System.clearProperty("api.host");
		server.stop();
	}

	@Test
	public void startReachesMainWithThreeTabs() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shot(welcome, "1-welcome");
		// Moves the looper's clock by two seconds so the delayed start of the next screen fires
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		Activity guide = follow(welcome, GuidePageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
		// Passing false skips the page animation, so one idle is enough to show the last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		shot(guide, "2-guide");
		View enter = null;
		// Several pages may hold a view with this id; only the one on the shown page is visible,
		// and the last visible one found is used.
		for (View v : find(pager, R.id.guide_in_img)) {
			if (v.getVisibility() == View.VISIBLE) enter = v;
		}
		assertNotNull(enter);
		enter.performClick();

		Activity main = follow(guide, MainActivity.class);
		// Answers come on worker threads, so a single idle would not be enough.
		settle();
		shot(main, "3-main");
		View tabs = main.findViewById(R.id.tab_view);
		for (String title : new String[] { "云端", "控制台", "我" }) {
			assertTrue(title, hasText(tabs, title));
		}
		// it opens on 我 (MainActivity.tabIndex), logged out since the guide
		TextView me = (TextView) main.findViewById(R.id.tv_user_name);
		assertTrue(me != null && me.isShown());
		// With no session, the name field offers login instead of showing a user.
		assertEquals("点击登录", me.getText().toString());
	}

	private Activity follow(Activity from, Class<? extends Activity> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		// Building from the started intent passes its extras on, as the system would.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(to, next).setup();
		return c.get();
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth first, including the root itself, and collects every match rather than stopping at the
	 * first.
	 */
	private static List<View> find(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), id));
		}
		return out;
	}

	private static boolean hasText(View root, String text) {
		// Only an exact match of the whole text counts; a title inside a longer label does not.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// A width of 0 means the window was never laid out, so it is measured and placed at 480 by
		// 800 before drawing.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 480, 800);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target").mkdirs();
		// The path is relative to the working directory; mkdirs above ensures the folder exists.
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
