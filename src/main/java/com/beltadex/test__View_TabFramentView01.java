/*
 * Tab page fragment whose constructor passes its layout resource to BaseFragment, with no further
 * setup in _OnInit.
 */
package com.beltadex;

import Fast.Activity.BaseFragment;

import android.view.View;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 */
public class test__View_TabFramentView01 extends BaseFragment {

    public test__View_TabFramentView01(){
        super(R.layout.test__view_tabframentview01);
    }

    @Override
    protected void _OnInit(View view) {
    }

}
