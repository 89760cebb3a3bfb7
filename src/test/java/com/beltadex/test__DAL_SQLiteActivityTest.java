package com.beltadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SQLite demo: row 1 of the tables test and test_news, saved from and read back into the fields. */
@RunWith(RobolectricTestRunner.class)
public class test__DAL_SQLiteActivityTest {

	@Test
	public void fieldsAreSavedToRowOneAndReadBackOnAnotherVisit() {
		Activity a = open();
		click(a, R.id.button2); // nothing saved yet: the field stays as it is
		assertEquals("", text(a, R.id.editText1));

		type(a, R.id.editText1, "第一条");
		click(a, R.id.button1);
		type(a, R.id.editText1, "第二条");
		click(a, R.id.button1); // row 1 again: updated, not added
		type(a, R.id.editText2, "新闻");
		click(a, R.id.button3);

		Activity later = open();
		click(later, R.id.button2);
		click(later, R.id.button4);
		assertEquals("第二条", text(later, R.id.editText1));
		assertEquals("新闻", text(later, R.id.editText2));
		assertEquals(1, new Fast.DAL.test(later).getCount());
	}

	private static Activity open() {
		return Robolectric.buildActivity(test__DAL_SQLiteActivity.class).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
