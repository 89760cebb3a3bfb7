/*
 * Rejects an edit when the resulting text is not an integer within the bounds, inclusive at both
 * ends. It checks the whole text after the edit, not just the typed characters.
 */
package com.evrero.cdn.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数值输入范围过滤：编辑后的整数不在 [min, max] 内时拒绝这次输入
 */
public class InputFilterMinMax implements InputFilter {

	private final int min;
	private final int max;

	public InputFilterMinMax(String min, String max) {
		// The bounds are parsed once here, and a non-numeric bound throws NumberFormatException.
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Rebuilds the text the edit would produce. For example, with text "10", typing "5" at the
		// end gives "105".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// An empty result is allowed so the field can be cleared.
		if (result.length() == 0) {
			return null;
		}
		try {
			int input = Integer.parseInt(result);
			if (input >= min && input <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// 非数字
		}
		// Returning "" drops the edit. With min 1 and max 100, "105" and any non-numeric text are
		// refused.
		return "";
	}
}
