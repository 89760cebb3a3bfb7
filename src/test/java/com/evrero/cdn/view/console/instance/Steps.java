package com.evrero.cdn.view.console.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;

/** What the instance tests do as a user (taps, drags, dialogs, child screens) and as another client. */
final class Steps {
	private Steps() {
	}

	static String token() {
		return DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	/** Creates instances (1 core, 1 GB, 30 G SSD data disk) as another client would. */
	static void create(AppSession s, String name, int num, int node) throws Exception {
		String r = s.post("instance/create", "{\"token\":\"" + token() + "\",\"name\":\"" + name + "\",\"cpuid\":1,\"memid\":1,\"nodeid\":" + node
				+ ",\"imageid\":1,\"networkid\":2,\"disktype\":\"ssd\",\"diskvalue\":30,\"networkvalue\":1,\"type\":1,\"num\":" + num
				+ ",\"pass\":\"Passw0rd!x\",\"note\":\"\"}");
		assertTrue(r, r.contains("\"code\":1"));
	}

	/** The server's answer to a call made with the session's token; fields as "k":v pairs. */
	static String call(AppSession s, String api, String fields) throws Exception {
		return s.post(api, "{\"token\":\"" + token() + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
	}

	/** Ids of the account's instances, oldest first. */
	static List<Integer> ids(AppSession s) throws Exception {
		String r = call(s, "instance/list", "\"status\":-1");
		List<Integer> out = new ArrayList<Integer>();
		Matcher m = Pattern.compile("\"id\":(\\d+),\"instance_id\"").matcher(r);
		while (m.find()) {
			out.add(0, Integer.valueOf(m.group(1)));
		}
		return out;
	}

	static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of the view with the id in each row the list shows. */
	static List<String> column(ListView list, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), id));
		}
		return out;
	}

	/** Taps the row at position in the list of the dialog now showing. */
	static void pick(int position) {
		ListView l = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertNotNull(l);
		l.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the confirm button of the dialog now showing. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.confirm).performClick();
		assertFalse(d.isShowing());
	}

	/** Taps the view with the id in the list row that shows the text. */
	static void tapInRow(View root, String label, int id) {
		View v = withText(root, label);
		assertNotNull(label, v);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the clickable view around the text. */
	static void tap(View root, String label) {
		View v = withText(root, label);
		assertNotNull(label, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View withText(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View t = withText(((ViewGroup) root).getChildAt(i), label);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The screen the activity started (and its intent is kept for the answer). */
	static <T extends Activity> Opened<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return new Opened<T>(from, next, AppSession.start(type, next));
	}

	/** A child screen, its request and the screen that waits for its answer. */
	static final class Opened<T extends Activity> {
		final Activity from;
		final Intent request;
		final T screen;

		Opened(Activity from, Intent request, T screen) {
			this.from = from;
			this.request = request;
			this.screen = screen;
		}

		/** Hands the finished child's result to the screen that started it. */
		void answer() {
			assertTrue("child still open", screen.isFinishing());
			shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Scrolls the content of the pull-to-refresh view to its end and pulls up for the next page. */
	static void pullUp(View refresh) {
		ScrollView sv = find(refresh, ScrollView.class);
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		AppSession.drag(refresh, 600, 100);
	}

	/** Pulls the content of the pull-to-refresh view down from its top. */
	static void pullDown(View refresh) {
		AppSession.drag(refresh, 100, 700);
	}

}
