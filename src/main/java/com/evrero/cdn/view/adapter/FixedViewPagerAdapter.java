/*
 * Supplies a fixed list of fragments and their titles to a ViewPager and also acts as its
 * page-change listener. Page events are passed on to an optional OnExtraPageChangeListener, and
 * nothing happens when none is set. The adapter does not register itself as a listener, so it must
 * be added to the pager, for example by the tab layout.
 */
package com.evrero.cdn.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 固定页数的 Fragment 翻页适配器，标题供 SlidingTabLayout 使用。
 * 本身是 ViewPager.OnPageChangeListener（SlidingTabLayout.setViewPager 会注册它），翻页事件转给 OnExtraPageChangeListener。
 */
public class FixedViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private List<String> titles;
	private List<Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FixedViewPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The count comes from fragments, so titles needs at least as many entries or getPageTitle
		// throws.
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With no listener set, every page event is dropped.
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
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
