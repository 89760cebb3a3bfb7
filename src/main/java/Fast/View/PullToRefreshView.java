/*
 * A vertical LinearLayout that hides a header above the visible area with a negative top margin
 * and a footer below the content. It moves everything by changing only the header's top margin. A
 * move is intercepted when the list or ScrollView is at its top and the finger goes down, or at
 * its bottom and the finger goes up. Each move shifts the margin by half the finger distance, and
 * releasing past the threshold starts a refresh or a load-more that updates PageIndex and calls
 * RefreshEvent. setRefreshComplete then returns the margin to minus the header height.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltadex.R;

/**
 * @Description 下拉刷新,上拉加载更多(分页)
 * 布局中放一个列表(AdapterView)或ScrollView作为内容,头部和尾部由控件自己加入
 * 下拉刷新: PageIndex=1 后调用 onRefresh;上拉加载: PageIndex+1 后调用 onLoadMore
 * 数据返回后调用 setRecordCount(总数),完成后调用 setRefreshComplete()
 * */
public class PullToRefreshView extends LinearLayout {

	// 拉动状态
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	// 头部/尾部状态
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;
	// 手指移动距离与视图移动距离的比例
	private static final float PULL_RATIO = 0.5f;

	//当前页(从1开始)
	public int PageIndex = 1;
	//每页数量
	public int PageSize = 10;
	//总记录数
	private int RecordCount = 0;

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	/**
	 * Measured once when header and footer are added, and all margin thresholds are built from
	 * them.
	 */
	private int mHeaderHeight, mFooterHeight;
	/**
	 * Stops addFooterView from adding a second footer, since both onFinishInflate and
	 * onAttachedToWindow call it.
	 */
	private boolean mFooterAdded = false;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mHeaderState = STATE_PULL;
	private int mFooterState = STATE_PULL;
	/**
	 * Set only by isRefreshViewScroll and reset on up or cancel; it decides whether moves drive
	 * the header or the footer.
	 */
	private int mPullState = PULL_NONE;
	private int mLastMotionY;
	/**
	 * Smallest finger movement, from the system configuration, that counts as a pull.
	 */
	private final int mTouchSlop;

