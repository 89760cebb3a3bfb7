/*
 * Events from SwipeListView, with positions excluding header rows. SwipeListView calls only
 * onStartOpen, onStartClose, onOpened, onClosed, onMove, onListChanged, onClickFrontView and
 * onChangeSwipeMode, always passing false for the direction flags.
 */
package com.evrero.cdn.widget.swaplist;

/**
 * SwipeListView 的事件
 */
public interface SwipeListViewListener {

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onMove(int position, float x);

	void onListChanged();

	void onFirstListItem();

	void onLastListItem();

	void onDismiss(int[] reverseSortedPositions);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onChoiceStarted();

	void onChoiceEnded();

	void onChoiceChanged(int position, boolean selected);

	/**
	 * 返回该行使用的滑动模式，-1 或 0 表示使用列表的设置
	 */
	int onChangeSwipeMode(int position);
}
