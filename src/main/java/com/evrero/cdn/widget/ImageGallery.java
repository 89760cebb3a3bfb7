/*
 * Changes Gallery flinging so one fling moves exactly one item, in the direction of the swipe,
 * regardless of speed.
 */
package com.evrero.cdn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页Banner画廊：一次滑动只翻一张。
 */
@SuppressWarnings("deprecation")
public class ImageGallery extends Gallery {

	public ImageGallery(Context context) {
		super(context);
	}

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events the direction cannot be worked out, so the default Gallery fling
		// handles it.
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// 向右滑看上一张，向左滑看下一张
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A D-pad key press moves the selection by one item. Velocity is ignored, so a fast fling
		// still moves only one.
		onKeyDown(keyCode, null);
		return true;
	}
}
