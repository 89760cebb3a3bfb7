/*
 * A FrameLayout holding a ViewPager and a row of dots. Pages, their values and their dots live in
 * three parallel lists indexed by position, and the adapter serves the page list. addPage gives
 * each page a click handler, a dot and an Item_View call if an event is set, then tries to start
 * the timer. A main-thread Handler reposts the turn Runnable every interval milliseconds until the
 * view is detached, fewer than two pages exist, or the last page is reached with sliderTurnOne.
 */
package Fast.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播视图:每页一个图片地址或一个布局,下方圆点显示当前页,每隔3秒自动翻到下一页。
 * 页面内容由SliderEvent.Item_View填充(设置事件时补调已加入的页面)。
 */
public class SliderView extends FrameLayout {

	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;

	// 页面和对应的值(图片地址或自定义值)
	private List<View> pages = new ArrayList<View>();
	/**
	 * values.get(i) belongs to pages.get(i); both lists are only added to, together, in addPage.
	 */
	private List<Object> values = new ArrayList<Object>();
	private List<View> dots = new ArrayList<View>();

	private SliderEvent sliderEvent = null;
	// true: 翻到最后一页后停止; false: 最后一页之后回到第一页
	private boolean sliderTurnOne = false;
	// 自动翻页间隔(毫秒)
	private int interval = 3000;
	/**
	 * True while a turn is queued, and checked by startTurn so only one chain of turns runs at a
	 * time.
	 */
	private boolean running = false;
	/**
	 * Bound to the main looper so page changes run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface SliderEvent {
		// 点击页面
		void Item_Click(View view, int postion);

		// 切换到页面
		void Item_Changed(View view, Object value, int postion);

		// 填充页面
		void Item_View(View view, Object value, int postion);
	}

	public SliderView(Context context) {
		super(context);
		init(context);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.default_slideview, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setAdapter(new SliderAdapter());
		// Runs for swipes and for the timer's setCurrentItem alike, so the dots and Item_Changed
		// follow both.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
				if (sliderEvent != null) {
					sliderEvent.Item_Changed(pages.get(position), values.get(position), position);
				}
			}
		});
	}

	/**
	 * 每个图片地址一页(ImageView),值为该地址
	 */
	public void addSliderImageUrls(String[] imageUrls) {
		// Each URL becomes an empty ImageView, and this class loads nothing into it; Item_View
		// receives the URL as its value.
		for (String url : imageUrls) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addPage(img, url);
		}
	}

	/**
	 * 一个布局一页
	 */
	public void addSliderView(int layoutId, Object value) {
		// Inflated with the pager as parent only for layout params, since the adapter attaches
		// pages later.
		addPage(LayoutInflater.from(context).inflate(layoutId, viewPager, false), value);
	}

	public void setSliderTurnOne(boolean turnOne) {
		this.sliderTurnOne = turnOne;
	}

	public void setSliderEvent(SliderEvent event) {
		this.sliderEvent = event;
		// Pages added before the event was set are filled now, in order.
		if (event != null) {
			for (int i = 0; i < pages.size(); i++) {
				event.Item_View(pages.get(i), values.get(i), i);
			}
		}
	}

	private void addPage(View page, Object value) {
		// Read before the add, so it is the page's index in all three lists.
		final int position = pages.size();
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sliderEvent != null) {
					sliderEvent.Item_Click(v, position);
				}
			}
		});
		pages.add(page);
		values.add(value);

		// 圆点
		View dot = new View(context);
		// 8 dp converted to pixels, and half of it on each side places dots 8 dp apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.leftMargin = size / 2;
		params.rightMargin = size / 2;
		dot.setLayoutParams(params);
		dotLayout.addView(dot);
		dots.add(dot);

		// The adapter reads the pages list, so it is told of the new count before the dots are
		// refreshed.
		viewPager.getAdapter().notifyDataSetChanged();
		showDot(viewPager.getCurrentItem());
		if (sliderEvent != null) {
			sliderEvent.Item_View(page, value, position);
		}
		startTurn();
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.default_dot_focus : R.drawable.default_dot_blur);
		}
	}

	// 自动翻页
	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			// Clearing running lets a later startTurn post again.
			if (!running || pages.size() < 2) {
				running = false;
				return;
			}
			int next = viewPager.getCurrentItem() + 1;
			// Past the last page, the pager wraps to page 0 unless sliderTurnOne, which stops the
			// timer instead. For example, with 3 pages on page 2, next is 3 and becomes 0.
			if (next >= pages.size()) {
				if (sliderTurnOne) {
					running = false;
					return;
				}
				next = 0;
			}
			viewPager.setCurrentItem(next, true);
			handler.postDelayed(this, interval);
		}
	};

	private void startTurn() {
		// Pages added before attachment leave the start to onAttachedToWindow.
		if (!running && pages.size() > 1 && isAttachedToWindow()) {
			running = true;
			handler.postDelayed(turn, interval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTurn();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag and removing the queued Runnable lets the next attach start a fresh
		// chain.
		running = false;
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	private class SliderAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// A view can have only one parent, so a page still attached elsewhere is removed
			// first.
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the page stays in the list and is reattached when
			// instantiated again.
			container.removeView((View) object);
		}
	}
}
