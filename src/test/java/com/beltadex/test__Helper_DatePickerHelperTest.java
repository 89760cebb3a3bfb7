/*
 * Checks the date and time helper: each button opens a picker bound to its field, confirming
 * writes the value back in the field's format, and reopening parses the field so the picker starts
 * on that value. A last test sets the default time zone to make the converted server time
 * predictable, and tearDown restores the zone saved when the test instance was created.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The date and time picker demo: the chosen value is written into the field the picker is bound to. */
@RunWith(RobolectricTestRunner.class)
public class test__Helper_DatePickerHelperTest {
	/**
	 * Read when the test instance is created, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void pickedDateAndTimeAreWrittenIntoTheirFields() {
		Activity a = Robolectric.buildActivity(test__Helper_DatePickerHelper.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: 7 is August, written into the field as "2015-8-24" with no zero
		// padding.
		date.updateDate(2015, 7, 24);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2015-8-24", ((EditText) a.findViewById(R.id.editText1)).getText().toString());

		a.findViewById(R.id.button2).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Shown as "9:05": the hour unpadded, the minutes padded to two digits.
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9:05", ((EditText) a.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void pickersOpenOnTheValueAlreadyInTheField() {
		Activity a = Robolectric.buildActivity(test__Helper_DatePickerHelper.class).setup().get();
		((EditText) a.findViewById(R.id.editText1)).setText("2016-2-29");
		a.findViewById(R.id.button1).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2016, shadowOf(date).getYear());
		// "2016-2-29" read back gives month 1, February on the zero-based scale, and keeps the
		// leap day 29.
		assertEquals(1, shadowOf(date).getMonthOfYear());
		assertEquals(29, shadowOf(date).getDayOfMonth());

		((EditText) a.findViewById(R.id.editText2)).setText("18:40");
		a.findViewById(R.id.button2).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// "18:40" gives 18 for the 24-hour hour and 40 for the minute.
		assertEquals(18, shadowOf(time).getHourOfDay());
		assertEquals(40, shadowOf(time).getMinute());
	}

	@Test
	public void serverDateIsShownAsLocalTime() {
		// Set before the activity is built so the conversion uses this zone and the toast text is
		// fixed.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Activity a = Robolectric.buildActivity(test__Helper_DatePickerHelper.class).setup().get();
		a.findViewById(R.id.button6).performClick();
		assertEquals("2015-07-27 16:54:38", ShadowToast.getTextOfLatestToast());
	}
}
