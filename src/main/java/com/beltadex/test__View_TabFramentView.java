/*
 * Builds an eight-tab container in which each tab pairs a title with a new fragment instance. The
 * last five tabs each get their own separate instance of test__View_TabFramentView04. Header
 * width, badge background, height, icon height, mode and direction are all set before Bind. Bind
 * receives a listener that shows the number badge for positions 1 and 2.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.View.TabFramentView;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 *
 * Tabview
 */
public class test__View_TabFramentView extends BaseActivity {
    @Override
    protected void _OnInit() {
        setContentView(R.layout.test__view_tabframentview);
        bindList();
    }

    @Override
    protected void _OnResume() {
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void bindList() {
        TabFramentView tab = (TabFramentView) findViewById(R.id.tabView1);
        tab.addTab("热销", new test__View_TabFramentView01());
        tab.addTab("新品", new test__View_TabFramentView02());
        tab.addTab("推荐", new test__View_TabFramentView03());
        tab.addTab("下架", new test__View_TabFramentView04());
        tab.addTab("下架1", new test__View_TabFramentView04());
        tab.addTab("下架2", new test__View_TabFramentView04());
        tab.addTab("下架3", new test__View_TabFramentView04());
        tab.addTab("下架4", new test__View_TabFramentView04());
        tab.setHeadScrollWitdh(80);
        tab.setHeadNumRes(R.drawable.tab_num_shape);
        tab.setHeadHeight(80);
        tab.setHeadIconHeight(25);
        tab.setHeadMode(1);
        tab.setDirection(TabFramentView.Direction.T123);
        tab.Bind(new TabFramentView.OnTabListener() {
            @Override
            public void onPageSelected(View viewHead, View viewPage, int position) {
            }

            @Override
            public void onBindItem(View viewHead, View viewNum, View viewPage, int position) {
                // Position 1 shows its badge with the text 16. Position 2 only makes its badge
                // visible and leaves whatever text that view already holds. The cast assumes
                // viewNum is a TextView.
                if (position == 1) {
                    viewNum.setVisibility(View.VISIBLE);
                    ((TextView) viewNum).setText("16");
                }
                if (position == 2) {
                    viewNum.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
