/*
 * Callback that receives the scrolled view with its new and previous x and y offsets.
 */
package com.evrero.cdn.widget.scrollerview;

/**
 * ObservableScrollView 的滚动回调
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
