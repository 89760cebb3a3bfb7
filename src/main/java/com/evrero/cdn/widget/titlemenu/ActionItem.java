/*
 * Holds the title that TitlePopup's adapter shows for one menu row.
 */
package com.evrero.cdn.widget.titlemenu;

import android.content.Context;

/**
 * 标题栏弹窗的一项
 */
public class ActionItem {

	public CharSequence mTitle;

	public ActionItem(Context context, String title) {
		this.mTitle = title;
	}
}
