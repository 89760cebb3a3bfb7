/*
 * Every callback does nothing, so a subclass overrides only the events it handles. The one method
 * that returns a value reports SWIPE_MODE_DEFAULT, which leaves each row on the list's own swipe
 * mode.
 */
package com.evrero.cdn.widget.swaplist;

/**
 * SwipeListViewListener 的空实现，按需覆盖。
 */
public abstract class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		// -1 equals SwipeListView.SWIPE_MODE_DEFAULT, which canSwipeLeft treats as "keep the
		// list's mode".
		return -1;
	}
}
