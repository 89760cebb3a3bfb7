/*
 * Shows one CDN channel, passed as a serialized "channel" extra, in three swipeable tabs whose
 * titles come from a string array. On each tab switch both title buttons are hidden first. The
 * edit button is then shown on the second tab, and the first and third tabs call into their
 * fragments (init, renderAddBtn).
 */
package com.evrero.cdn.view.console.cdn;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evrero.app.R;
import com.evrero.cdn.entity.DomainEntity;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

/**
 * CDN通道基本信息
 */
@SuppressLint("InflateParams")
public class CdnChannelInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private SlidingTabLayout mSlidingTabLayout;
	public ViewPager mViewPager;
	FixedViewPagerAdapter pageAdapter = null;

	ArrayList<String> catalogs = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Only page changes set these buttons' visibility, and channelCacheBtn is hidden on every
	 * switch and never shown here.
	 */
	public Button channelEditBtn;
	public Button channelCacheBtn;
	
	//通道实体类
	public DomainEntity domain = null;
	
	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_channel_info, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		
		channelEditBtn = (Button)__.get(topView, R.id.title_right_edit_btn);
		
		channelCacheBtn = (Button)__.get(topView, R.id.title_right_cache_btn);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_cdn_channel_info, null);
		mSlidingTabLayout = (SlidingTabLayout) __.get(centerView, R.id.sliding_tabs);
		mViewPager = (ViewPager) __.get(centerView, R.id.viewpager);
		return centerView;
	}
	
	@Override
	protected void _OnInit() {
		super._OnInit();
		// Without a channel the screen closes before any tab is built.
		domain = (DomainEntity)this.getIntent().getSerializableExtra("channel");
		if (domain == null) {
			finish();
		} else {
			// 标签平分全屏宽度
			mSlidingTabLayout.setShouldExpand(true);
			// 初始化列表数据
			initColumnData();
			// 添加fragment
			initFragment();
		}
	}
	
	/**
	 * 初始化列数据
	 */
	private void initColumnData() {
		// Clears first so that a repeated call does not duplicate titles.
		catalogs.clear();
		String [] cat = getResources().getStringArray(R.array.cdn_channel_info_arr);
		if(cat!=null && cat.length>0){
			for(int i=0;i<cat.length;i++){
				catalogs.add(cat[i]);
			}
		}
	}
	
	/**
	 * The order of the fragments sets the page indexes used by the listener below: 0 detail, 1
	 * base info, 2 policy.
	 */
	private void initFragment() {
		fragments.clear();
		
		FraChannelDetail fraDetail = new FraChannelDetail();
		fragments.add(fraDetail);
		
		FraChannelBaseInfo fraBase = new FraChannelBaseInfo();
		fragments.add(fraBase);
		
		FraChannelPolicy fraPolicy = new FraChannelPolicy();
		fragments.add(fraPolicy);

		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),
				catalogs, fragments);
		mViewPager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		
		mViewPager.setCurrentItem(0);
		pageAdapter.setOnExtraPageChangeListener(new FixedViewPagerAdapter.OnExtraPageChangeListener() {
					@Override
					public void onExtraPageSelected(int i) {
						channelEditBtn.setVisibility(View.GONE);
						channelCacheBtn.setVisibility(View.GONE);
						
						switch (i) {
						case 0:
							fraDetail.init();
							break;
						case 1:
							channelEditBtn.setVisibility(View.VISIBLE);
							break;
						case 2:
							fraPolicy.renderAddBtn();
							break;
						}
					}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
}
