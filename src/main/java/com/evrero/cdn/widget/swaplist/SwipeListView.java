/*
 * A ListView where at most one row at a time can have its front layer slid left to show the layers
 * behind it. Touch handling records the row under ACTION_DOWN, decides between vertical scrolling
 * and a horizontal swipe once movement passes the touch slop, and on release opens or closes that
 * row. The long-press and click handlers and the data observer all open, close or forget the
 * single openedPosition. layoutChildren resets recycled rows. openedPosition uses ListView
 * positions, which include header rows, while every listener call receives the position minus the
 * header count.
 */
package com.evrero.cdn.widget.swaplist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑显示后层按钮的列表。
 * <p>
 * 每行的根布局为 FrameLayout/RelativeLayout：最后一个子 View 是前层，其余是后层（如删除按钮）。
 * 向左滑动一行（或在 swipeOpenOnLongPress 时长按）使前层左移，露出宽度为「行宽 - offsetLeft」的后层；
 * 再次滑动、长按或点击已打开的行将其收回。点击未打开的行回调 onClickFrontView。
 */
public class SwipeListView extends ListView {

	public final static int SWIPE_MODE_DEFAULT = -1;
	public final static int SWIPE_MODE_NONE = 0;
	public final static int SWIPE_MODE_BOTH = 1;
	public final static int SWIPE_MODE_RIGHT = 2;
	public final static int SWIPE_MODE_LEFT = 3;

	/**
	 * The only action; canSwipeLeft refuses to open a row unless swipeActionLeft equals this
	 * value.
	 */
	public final static int SWIPE_ACTION_REVEAL = 0;

	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	/**
	 * Width of the front layer that stays visible when a row is open: on a 1080px list, an offset
	 * of 300 moves the front by -780px.
	 */
	private float offsetLeft = 0;
	private long animationTime = 200;
	private boolean openOnLongPress = true;
	private boolean closeOnLongPress = true;
	private boolean closeAllItemsWhenMoveList = true;
	private SwipeListViewListener swipeListViewListener;

	/** 已打开的行（adapter 位置），-1 表示没有 */
	private int openedPosition = -1;

