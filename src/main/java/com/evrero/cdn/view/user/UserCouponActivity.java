/*
 * Lists the user's coupons under six tabs, one FraUserCoupon per tab. _OnInit styles the
 * SlidingTabLayout and builds one fragment per title, passing its index. It gives the titles and
 * fragments to a FixedViewPagerAdapter, which the pager and the tab strip share. The back button
 * finishes the screen.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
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
 * 优惠券
 */
@SuppressLint("InflateParams")
public class UserCouponActivity extends BaseActivity implements
		View.OnClickListener {
	private Button titleLeftBtn;
	/**
	 * Filled once in _OnInit; the adapter receives this same list alongside the titles.
	 */
	ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	FixedViewPagerAdapter pageAdapter=null;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager pager;
	
	@Override
	protected View getTopView() {
		View topView = inflater
				.inflate(R.layout.view_title_coupon, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_user_coupon, null);
		pager = (ViewPager) __.get(centerView, R.id.viewpager);
		mSlidingTabLayout=(SlidingTabLayout) __.get(centerView, R.id.sliding_tabs);
		return centerView;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		// 设置滑动条的颜色
		mSlidingTabLayout.setShouldExpand(false);
		mSlidingTabLayout.setDividerColors(
				getResources().getColor(R.color.transparent));
		mSlidingTabLayout.setSelectedIndicatorColors(
				getResources().getColor(R.color.title_bg));

		// Tab order matters: position i gets new FraUserCoupon(i), so index 0 is the tab for all
		// coupons and index 5 the tab for expired ones.
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("全部");
		titles.add("未使用");
		titles.add("已激活");
		titles.add("已使用");
		titles.add("作废");
		titles.add("过期");
		for (int i = 0; i < titles.size(); i++) {
			FraUserCoupon fra = new FraUserCoupon(i);
			fragments.add(fra);
		}
		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),
				titles, fragments);
		pager.setAdapter(pageAdapter);
		// The tab strip is attached after the pager has its adapter, and the pager then opens on
		// the first tab.
		mSlidingTabLayout.setViewPager(pager);
		pager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
