/*
 * Shows a screen with a title bar whose left button closes it, and a tab strip above a pager of
 * three fragments. getTopView and getCenterView inflate the layouts and keep the tab strip and
 * pager in fields. _OnInit then loads the tab titles from a string array resource before building
 * the fragments and the adapter, so those fields must already be set by then.
 */
package com.evrero.cdn.view.console.recycle;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 回收站 - 列表加载
 * 
 */
@SuppressLint("InflateParams")
public class RecycleActivity extends BaseActivity implements View.OnClickListener {
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	FixedViewPagerAdapter pageAdapter = null;

	@Override
	protected View getTopView() {
		View top = inflater.inflate(R.layout.view_title_recycle, null);
		__.get(top, R.id.title_left_btn).setOnClickListener(this);
		return top;
	}

	@Override
	protected View getCenterView() {
		View center = inflater.inflate(R.layout.activity_console_recycle, null);
		mSlidingTabLayout = (SlidingTabLayout) __.get(center, R.id.sliding_tabs);
		mViewPager = (ViewPager) __.get(center, R.id.viewpager);
		return center;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		mSlidingTabLayout.setShouldExpand(true);
		// Titles are loaded first because the same list is handed to the adapter in initFragment.
		initColumnData();
		initFragment();
	}

	private void initFragment() {
		// Clearing first keeps a repeated call from adding a second set of pages.
		fragments.clear();
		FraRecycleInstance fi = new FraRecycleInstance();
		fragments.add(fi);

		FraRecycleDisk fd = new FraRecycleDisk();
		fragments.add(fd);

		FraRecycleBackup fb = new FraRecycleBackup();
		fragments.add(fb);

		// Both lists go to the adapter in position order, so these three fragments must stay in
		// step with the entries of the title array.
		pageAdapter = new FixedViewPagerAdapter(this.getSupportFragmentManager(),catalogs,fragments);
		mViewPager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 列标初始化
	 */
	private void initColumnData() {
		// Clearing avoids duplicate titles on a repeated call; an empty or missing array leaves
		// the list empty.
		catalogs.clear();
		String []cat = getResources().getStringArray(R.array.console_recycle_cat_arr);
		if (cat!=null && cat.length > 0){
			for (int i = 0 ; i < cat.length; i ++){
				catalogs.add(cat[i]);
			}
		}else return;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_btn:
			this.finish();
			break;
		}
	}
}