	private ListAdapter observedAdapter;
	/**
	 * Registered on the current adapter only; setAdapter unregisters it before switching adapters.
	 */
	private DataSetObserver adapterObserver;

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping = false;
	private final int touchSlop;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A long press closes the open row, or opens another row when allowed; returning false
		// lets the normal long-click handling run.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == openedPosition && closeOnLongPress) {
					closeOpenedItems();
					return true;
				}
				if (position != openedPosition && openOnLongPress && canSwipeLeft(position)) {
					openItem(position);
					return true;
				}
				return false;
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public void setSwipeCloseOnLongPress(boolean closeOnLongPress) {
		this.closeOnLongPress = closeOnLongPress;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean closeAllItemsWhenMoveList) {
		this.closeAllItemsWhenMoveList = closeAllItemsWhenMoveList;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistered first so changes to the old adapter no longer reset this list's state.
		if (observedAdapter != null && adapterObserver != null) {
			observedAdapter.unregisterDataSetObserver(adapterObserver);
			observedAdapter = null;
		}
		super.setAdapter(adapter);
		// Positions refer to the old data, so any open row is forgotten.
		openedPosition = INVALID_POSITION;
		if (adapter != null) {
			adapterObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					// 数据变化后行可能已不同，全部收回
					openedPosition = INVALID_POSITION;
					if (swipeListViewListener != null) {
						swipeListViewListener.onListChanged();
					}
				}
			};
			adapter.registerDataSetObserver(adapterObserver);
			observedAdapter = adapter;
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行要回到收起状态
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// Row views are recycled, so a row now showing a different position may still carry
			// the shift from the row it showed before; every row except the open one is reset.
			if (getFirstVisiblePosition() + i != openedPosition && row instanceof ViewGroup
					&& ((ViewGroup) row).getChildCount() > 1) {
				ViewGroup group = (ViewGroup) row;
				group.getChildAt(group.getChildCount() - 1).setTranslationX(0);
			}
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Any click closes the open row and is consumed, so neither onClickFrontView nor the item
		// click listener runs.
		if (openedPosition != INVALID_POSITION) {
			// 有打开的行时，点击只收回
			closeOpenedItems();
			return true;
		}
		if (swipeListViewListener != null) {
			// Example: with one header, list position 3 is reported as 2.
			swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			// Intercepted at DOWN for a closed row that has a front layer, so the row's children
			// never receive its touches; super is called first so the list records its own press
			// state. An open row is not intercepted, so its back buttons stay tappable.
			if (downPosition != INVALID_POSITION && downPosition != openedPosition && frontViewOf(downPosition) != null) {
				// 收起的行：整行的点按都归前层（行的点击），后层只在行打开时接收点按
				super.onInterceptTouchEvent(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Vertical means dy is past the slop and larger than dx.
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				// 列表上下滚动
				if (closeAllItemsWhenMoveList) {
					closeOpenedItems();
				}
			} else if (Math.abs(dx) > touchSlop && downPosition != INVALID_POSITION) {
				swiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts a swipe when dx exceeds both the slop and dy; the CANCEL sent to super drops the
		// list's pending press and long press so the gesture is not also taken as a tap.
		if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downPosition != INVALID_POSITION
				&& Math.abs(ev.getX() - downX) > Math.max(touchSlop, Math.abs(ev.getY() - downY))) {
			// 按下处没有子 View 接收时，MOVE 不经过 onInterceptTouchEvent：在这里开始侧滑，并取消列表自己的点按
			swiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				float dx = ev.getX() - downX;
				// Decided only at release, from the sign of the total dx: with a slop of 24, dx =
				// -40 opens the row. The front layer does not follow the finger; moves are only
				// reported through onMove.
				if (dx < 0 && downPosition != openedPosition && canSwipeLeft(downPosition)) {
					openItem(downPosition);
				} else if (dx > 0 && downPosition == openedPosition) {
					closeOpenedItems();
				}
			} else if (action == MotionEvent.ACTION_MOVE && swipeListViewListener != null) {
				swipeListViewListener.onMove(downPosition - getHeaderViewsCount(), ev.getX() - downX);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Example: if the list mode is LEFT and the listener returns RIGHT for a row, that row cannot
	 * open; if it returns 0, LEFT applies and the row can open.
	 */
	private boolean canSwipeLeft(int position) {
		int mode = swipeMode;
		if (swipeListViewListener != null) {
			int itemMode = swipeListViewListener.onChangeSwipeMode(position - getHeaderViewsCount());
			// -1 与 0 都表示本行不改变，沿用列表的模式
			if (itemMode != SWIPE_MODE_DEFAULT && itemMode != SWIPE_MODE_NONE) {
				mode = itemMode;
			}
		}
		return swipeActionLeft == SWIPE_ACTION_REVEAL && (mode == SWIPE_MODE_LEFT || mode == SWIPE_MODE_BOTH);
	}

	private View frontViewOf(int position) {
		// Maps a ListView position to a child index; this gives null for a row off screen or a row
		// with fewer than two children.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	private void openItem(int position) {
		// Closing first keeps at most one row open.
		closeOpenedItems();
		View front = frontViewOf(position);
		// For a row off screen or without a back layer, nothing opens and openedPosition is
		// unchanged.
		if (front == null) {
			return;
		}
		int listPosition = position - getHeaderViewsCount();
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartOpen(listPosition, SWIPE_ACTION_REVEAL, false);
		}
		// Clamped at 0 when offsetLeft is wider than the list.
		float reveal = Math.max(0, getWidth() - offsetLeft);
		front.animate().translationX(-reveal).setDuration(animationTime).start();
		openedPosition = position;
		if (swipeListViewListener != null) {
			// Called right after the animation starts, not when it ends.
			swipeListViewListener.onOpened(listPosition, false);
		}
	}

	/**
	 * 收回已打开的行
	 */
	public void closeOpenedItems() {
		if (openedPosition == INVALID_POSITION) {
			return;
		}
		int position = openedPosition;
		// Cleared before the callbacks, so a listener that calls closeOpenedItems again returns
		// early. A row scrolled off screen has no view to animate and is reset by layoutChildren.
		openedPosition = INVALID_POSITION;
		int listPosition = position - getHeaderViewsCount();
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartClose(listPosition, false);
		}
		View front = frontViewOf(position);
		if (front != null) {
			front.animate().translationX(0).setDuration(animationTime).start();
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(listPosition, false);
		}
	}
}
