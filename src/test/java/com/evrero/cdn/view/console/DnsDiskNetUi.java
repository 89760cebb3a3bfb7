package com.evrero.cdn.view.console;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.widget.WheelView;

/** What the console tests do as a user: read list rows, tap cells, answer dialogs, return from child screens. */
public final class DnsDiskNetUi {
	private DnsDiskNetUi() {
	}

	/** The texts of every row of a list, as the adapter draws them. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(row(list, i)));
		}
		return out;
	}

	/** Row i of a list, drawn by its adapter (its click listeners set as on screen). */
	public static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, (ViewGroup) list);
	}

	/** The visible texts of a view, joined by spaces. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String t = texts(g.getChildAt(i));
				if (!t.isEmpty()) {
					b.append(b.length() == 0 ? "" : " ").append(t);
				}
			}
		}
		return b.toString();
	}

	/** The list has height on screen and its first row is drawn inside it. */
	public static void assertFirstRowShows(ListView list) {
		assertTrue("list has no height", list.getHeight() > 0);
		assertTrue("first row off screen", list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect()));
	}

	/** Drags the on-screen row holding the text to the left by touch events on the list, as a finger does; returns the opened row. */
	public static View swipeOpen(ListView list, String rowText) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (texts(row).contains(rowText)) {
				float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
				long t = SystemClock.uptimeMillis();
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				for (int k = 1; k <= 5; k++) {
					list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x - k * 20, y, 0));
				}
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 100, y, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				assertTrue("row not open", row.getChildAt(row.getChildCount() - 1).getTranslationX() < 0);
				return row;
			}
		}
		throw new AssertionError("no row " + rowText + " on screen");
	}

	/** A finger tap at the right end of row i, where a closed row hides its back view (删除). */
	public static void tapRightEnd(ListView list, int i) {
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Taps the view of this id in the first row whose texts hold the given text. */
	public static void tapInRow(AdapterView<?> list, String rowText, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (texts(row).contains(rowText)) {
				row.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + rowText + " in " + rows(list));
	}

	/** Taps cell i of a grid or list (its item click listener). */
	public static void tapItem(AdapterView<?> grid, int i) {
		grid.performItemClick(row(grid, i), i, grid.getAdapter().getItemId(i));
	}

	/** Taps the cell whose text is the given one (else the first that contains it). */
	public static void tapItem(AdapterView<?> grid, String text) {
		List<String> cells = rows(grid);
		int at = cells.indexOf(text);
		for (int i = 0; at < 0 && i < cells.size(); i++) {
			if (cells.get(i).contains(text)) {
				at = i;
			}
		}
		if (at >= 0) {
			tapItem(grid, at);
			return;
		}
		throw new AssertionError("no cell " + text + " in " + rows(grid));
	}

	/** The newest showing dialog that holds a view of this id. */
	public static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		throw new AssertionError("no dialog with that view");
	}

	/**
	 * Closes the dialogs still showing at a test's end. DialogUtil keeps the last progress dialog
	 * in a static field and dismisses it at the next showDialog; under Robolectric the next test
	 * has a new main looper, and dismissing a window of the old one throws.
	 */
	public static void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}

	/** Confirms the open confirm dialog (NormalDialog). */
	public static void confirm() {
		dialogWith(R.id.confirm).findViewById(R.id.confirm).performClick();
	}

	/** Picks the row of this text in the open bottom sheet (list dialogs). */
	public static void pickInSheet(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			View list = d.findViewById(R.id.listview);
			list = list != null ? list : d.findViewById(R.id.dialog_listview);
			if (d.isShowing() && list instanceof ListView) {
				tapItem((ListView) list, text);
				return;
			}
		}
		throw new AssertionError("no sheet open");
	}

	/** Turns the open wheel dialog to the item of this name and confirms. */
	public static void pickInWheel(String name) {
		Dialog d = dialogWith(R.id.enum_wheel);
		WheelView wheel = (WheelView) d.findViewById(R.id.enum_wheel);
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			if (texts(row(wheel, i)).equals(name)) {
				wheel.setSeletion(i);
				d.findViewById(R.id.confirm).performClick();
				return;
			}
		}
		throw new AssertionError("no wheel item " + name + " in " + rows(wheel));
	}

	/** The child screen the activity started for a result, started the way the system would. */
	public static <T extends Activity> Child<T> child(Activity parent, Class<T> cls) {
		ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("no screen started", next);
		if (!cls.getName().equals(next.intent.getComponent().getClassName())) {
			throw new AssertionError("started " + next.intent.getComponent().getClassName());
		}
		return new Child<T>(parent, next, AppSession.start(cls, parcelled(next.intent)));
	}

	/** The intent as the other side gets it on a device: written to a parcel and read back (extras are copies). */
	static Intent parcelled(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(DnsDiskNetUi.class.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	/** A screen started for a result, and the way back to its parent. */
	public static final class Child<T extends Activity> {
		public final T screen;
		private final Activity parent;
		private final ShadowActivity.IntentForResult started;

		Child(Activity parent, ShadowActivity.IntentForResult started, T screen) {
			this.parent = parent;
			this.started = started;
			this.screen = screen;
		}

		public Intent intent() {
			return started.intent;
		}

		/** Hands the child's result to the parent, as the system does when the child finishes. */
		public void back() {
			shadowOf(parent).receiveResult(started.intent, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
		}
	}
}
