/*
 * Shows support tickets as tabs: one FraUserTicket page per title in the ticket_cat_arr string
 * array, held in a ViewPager that a SlidingTabLayout drives. getCenterView finds the pager and tab
 * strip that _OnInit later fills, so it has to run first. The right title button opens
 * UserTicketAddActivity with request code 1, and when that returns result code 1 the result is
 * passed on to each tab fragment that has a view.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 工单页面
 * 
 */
@SuppressLint("InflateParams")
public class UserTicketActivity extends BaseActivity implements View.OnClickListener{

	/* 标题区域按钮 */
	private Button titleLeftBtn;
	private Button titleRightBtn;
	/**
	 * Tab titles; _OnInit uses their count as the number of pages, and fragments is filled in the
	 * same order, so index i in both lists belongs to the same tab.
	 */
	ArrayList<String> catalogs = new ArrayList<String>();
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	private ViewPager pager;
	FixedViewPagerAdapter pageAdapter = null;
	
	private SlidingTabLayout mSlidingTabLayout;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_ticket, null);
		titleLeftBtn = (Button)__.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button)__.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		return topView;
	}
	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_user_ticket, null);
		pager = (ViewPager)__.get(centerView, R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout)__.get(centerView, R.id.sliding_tabs);
		return centerView;
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		initColumnData();
		// Dividers are drawn transparent, so only the selected-tab indicator shows, in the title
		// colour.
		mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
		mSlidingTabLayout
		.setSelectedIndicatorColors(getResources().getColor(R.color.title_bg));
		int i = 0;
		// One FraUserTicket per tab, given its tab index, or after a re-creation the one the pager
		// restored under its tag. catalogs must be filled first, because its size bounds the loop.
		while (i < catalogs.size()) {
			Fragment item = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			fragments.add(item != null ? item : new FraUserTicket(i));
			i++;
		}
		// The adapter gets the titles and fragments already built, so both lists must be complete
		// before this call.
		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),catalogs,fragments);
		pager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(pager);
		pager.setCurrentItem(0);
	}
	
	// 新建工单成功后刷新已创建的列表
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one onClick uses to open UserTicketAddActivity, and result code 1
		// is what that activity sets after a successful submit; any other result is ignored.
		if (requestCode == 1 && resultCode == 1) {
			for (Fragment item : fragments) {
				// Fragments whose view has not been created yet, such as tabs never shown, are
				// skipped.
				if (item.getView() != null) {
					item.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	// 初始化Column栏目项
	private void initColumnData() {
		// Cleared first so a repeated call does not append the titles twice.
		catalogs.clear();
		String[] cat = getResources().getStringArray(
				R.array.ticket_cat_arr);
		// With a missing or empty array catalogs stays empty, and _OnInit then creates no pages.
		if (null == cat || cat.length <= 0) {
			return;
		}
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
		case R.id.title_right_btn:
			Intent add=new Intent();
			add.setClass(this, UserTicketAddActivity.class);
			// The request code 1 here is matched in _OnActivityResult.
			startActivityForResult(add, 1);
			break;
		default:
			break;
		}
		
	}
}
