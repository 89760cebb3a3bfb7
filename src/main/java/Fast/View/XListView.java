/*
 * Extends ListView with a header that starts a refresh when pulled down, and a footer that loads
 * the next page when pulled up or tapped, or optionally when scrolling stops on the last row.
 * onTouchEvent tracks the finger's vertical movement. It grows the header's height or the footer's
 * bottom margin, and on release decides whether to call startRefresh or startLoadMore. Both start
 * methods set a busy flag, adjust mPageIndex and call the RefreshEvent listener. The caller must
 * later call setRefreshComplete to clear the flags and restore the header and footer. Because each
 * start method checks both flags, only one request runs at a time.
 */
package Fast.View;

import Fast.Helper.TimeHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltadex.R;

import java.util.Date;

/**
 * @Description 下拉刷新,上拉(或点击"查看更多")加载更多的ListView(分页)
 * 下拉刷新: PageIndex=1 后调用 onRefresh;加载更多: PageIndex+1 后调用 onLoadMore
 * 数据返回后用 isPageLast(总数) 判断是否还有数据,完成后调用 setRefreshComplete()
 * */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 手指移动距离与头部/尾部伸展距离的比例
	private static final float OFFSET_RADIO = 1.8f;
	// 上拉超过这个距离(dp)松开时加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Raw Y of the last touch event. -1 means no gesture is being tracked, and onTouchEvent then
	 * takes the value from the next event.
	 */
	private float mLastY = -1;

	// 头部
	private LinearLayout mHeaderView;
	private RelativeLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Natural height of the header content, measured once in init. Pulling past it arms a refresh,
	 * and it is the height the header holds while refreshing.
	 */
	private int mHeaderContentHeight;

	// 尾部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded = false;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullAutoLoad = false;
	/**
	 * Busy flags set by startRefresh and startLoadMore and cleared only by setRefreshComplete.
	 * While either is true, neither start method does anything.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	/**
	 * Never decremented, so if a load fails it still names the page that was requested.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	private RefreshEvent mRefreshEvent;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers this view as its own scroll listener so that onScrollStateChanged receives
		// scroll states for auto-load.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measured with unspecified size to get the content's natural height before layout. The
		// header itself is then set to height 0, but mHeaderContentHeight keeps the full size.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderContentHeight = mHeaderContent.getMeasuredHeight();
		// 头部开始时高度为0(看不到)
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as non-selectable with no data object, so the header is not treated as a clickable
		// list item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A tap starts a load more too. startLoadMore ignores it when loading is disabled or a
		// request is running.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Applies the default (disabled), so the footer content starts out GONE.
		setPullLoadEnable(mEnablePullLoad);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部在第一次设置数据源时加入,保证它在最后一行
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * @Description 是否可以下拉刷新
	 * */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * @Description 是否可以加载更多(显示尾部"查看更多")
	 * */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterNormal();
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 是否在滚动到最后一行时自动加载更多
	 * */
	public void setPullAutoLoad(boolean autoLoad) {
		mPullAutoLoad = autoLoad;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	/**
	 * @Description 当前请求的页是否已经超出总记录数(没有更多数据)
	 * @param total 总记录数
	 * */
	public boolean isPageLast(int total) {
		// mPageIndex has already been advanced to the requested page, so (mPageIndex - 1) *
		// mPageSize is the number of rows on earlier pages. With page size 10 and total 25, page 3
		// gives 20 >= 25, which is false, and page 4 gives 30 >= 25, which is true. On page 1 with
		// a total of 0, 0 >= 0 is true.
		return (mPageIndex - 1) * mPageSize >= total;
	}

	/**
	 * @Description 设置刷新事件
	 * */
	public void setRefreshEvent(RefreshEvent refreshEvent) {
		mRefreshEvent = refreshEvent;
	}

	/**
	 * @Description 刷新/加载完成:收起头部,尾部恢复"查看更多"
	 * */
	public void setRefreshComplete() {
		// Each flag resets its own UI. When neither is set, the call does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time shown in the header is updated only when a refresh finishes, not when a
			// load more finishes.
			mHeaderTime.setText(TimeHelper.DateFormatToStr(new Date(), "yyyy-MM-dd HH:mm"));
			setHeaderNormal();
			// Runs after mPullRefreshing is cleared, so resetHeaderHeight collapses the header to
			// 0 instead of keeping it at full height.
			resetHeaderHeight();
		}
		if (mPullLoading) {
			mPullLoading = false;
			setFooterNormal();
		}
	}

	/**
	 * Called on release when the header was pulled beyond its content height. onTouchEvent calls
	 * resetHeaderHeight right after this, and because mPullRefreshing is now true, the header
	 * stays open at full height.
	 */
	private void startRefresh() {
		if (mPullRefreshing || mPullLoading)
			return;
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mPageIndex = 1;
		if (mRefreshEvent != null)
			mRefreshEvent.onRefresh();
	}

	/**
	 * Reached from a footer tap, from a footer pull past PULL_LOAD_MORE_DELTA, or from auto-load.
	 * The page index is incremented before onLoadMore, so the listener can read the page to fetch
	 * from getPageIndex.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mPullRefreshing || mPullLoading)
			return;
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		mPageIndex++;
		if (mRefreshEvent != null)
			mRefreshEvent.onLoadMore();
	}

	private void setHeaderNormal() {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(0);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	private void setFooterNormal() {
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0 so that pushing back up cannot give a negative height. Negative values are
		// the MATCH_PARENT and WRAP_CONTENT constants of LayoutParams.
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
	}

	// 下拉时伸展头部,并提示松开刷新
	private void updateHeaderHeight(float delta) {
		// delta arrives already divided by OFFSET_RADIO: a 90 px downward finger move adds 50 px
		// of header.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderContentHeight) {
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
				mHeaderArrow.setRotation(180);
			} else {
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				mHeaderArrow.setRotation(0);
			}
		}
		// Keeps the list at its first row so the growing header stays in view.
		setSelection(0);
	}

	// 松开后头部回到0(刷新中时保持完整高度)
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderContentHeight : 0);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0. A margin of 0 is the footer's rest state, and onTouchEvent reads any
		// positive margin as a pull in progress.
		params.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(params);
	}

	// 上拉时尾部下方留出空白,并提示松开加载
	private void updateFooterHeight(float delta) {
		// delta is positive when the finger moves up, because onTouchEvent negates deltaY before
		// calling this.
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		if (!mPullLoading) {
			mFooterHint.setText(margin > dp(PULL_LOAD_MORE_DELTA) ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int dp(int dp) {
		// Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 50 dp becomes 100
		// px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was recorded since the last release, the current event seeds mLastY so the
		// first move does not produce a large jump.
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved down since the previous event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: the list is at its top, and the header is either already open or the
			// finger is moving down. While the header is open, upward moves shrink it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Footer branch: runs only when the header branch did not apply. It needs the last
				// row (the footer counts in getCount) to be visible, and the footer either already
				// stretched or the finger moving up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, UP and CANCEL included, ends the gesture. Tracking is cleared and the
		// header and footer are settled.
		default:
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// A refresh starts only if the header was released beyond its content height.
				// resetHeaderHeight then keeps the header at full height if a refresh began and
				// collapses it otherwise.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderContentHeight)
					startRefresh();
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				// The footer uses the same rule with a 50 dp threshold. Its margin always snaps
				// back to 0, and a load that started shows its spinner inside the footer.
				if (getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA))
					startLoadMore();
				setFooterBottomMargin(0);
			}
			break;
		}
		// The event is always passed on, so normal ListView scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	/**
	 * The last condition requires at least one data row besides the header and footer, so an empty
	 * list never auto-loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 自动加载:用户滚动停在最后一行时
		if (mPullAutoLoad && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * @Description 刷新事件
	 * */
	public interface RefreshEvent {
		/**
		 * 下拉刷新,页码已经设为1
		 * */
		void onRefresh();

		/**
		 * 加载更多,页码已经加1
		 * */
		void onLoadMore();
	}
}
