/*
 * Hosts four pages, the channel, band, statistics and refresh fragments, in a pager with a tab
 * strip, and swaps the shared title bar's widgets to suit the selected page. The selected page
 * index, columnSelectIndex, ties the behaviour together: it decides whether the screen may rotate,
 * which fragment receives results from CdnSearchActivity, whether the channel list rebinds on
 * resume, and whether landscape turns the band page into a full-screen chart. The activity writes
 * filter values straight into the fragments' fields and then calls their fetch methods.
 */
package com.evrero.cdn.view.console.cdn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.CustomViewPager;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 云分发Activity
 */
@SuppressLint("InflateParams")
public class CdnActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so landscape mode can hide the title bar.
	 */
	public View topView = null;
	View centerView = null;
	private SlidingTabLayout mSlidingTabLayout;
	private CustomViewPager mViewPager;
	private Button titleLeftBtn;
	private TextView titleContentTv;
	public Button titleRefreshBtn, titleChannelBtn, titleBandBtn;
	public Button titleStatisticBtn;
	public RelativeLayout titleStatisticsRel;
	public TextView titleStatisticsTv;

	ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	FixedViewPagerAdapter pageAdapter = null;
	/**
	 * Held as fields so onClick, _OnActivityResult, onResumeFragments and onConfigurationChanged
	 * can reach the fragments' fields and methods directly.
	 */
	FraCdnBand fraBand = null;
	FraCdnChannel fraChannel = null;
	FraCdnStatistics fraStatistics = null;

	private int columnSelectIndex = 0; // 栏目选中索引

	@Override
	protected View getTopView() {
		topView = inflater.inflate(R.layout.view_title_cdn, null);
		titleLeftBtn = __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);

		// title
		titleContentTv = __.get(topView, R.id.title_content);
		titleChannelBtn = __.get(topView, R.id.title_channel_btn);
		titleRefreshBtn = __.get(topView, R.id.title_refresh_btn);

		titleBandBtn = __.get(topView, R.id.title_band_btn);
		titleBandBtn.setOnClickListener(this);

		titleStatisticBtn = __.get(topView, R.id.title_statistics_btn);
		titleStatisticBtn.setOnClickListener(this);

		titleStatisticsRel = __.get(topView, R.id.rel_statistics);
		titleStatisticsTv = __.get(topView, R.id.tv_statistics);

		return topView;
	}

	@Override
	protected View getCenterView() {
		centerView = inflater.inflate(R.layout.activity_console_cdn, null);
		mSlidingTabLayout = __.get(centerView, R.id.sliding_tabs);
		mViewPager = __.get(centerView, R.id.viewpager);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 填充满屏幕
		mSlidingTabLayout.setShouldExpand(true);
		// Tab titles must be loaded first, because initFragment hands the catalogs list to the
		// adapter.
		initColumnData();
		initFragment();
	}

	/**
	 * 填充数据
	 */
	private void initFragment() {
		// Clearing first keeps the list at four pages if this runs again; the order of adds fixes
		// the indexes used everywhere else: 0 channel, 1 band, 2 statistics, 3 refresh.
		fragments.clear();
		fraChannel = new FraCdnChannel();
		fragments.add(fraChannel);
		fraBand = new FraCdnBand();
		fragments.add(fraBand);
		fraStatistics = new FraCdnStatistics();
		fragments.add(fraStatistics);
		FraCdnRefresh fraRefresh = new FraCdnRefresh();
		fragments.add(fraRefresh);

		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(), catalogs, fragments);
		mViewPager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);

		pageAdapter.setOnExtraPageChangeListener(new FixedViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				columnSelectIndex = i;
				// Only the band page, index 1, may rotate so its chart can go landscape; every
				// other page forces portrait.
				if (1 != columnSelectIndex) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}

				// All title widgets are hidden first so that each page shows only its own. Page 2
				// also shows the band button, so it opens the same search screen, and the statistics
				// button, which opens the screen of the section chosen in the title drop-down.
				titleChannelBtn.setVisibility(View.GONE);
				titleRefreshBtn.setVisibility(View.GONE);
				titleBandBtn.setVisibility(View.GONE);
				titleStatisticBtn.setVisibility(View.GONE);

				titleContentTv.setVisibility(View.GONE);
				titleStatisticsRel.setVisibility(View.GONE);

				switch (i) {
				case 0:
					titleContentTv.setVisibility(View.VISIBLE);
					titleContentTv.setText("云分发");
					titleChannelBtn.setVisibility(View.VISIBLE);
					break;
				case 1:
					titleContentTv.setVisibility(View.VISIBLE);
					titleContentTv.setText("带宽信息");
					titleBandBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
					titleStatisticsRel.setVisibility(View.VISIBLE);
					titleBandBtn.setVisibility(View.VISIBLE);
					titleStatisticBtn.setVisibility(View.VISIBLE);
					break;
				case 3:
					titleContentTv.setVisibility(View.VISIBLE);
					titleContentTv.setText("内容刷新");
					titleRefreshBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * 初始化栏目数据
	 */
	private void initColumnData() {
		catalogs.clear();
		String[] cat = getResources().getStringArray(R.array.console_cdn_cat_arr);
		// If the array is missing or empty, catalogs is left empty.
		if (null == cat || cat.length <= 0)
			return;

		for (int i = 0; i < cat.length; i++) {
			catalogs.add(cat[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_band_btn:
			Intent searchIntent = new Intent();
			searchIntent.setClass(CurrContext, CdnSearchActivity.class);
			// Request code 1 is not checked on return; _OnActivityResult routes results by the
			// selected page instead.
			startActivityForResult(searchIntent, 1);
			break;
		case R.id.title_statistics_btn:
			// 按下拉所选栏目打开：0 流量，1 ISP，2 地区
			Class<?>[] screens = {CdnTrafficActivity.class, CdnIspActivity.class, CdnAreaActivity.class};
			// currentIndex must be 0 to 2: for example 1 opens CdnIspActivity, and any other value
			// throws ArrayIndexOutOfBoundsException.
			startActivity(new Intent(CurrContext, screens[fraStatistics.currentIndex]));
			break;
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-OK result that carries data is applied, and a result that arrives while page
		// 0 or 3 is selected is dropped.
		if (Activity.RESULT_OK != resultCode && null != data) {
			switch (columnSelectIndex) {
			case 1:
				fraBand.users = data.getStringExtra("users");
				fraBand.types = data.getStringExtra("types");
				fraBand.channels = data.getStringExtra("channels");

				fraBand.viewType = data.getStringExtra("view_type");
				// Time bounds are copied only for the "custom" view type; otherwise the fragment
				// keeps the timeStart and timeEnd it already had.
				if ("custom".equals(fraBand.viewType)) {
					fraBand.timeStart = data.getStringExtra("time_start");
					fraBand.timeEnd = data.getStringExtra("time_end");
				}
				fraBand.doGetBandWidth();
				break;
			case 2:
				fraStatistics.users = data.getStringExtra("users");
				fraStatistics.types = data.getStringExtra("types");
				fraStatistics.channels = data.getStringExtra("channels");

				fraStatistics.viewType = data.getStringExtra("view_type");
				if ("custom".equals(fraStatistics.viewType)) {
					fraStatistics.timeStart = data.getStringExtra("time_start");
					fraStatistics.timeEnd = data.getStringExtra("time_end");
				}

				// Refetches only the statistics section now chosen, using the same mapping as the
				// title button: 0 traffic, 1 ISP, 2 area.
				switch (fraStatistics.currentIndex) {
				case 0:
					fraStatistics.doGetTraffic();
					break;
				case 1:
					fraStatistics.doGetIsp();
					break;
				case 2:
					fraStatistics.doGetArea();
					break;
				}
				break;
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Rebinds the channel list each time fragments resume while page 0 is showing; the isAdded
		// check keeps it from touching a fragment that is not yet attached.
		if (null != fraChannel && fraChannel.isAdded() && columnSelectIndex == 0) {
			fraChannel.bindList();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape goes full screen only on the band page; paging is turned off so a swipe
			// cannot leave the chart while the tabs are hidden.
			if (columnSelectIndex == 1) {
				// 设置横屏
				mViewPager.setPagingEnabled(false);
				topView.setVisibility(View.GONE);
				mSlidingTabLayout.setVisibility(View.GONE);
				topLay.setVisibility(View.GONE);
				// 隐藏其他的布局
				fraBand.reportList.setVisibility(View.GONE);
				// The chart fills the window width and the window height less the title-bar
				// height.
				fraBand.bandChart.setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(this), Utils.getWindowsHeight(this) - Utils.getTitleBarHeight(this)));
			} else {
				mViewPager.setPagingEnabled(true);
				topView.setVisibility(View.VISIBLE);
				mSlidingTabLayout.setVisibility(View.VISIBLE);
				topLay.setVisibility(View.VISIBLE);
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mViewPager.setPagingEnabled(true);
			topView.setVisibility(View.VISIBLE);
			mSlidingTabLayout.setVisibility(View.VISIBLE);
			// Portrait always restores the title, tabs and paging, whatever page is selected.
			topLay.setVisibility(View.VISIBLE);
			if (columnSelectIndex == 1) {
				// 显示其他的布局
				fraBand.reportList.setVisibility(View.VISIBLE);
				// Converts 300 dp to pixels with rounding: density 1.5 gives 450.5, cast to 450
				// px, and density 2 gives 600 px.
				fraBand.bandChart.setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(this), (int) (300 * Utils.getDensity(this) + 0.5f)));
			}
		}
		pageAdapter.notifyDataSetChanged();
	}
}
