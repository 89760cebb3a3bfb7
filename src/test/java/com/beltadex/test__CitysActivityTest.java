/*
 * Checks the province, city and district picker: wheels are turned by clicking each NumberPicker's
 * first child, and confirming writes the three names, run together, into the tagged field. Turning
 * a higher wheel resets the lower ones to their first entries, a municipality's repeated name
 * appears once, and cancel leaves the field as it was.
 */
package com.beltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The city picker demo: three wheels, province, city and district. */
@RunWith(RobolectricTestRunner.class)
public class test__CitysActivityTest {

	@Test
	public void chosenAddressReplacesTheButtonText() {
		Activity a = Robolectric.buildActivity(test__CitysActivity.class).setup().get();
		TextView field = (TextView) a.getWindow().getDecorView().findViewWithTag("省市区");
		field.performClick();
		// Runs the posted work so the picker dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		NumberPicker province = (NumberPicker) d.findViewById(R.id.id_province);
		NumberPicker city = (NumberPicker) d.findViewById(R.id.id_city);
		NumberPicker district = (NumberPicker) d.findViewById(R.id.id_district);

		// Two steps from the first entry lands on index 2, and the city wheel follows with that
		// province's first city.
		turn(province, 2);
		assertEquals("广东省", province.getDisplayedValues()[province.getValue()]);
		assertEquals("广州市", city.getDisplayedValues()[city.getValue()]);
		// One step on the city moves to its second entry and resets the district wheel to the
		// first district of that city.
		turn(city, 1);
		assertEquals("福田区", district.getDisplayedValues()[district.getValue()]);
		turn(district, 1);
		d.findViewById(R.id.btn_confirm).performClick();
		assertFalse(d.isShowing());
		// Province, city and district are joined with no separators.
		assertEquals("广东省深圳市罗湖区", field.getText().toString());

		// a municipality is written once: 北京市 北京市 东城区
		field.performClick();
		// Confirmed without turning: the assert shows the wheels reopened at their first entries,
		// not at the last choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals("北京市东城区", field.getText().toString());
	}

	@Test
	public void cancelKeepsTheText() {
		Activity a = Robolectric.buildActivity(test__CitysActivity.class).setup().get();
		TextView field = (TextView) a.getWindow().getDecorView().findViewWithTag("省市区");
		// Captured before any turning, to show the cancelled turn never reaches the field.
		String before = field.getText().toString();
		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		turn((NumberPicker) d.findViewById(R.id.id_province), 1);
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		assertEquals(before, field.getText().toString());
	}

	/** Presses a wheel's step-on button (the top one of the picker) n times. */
	private static void turn(NumberPicker wheel, int n) {
		for (int i = 0; i < n; i++) {
			// Each press is followed by an idle so the wheel's change and its effect on lower
			// wheels run before the next press.
			wheel.getChildAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
