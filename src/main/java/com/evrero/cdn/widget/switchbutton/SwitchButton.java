/*
 * A CheckBox with no behaviour of its own: all three constructors pass straight to the base class,
 * so checking, toggling and styling all come from CheckBox.
 */
package com.evrero.cdn.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：点击切换选中状态
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
