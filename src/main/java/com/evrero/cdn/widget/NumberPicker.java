/*
 * Subclasses the platform NumberPicker with no added behaviour, apart from its own class name.
 */
package com.evrero.cdn.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择器
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
