/*
 * Tab page fragment whose constructor passes its layout resource to BaseFragment. _OnInit takes
 * the inflated view and sets the text of button1 to 03.
 */
package com.beltadex;

import Fast.Activity.BaseFragment;

import android.view.View;
import android.widget.Button;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 */
public class test__View_TabFramentView03 extends BaseFragment {
    public test__View_TabFramentView03() {
        super(R.layout.test__view_tabframentview03);
    }

    @Override
    protected void _OnInit(View view) {
        ((Button) view.findViewById(R.id.button1)).setText("03");
    }

}
