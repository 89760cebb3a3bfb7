/*
 * Shows user messages under five tabs, each a FraUserMessage, and runs an edit mode for the
 * visible tab from the title bar. currentIdex and currentFra track the selected page. The
 * select-all button and the read and delete actions all act on currentFra. Entering edit mode
 * swaps the back and edit buttons for select-all and cancel and shows the action bar. Cancelling,
 * or switching tabs, restores the normal bar and calls stopEditMode on the fragment then current.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class UserMessageActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * True while edit mode is on: set when it starts and cleared on cancel or tab change. Being
	 * public, it can be read from outside this class.
	 */
	public boolean allSelectFlag=false;
	FraUserMessage currentFra=null;
	/**
	 * Index of the selected tab; it stays 0 until onExtraPageSelected reports a change, and
	 * _OnInit opens the pager at it.
	 */
	private int currentIdex=0;
	private Button titleLeftBtn,titleLeftAllBtn,titleRightBtn,titleRightCancelBtn;
	private TextView tvDel,tvRead;//删除、已读
	private RelativeLayout relOper;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	FixedViewPagerAdapter pageAdapter = null;
	private ViewPager pager;
	private SlidingTabLayout mSlidingTabLayout;

	@Override
	protected View getTopView() {
		View topView = inflater
				.inflate(R.layout.view_title_message, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleLeftAllBtn = (Button) __.get(topView, R.id.title_left_btn_all);
		titleLeftAllBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleRightCancelBtn = (Button) __.get(topView, R.id.title_right_btn_cancel);
		titleRightCancelBtn.setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_user_message, null);
		pager = (ViewPager) __.get(centerView, R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) __.get(centerView,
				R.id.sliding_tabs);
		relOper=(RelativeLayout) __.get(centerView, R.id.rel_list_oper);
		tvRead=(TextView) __.get(centerView, R.id.tv_read);
		tvRead.setOnClickListener(this);
		tvDel=(TextView) __.get(centerView, R.id.tv_del);
		tvDel.setOnClickListener(this);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		mSlidingTabLayout.setDividerColors(getResources().getColor(
				R.color.transparent));
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.title_bg));

		ArrayList<String> titles = new ArrayList<String>();
		titles.add("全部");
		titles.add("产品信息");
		titles.add("安全信息");
		titles.add("营销活动");
		titles.add("服务通知");
		// After a re-creation the pager shows the fragments restored under its tags, so the list
		// keeps those in place of new ones.
		for (int i = 0; i < titles.size(); i++) {
			// The tag has the form android:switcher:<pager id>:<position>, the form
			// FragmentPagerAdapter uses by default for the page fragments it adds.
			Fragment fra = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			fragments.add(fra != null ? fra : new FraUserMessage(i));
		}
		pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),
				titles, fragments);
		pageAdapter
				.setOnExtraPageChangeListener(new FixedViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				currentIdex = position;
				// Every tab change resets edit mode. stopEditMode is called on the newly selected
				// fragment, not on the one that was left.
				currentFra = (FraUserMessage) fragments
						.get(currentIdex);
				titleLeftAllBtn.setVisibility(View.GONE);
				titleRightCancelBtn.setVisibility(View.GONE);
				titleLeftBtn.setVisibility(View.VISIBLE);
				titleRightBtn.setVisibility(View.VISIBLE);
				relOper.setVisibility(View.GONE);
				allSelectFlag = false;
				currentFra.stopEditMode();
			}
		});
		pager.setAdapter(pageAdapter);
		mSlidingTabLayout.setViewPager(pager);
		pager.setCurrentItem(currentIdex);
		// currentFra is set here as well as in the listener, so the buttons have a fragment to act
		// on before any tab is selected.
		currentFra = (FraUserMessage) fragments.get(currentIdex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// Enters edit mode: shows cancel, select-all and the read/delete bar, hides back and
			// edit, then tells the current fragment to start edit mode.
			titleRightCancelBtn.setVisibility(View.VISIBLE);
			titleLeftAllBtn.setVisibility(View.VISIBLE);
			relOper.setVisibility(View.VISIBLE);
			titleLeftBtn.setVisibility(View.GONE);
			titleRightBtn.setVisibility(View.GONE);
			allSelectFlag = true;
			currentFra.startEditMode();
			break;
		case R.id.title_left_btn_all:
				//全选
			currentFra.allSelect();
			break;
		case R.id.tv_read:
			currentFra.readHandler();
			break;
		case R.id.tv_del:
			currentFra.delHandler();
			break;
		case R.id.title_right_btn_cancel://取消编辑
			titleLeftAllBtn.setVisibility(View.GONE);
			titleRightCancelBtn.setVisibility(View.GONE);
			titleLeftBtn.setVisibility(View.VISIBLE);
			titleRightBtn.setVisibility(View.VISIBLE);
			relOper.setVisibility(View.GONE);
			allSelectFlag = false;
			currentFra.stopEditMode();
			break;

		default:
			break;
		}
	}
}
