/*
 * Supplies fragments to a ViewPager, and the constructor itself sets the adapter on the pager and
 * adds it as a page-change listener. It tracks the selected page index and passes page events to
 * an optional OnExtraPageChangeListener. Only onPageSelected changes the tracked index, and scroll
 * events are just forwarded.
 */
package com.evrero.cdn.view.console.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Fragment 翻页适配器：构造时即设给 ViewPager 并监听翻页，翻页事件转给 OnExtraPageChangeListener。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private List<Fragment> fragments;
	private ViewPager viewPager;
	private int currentPageIndex = 0;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager);
		// fragments is assigned before setAdapter so the adapter is complete before the pager can
		// query it.
		this.fragments = fragments;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		this.viewPager.addOnPageChangeListener(this);
		// Read after setAdapter, so the index starts from the pager's current item rather than
		// assuming 0.
		this.currentPageIndex = viewPager.getCurrentItem();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Set before the listener is called, so a listener calling getCurrentPageIndex sees the
		// new page.
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	/**
	 * 翻页事件，按需覆盖
	 */
	public static class OnExtraPageChangeListener {
		/**
		 * Methods have empty bodies, so a subclass overrides only the events it needs.
		 */
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}
}
