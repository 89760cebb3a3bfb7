/*
 * Shows the user's recharge records as three tabbed FraUserRecharge pages, one per title: all,
 * Alipay, and offline payment. _OnInit styles the sliding tab strip, builds one page per title
 * with the tab index as its argument, then binds the strip to the pager. The back button in the
 * title bar closes the screen.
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
 * 我的充值记录
 */
@SuppressLint("InflateParams")
public class UserRechargeActivity extends BaseActivity  implements View.OnClickListener{


    private Button titleLeftBtn;

    @Override
    protected View getTopView() {
        View topView = inflater.inflate(R.layout.view_title_recharge, null);
        titleLeftBtn = (Button) this.__.get(topView, R.id.title_left_btn);
        titleLeftBtn.setOnClickListener(this);

        return topView;
    }

    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    FixedViewPagerAdapter pageAdapter = null;

    private ViewPager pager;

    private SlidingTabLayout mSlidingTabLayout;

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_user_recharge, null);

        pager = (ViewPager) this.__.get(centerView, R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) __.get(centerView, R.id.sliding_tabs);
        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();

        mSlidingTabLayout.setShouldExpand(true);
        // Tab dividers are transparent, and the selected-tab indicator uses the title bar colour.
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.title_bg));

        ArrayList<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("支付宝");
        titles.add("线下支付");

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        for (int i = 0; i < titles.size(); i++) {
            // Each page gets its tab position, so page i belongs to titles[i].
            fragments.add(new FraUserRecharge(i));
        }

        FixedViewPagerAdapter pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),titles, fragments);

        pager.setAdapter(pageAdapter);
        // The strip is bound after the adapter is set, and the pager then opens on the first tab.
        mSlidingTabLayout.setViewPager(pager);
        pager.setCurrentItem(0);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                // Back in the title bar simply closes the screen.
                finish();
                break;

            default:
                break;
        }
    }


}
