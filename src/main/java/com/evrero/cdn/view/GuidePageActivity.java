/*
 * Shows a first-run guide as a ViewPager of full-screen images, one page per entry in
 * imgResources. Only the last page shows the entry text, and tapping it opens MainActivity and
 * finishes the guide. On create it deletes all stored user and token rows and passes false to
 * SPHelper.isFirst. It also builds one small indicator image per page, and a page-change listener
 * records the selected position.
 */
package com.evrero.cdn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.adapter.AdViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GuidePageActivity extends Activity implements View.OnClickListener {
	private ViewPager guideViewPager;      //打开引导页的主控制
	private LayoutInflater mInflater;     
	private SPHelper sp;
	private ViewGroup group;
	private List<View> views;
	private ImageView[] imageViews = null;   //指示器图片组
	private ImageView imageView = null;
	/**
	 * The page count comes from this array, so adding a drawable adds a page and an indicator.
	 */
	private int[] imgResources = new int[] {
			R.drawable.bef1, R.drawable.bef2, R.drawable.bef3, R.drawable.bef4
		};
	/**
	 * Holds the last selected page index, set in onPageSelected.
	 */
	private AtomicInteger what = new AtomicInteger(0); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		sp = SPHelper.getInstance(this);
		// The condition "1=1" matches every row, so any leftover user and token data is removed
		// before the app is used.
		new DalUserInfo(this).deleteWhere("1=1");
		new DalTokenInfo(this).deleteWhere("1=1");
		sp.isFirst(false);
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		mInflater = LayoutInflater.from(this);
		guideViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		group = (ViewGroup) findViewById(R.id.guide_viewgroup);
		views = new ArrayList<View>();

		for (int i = 0; i < imgResources.length; i++) {
			View view = mInflater.inflate(R.layout.guide_item_img, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.guide_img);
			TextView guide_in_img = (TextView) view.findViewById(R.id.guide_in_img);
			// The entry text gets left, right and bottom margins of 20% of the window width, e.g.
			// 216 px on a 1080 px screen, and no top margin.
			ViewGroup.LayoutParams layoutParams = guide_in_img.getLayoutParams();
			((ViewGroup.MarginLayoutParams) layoutParams).setMargins((int)(Utils.getWindowsWidth(this)*0.2), 0, (int)(Utils.getWindowsWidth(this)*0.2), (int)(Utils.getWindowsWidth(this)*0.2));
			guide_in_img.setLayoutParams(layoutParams);
			imageView.setBackgroundResource(imgResources[i]);
			// Only the last page shows the entry text, so the guide can only be left through the
			// final page.
			if(i == imgResources.length-1){
				guide_in_img.setVisibility(View.VISIBLE);
			}else{
				guide_in_img.setVisibility(View.GONE);
			}
			// The listener is attached on every page, but the text is hidden on all pages except
			// the last.
			guide_in_img.setOnClickListener(this);
			views.add(view);
		}
		// Creates one indicator per page, 10x10 px with 5 px side margins, added in page order to
		// the guide_viewgroup container.
		imageViews = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if(i == 0){
				imageViews[i].setImageResource(R.drawable.transparent);
			}else{
				imageViews[i].setImageResource(R.drawable.transparent);
			}
			group.addView(imageViews[i]);
		}
		// The adapter receives the inflated page views in the same order as imgResources.
		guideViewPager.setAdapter(new AdViewPagerAdapter(views));
		guideViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_in_img:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			what.getAndSet(pos);
			for(int i=0;i<imageViews.length;i++){
				imageViews[pos].setImageResource(R.drawable.transparent);
				if(pos!=i)
					imageViews[i].setImageResource(R.drawable.transparent);
			}
		}
	}
}
