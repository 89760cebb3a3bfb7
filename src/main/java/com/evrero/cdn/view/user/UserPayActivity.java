/*
 * Shows the user's payment records in two alternative tab pagers that share one tab strip. The
 * first pager holds five category pages of FraUserPay, and the second holds three traffic-package
 * pages. A title-bar popup lists the root categories from pay_root_cat_arr. Picking one retitles
 * the screen, then either passes the new category to every first-pager page and reloads those with
 * a view, or, for item 4, swaps to the second pager. Only one pager is visible at a time, and the
 * tab strip is rebound to whichever is shown. _OnInit uses the views that getCenterView stores, so
 * those fields must be set first.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.adapter.FixedViewPagerAdapter;
import com.evrero.cdn.widget.slidingtab.SlidingTabLayout;
import com.evrero.cdn.widget.titlemenu.ActionItem;
import com.evrero.cdn.widget.titlemenu.TitlePopup;

import java.util.ArrayList;

/**
 * 我的支付记录
 */
@SuppressLint("InflateParams")
public class UserPayActivity extends BaseActivity  implements View.OnClickListener{


    private Button titleLeftBtn;

    private TextView titleConentTv;

    private Button titleRightBtn;

    /**
     * Pages of the first pager, in the same order as its tab titles; the popup handler casts every
     * entry to FraUserPay.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    FixedViewPagerAdapter pageAdapter = null;
    FixedViewPagerAdapter trafficPagerAdapter = null;

    /**
     * Pages of the second pager, shown only when popup item 4 is chosen.
     */
    ArrayList<Fragment> traFragments = new ArrayList<Fragment>();


    private ViewPager pager,pager2;

    private SlidingTabLayout tabs;

    /**
     * Built in initPopWindow with one item per entry of pay_root_cat_arr, so an item's position is
     * also an index into that array.
     */
    private TitlePopup titlePopup;
    /**
     * title 弹出栏点击事件
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            // Position indexes the same array the popup items were built from, so the title always
            // matches the chosen item.
            titleConentTv.setText(getResources().getStringArray(R.array.pay_root_cat_arr)[position]);

            // 第 4 项为流量包，使用单独的分页
            if(4!=position){
                pager2.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                // Every first-pager page stores the new root index, including pages that have no
                // view yet, so any page created later loads with the chosen category.
                for (int i=0; i<fragments.size();i++){
                    FraUserPay fra = (FraUserPay) fragments.get(i);
                    fra.setRootSelectIndex(position);
                    // 视图已销毁的页重建时会按新分类自行加载，这里只重载现有的页
                    if (fra.getView() != null) {
                        // Emptying the list and resetting PageIndex to 1 makes the reload start
                        // from page 1 of the new category.
                        fra.data.clear();
                        fra.refresh.PageIndex = 1;
                        fra.doGetPayList();
                    }
                }
                // Rebinding is needed because the strip may still be bound to the second pager
                // from an earlier choice.
                tabs.setViewPager(pager);
                // Each switch returns to the first tab.
                pager.setCurrentItem(0);

            }
            else {
                pager.setVisibility(View.GONE);
                pager2.setVisibility(View.VISIBLE);
                // Traffic pages were built with a fixed root index of 4, so they are shown as they
                // are and not reloaded here.
                tabs.setViewPager(pager2);
                pager2.setCurrentItem(0);
            }

        }
    };


    @Override
    protected View getTopView() {
        View topView = inflater.inflate(R.layout.view_title_pay, null);
        titleLeftBtn = (Button) this.__.get(topView, R.id.title_left_btn);
        titleLeftBtn.setOnClickListener(this);

        titleConentTv = (TextView) this.__.get(topView, R.id.title_content);

        titleRightBtn = (Button) this.__.get(topView, R.id.title_right_btn);
        titleRightBtn.setOnClickListener(this);

        return topView;
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_user_pay, null);

        pager = (ViewPager) this.__.get(centerView, R.id.pager);
        pager2 = (ViewPager) this.__.get(centerView, R.id.pager2);
        tabs = (SlidingTabLayout) __.get(centerView, R.id.tabs);

        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();

        initPopWindow();

        tabs.setShouldExpand(true);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("消费");
        titles.add("退款");
        titles.add("发票款");
        titles.add("代金券");

        // After a re-creation the pagers show the fragments restored under their tags, so the lists
        // keep those in place of new ones.
        for (int i = 0; i < titles.size(); i++) {
            Fragment fra = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            // A new page gets its tab index and root category 0. Example: tab 2 becomes
            // FraUserPay(2, 0).
            fragments.add(fra != null ? fra : new FraUserPay(i, 0));
        }
        pageAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),titles, fragments);
        pager.setAdapter(pageAdapter);

        ArrayList<String> trafficTitles = new ArrayList<String>();
        trafficTitles.add("全部");
        trafficTitles.add("免费流量包");
        trafficTitles.add("流量包");
        for (int i = 0; i < trafficTitles.size(); i++) {
            Fragment fra = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + i);
            // New traffic pages get root category 4, the popup position that shows this pager.
            traFragments.add(fra != null ? fra : new FraUserPay(i,4));
        }
        trafficPagerAdapter = new FixedViewPagerAdapter(getSupportFragmentManager(),trafficTitles, traFragments);
        pager2.setAdapter(trafficPagerAdapter);


        // Opens on the first pager at tab 0, the same state the popup handler sets for every
        // position other than 4.
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
    }


    private void initPopWindow(){
        // 实例化标题栏弹窗
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick);

        String[] rootCat = getResources().getStringArray(R.array.pay_root_cat_arr);
        if(rootCat!=null && rootCat.length>0){
            for (int i = 0; i <rootCat.length ; i++) {
                titlePopup.addAction(new ActionItem(this, rootCat[i]));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                // The popup is anchored to the layout_top view so it opens from the title bar.
                titlePopup.show(findViewById(R.id.layout_top));
                break;
            default:
                break;
        }
    }
}