	private boolean mHeadShow = true;
	private boolean mFooterShow = true;
	private RefreshEvent mRefreshEvent;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Added in the constructor at index 0, so the header precedes every child inflated or
		// added later.
		addHeaderView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooterView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 代码创建(没有onFinishInflate)时在这里加入尾部
		addFooterView();
	}

	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.default_refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// 头部在可见区域上方
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	private void addFooterView() {
		if (mFooterAdded)
			return;
		mFooterAdded = true;
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.default_refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooterView);
		// 尾部在内容下方(可见区域之外),上拉时整体上移露出
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// Looked up once the footer exists, so the search can skip it and find the list or
		// ScrollView already inside.
		findContentView(this);
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	// 找到内容中的列表或ScrollView
	private boolean findContentView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == mHeaderView || child == mFooterView)
				continue;
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
				return true;
			}
			if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
				return true;
			}
			if (child instanceof ViewGroup && findContentView((ViewGroup) child))
				return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture from the child, so later moves arrive at
			// onTouchEvent.
			if (isRefreshViewScroll(y - mLastMotionY))
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// When no child took the down event, the pull direction is decided here on the first
			// move that passes the slop.
			if (mPullState == PULL_NONE)
				isRefreshViewScroll(deltaY);
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
				// mLastMotionY advances only during a pull, so moves below the slop keep adding up
				// until their total passes it.
				mLastMotionY = y;
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(deltaY);
				mLastMotionY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				// Refresh starts only when the header has been pulled fully into view (margin 0),
				// and otherwise the header snaps back. For example, a 120 px header needs the
				// margin to go from -120 to 0, which is 240 px of finger travel at ratio 0.5.
				if (topMargin >= 0)
					headerRefreshing();
				else
					setHeaderTopMargin(-mHeaderHeight);
			} else if (mPullState == PULL_UP) {
				// Load-more needs the margin at -(header + footer). For example, a 120 px header
				// and an 80 px footer need -200, which is 160 px of upward travel.
				if (-topMargin >= mHeaderHeight + mFooterHeight)
					footerRefreshing();
				else
					setHeaderTopMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	// 是否开始拉动(内容在顶部向下拉,或在底部向上拉)
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either side is refreshing.
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING)
			return false;
		if (Math.abs(deltaY) < mTouchSlop)
			return false;
		// Searched again here in case the content was added after the footer.
		if (mAdapterView == null && mScrollView == null)
			findContentView(this);
		if (deltaY > 0 && mHeadShow && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mFooterShow && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			// An empty list counts as at the top; otherwise item 0 must be visible and not
			// scrolled above the top padding.
			return first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop());
		}
		if (mScrollView != null)
			return mScrollView.getScrollY() <= 0;
		return true;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// An empty list counts as at the bottom; otherwise the last item must be visible and
			// end within the bottom padding edge.
			return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// Compares the height of the ScrollView's first child with the visible height plus the
			// scroll offset.
			return child == null || child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return true;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int topMargin = changeHeaderTopMargin(deltaY);
		// Text and arrow change only when the threshold is crossed, not on every move.
		if (topMargin >= 0 && mHeaderState != STATE_RELEASE) {
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = STATE_RELEASE;
		} else if (topMargin < 0 && mHeaderState != STATE_PULL) {
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderState = STATE_PULL;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int topMargin = changeHeaderTopMargin(deltaY);
		if (-topMargin >= mHeaderHeight + mFooterHeight && mFooterState != STATE_RELEASE) {
			mFooterText.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterState = STATE_RELEASE;
		} else if (-topMargin < mHeaderHeight + mFooterHeight && mFooterState != STATE_PULL) {
			mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterState = STATE_PULL;
		}
	}

	// 按手指移动改变头部的上边距(整体内容随之移动)
	private int changeHeaderTopMargin(int deltaY) {
		// Clamped so that a pull-down never moves above rest and a pull-up never moves below it.
		// For example, with rest at -120, a delta of -60 from -100 gives -130, which is clamped to
		// -120.
		int topMargin = getHeaderTopMargin() + (int) (deltaY * PULL_RATIO);
		if (mPullState == PULL_DOWN && topMargin < -mHeaderHeight)
			topMargin = -mHeaderHeight;
		if (mPullState == PULL_UP && topMargin > -mHeaderHeight)
			topMargin = -mHeaderHeight;
		setHeaderTopMargin(topMargin);
		return topMargin;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a new layout, which is what actually moves the content.
		mHeaderView.setLayoutParams(params);
	}

	// 开始刷新:第1页
	private void headerRefreshing() {
		mHeaderState = STATE_REFRESHING;
		// Margin 0 keeps the header in view while refreshing.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		// Reset before the callback, which therefore always receives 1.
		PageIndex = 1;
		if (mRefreshEvent != null)
			mRefreshEvent.onRefresh(PageIndex);
	}

	// 开始加载下一页
	private void footerRefreshing() {
		mFooterState = STATE_REFRESHING;
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		// Incremented before the callback, so isPageLast now tells whether this new page is past
		// RecordCount.
		PageIndex++;
		if (mRefreshEvent != null)
			mRefreshEvent.onLoadMore(PageIndex);
	}

	/**
	 * @Description 刷新/加载完成,收起头部和尾部
	 * */
	public void setRefreshComplete() {
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	private void onHeaderRefreshComplete() {
		// An idle header is left untouched, so completing a load-more does not reset header views.
		if (mHeaderState == STATE_PULL)
			return;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = STATE_PULL;
	}

	/**
	 * @Description 加载更多完成,收起尾部
	 * */
	public void onFooterRefreshComplete() {
		// A footer that is idle or not yet created is left alone.
		if (mFooterView == null || mFooterState == STATE_PULL)
			return;
		setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = STATE_PULL;
	}

	/**
	 * @Description 是否可以下拉刷新
	 * */
	public void setRefreshHeadShow(boolean show) {
		mHeadShow = show;
	}

	/**
	 * @Description 是否可以上拉加载更多
	 * */
	public void setRefreshFooterShow(boolean show) {
		mFooterShow = show;
	}

	/**
	 * @Description 设置总记录数(服务器返回)
	 * */
	public void setRecordCount(int recordCount) {
		RecordCount = recordCount;
	}

	/**
	 * @Description 当前请求的页是否已经超出总记录数(没有更多数据)
	 * */
	public boolean isPageLast() {
		// True once the first record of this page lies past the total. For example, with PageSize
		// 10 and RecordCount 25, page 3 gives 20 >= 25, false, and page 4 gives 30 >= 25, true.
		return (PageIndex - 1) * PageSize >= RecordCount;
	}

	/**
	 * @Description 设置刷新事件
	 * */
	public void setRefreshEvent(RefreshEvent refreshEvent) {
		mRefreshEvent = refreshEvent;
	}

	/**
	 * @Description 刷新事件
	 * */
	public interface RefreshEvent {
		/**
		 * 下拉刷新,PageIndex已经设为1
		 * */
		void onRefresh(int PageIndex);

		/**
		 * 上拉加载更多,PageIndex已经加1
		 * */
		void onLoadMore(int PageIndex);
	}
}
