/*
 * Shows overdue resources in two swipeable tabs, one for instances and one for disks. getTopView
 * supplies a title bar whose left button closes the screen, and getCenterView supplies the pager
 * layout and fills mViewPager and mSlidingTabLayout. _OnInit styles the tab strip and loads the
 * tab titles, then attaches a pager that matches each fragment to its title by index. _OnInit uses
 * both view fields, so getCenterView must have run before it.
 */
package com.evrero.cdn.view.console.overdue;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class OverdueActivity extends BaseActivity implements View.OnClickListener {
	
	private ViewPager mViewPager;
	
	private SlidingTabLayout mSlidingTabLayout;
	
	FixedViewPagerAdapter pageAdapter = null;
	/**
	 * Tab titles, one per fragment; the adapter receives catalogs and fragments together, so the
	 * string array's order must follow the order in which initFragment adds the fragments.
	 */
	ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_console_overdue, null);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		return view;
	}
	
	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_console_overdue, null);
		mViewPager = __.get(view, R.id.viewpager);
		mSlidingTabLayout = __.get(view, R.id.sliding_tabs);
		return view;
	}
	
	@Override
	protected void _OnInit(){
		super._OnInit();
		mSlidingTabLayout.setShouldExpand(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.title_bg));
        initColumnData();
        initFragment();
	}
	
	private void initColumnData(){
		catalogs.clear();
		String[] cat = getResources().getStringArray(R.array.console_overdue_cat_arr);
		// A missing or empty array leaves catalogs empty instead of failing.
		if(cat == null || cat.length <=0){
			return;
		}
		for(int i=0; i<cat.length; i++){
			catalogs.add(cat[i]);
		}
	}
	
	private  void initFragment(){
		fragments.clear();
		//云主机
		FraInstanceOverdue fraInstance = new FraInstanceOverdue();
		fragments.add(fraInstance);
		//存储
		FraDiskOverdue fraDisk = new FraDiskOverdue();
		fragments.add(fraDisk);
				
		FixedViewPagerAdapter pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),catalogs, fragments);
		mViewPager.setAdapter(pageAdapter);
		// The tab strip is linked only after setAdapter, so the pager already holds its pages at
		// that point.
		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		}
	}
}
