/*
 * Hosts three tab fragments in TabFramentViewV1, the third being FraUser, and reselects the last
 * used tab on every resume. When started with a true "notify" extra and a type found in
 * DefaultConst.pushTypeMap, it opens the mapped screen, or LoginActivity if no valid token is
 * stored. A second back press within 2000 ms clears the stored user and token rows unless
 * auto-login is enabled.
 */
package com.evrero.cdn.view;

import Fast.View.TabFramentViewV1;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evrero.app.R;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.SPHelper;
import com.evrero.cdn.view.user.LoginActivity;

public class MainActivity extends BaseActivity {
	/**
	 * Static, so it outlives this activity instance; the default 2 selects the third tab, FraUser.
	 */
	public static int tabIndex = 2;
	TabFramentViewV1 tab = null;
	private long exitTime = 0;

	@Override
	protected void _OnInit() {

		try {
			setContentView(R.layout.activity_main);
			tab = (TabFramentViewV1) findViewById(R.id.tab_view);
			tab.addTab("云端", R.drawable.nav_index, R.drawable.nav_index_hover,
					new FraIndex());
			tab.addTab("控制台", R.drawable.nav_console,
					R.drawable.nav_console_hover, new FraConsole());
			tab.addTab("我", R.drawable.nav_user, R.drawable.nav_user_hover,
					new FraUser());
			tab.setHeadScrollWitdh(80);
			tab.setHeadNumRes(R.drawable.tab_num_shape);
			tab.setHeadHeight(50);
			tab.setHeadTextColor("#515151", "#2188f1");
			tab.setHeadIconHeight(25);
			tab.setCursorHeight(0);// 设置游标线
			tab.setDirection(TabFramentViewV1.Direction.T321);
			// Bind selects tab 0 (onPageSelected), so the last tab is kept across it.
			int lastIndex = tabIndex;
			tab.Bind(new TabFramentViewV1.OnTabListener() {

				@Override
				public void onPageSelected(View viewHead, View viewNum,
						int position) {
					tab.setTabOnRefresh();
					// Each tab change first asks the tab view to refresh and then records the new
					// position for the next resume.
					tabIndex = position;
				}

				@Override
				public void onBindItem(View viewHead, View _viewNum,
						View viewPage, int position) {

				}
			});
			// Restores the tab saved before Bind, undoing the reset to 0 from the selection Bind
			// makes.
			tabIndex = lastIndex;
		} catch (Exception e) {

		}
		Intent data = getIntent();
		// Without the extra the push routing below is skipped entirely.
		boolean notify = data.getBooleanExtra("notify", false);
		if (notify) {
			Intent intent = new Intent();
			String type = data.getStringExtra("type");
			// An empty type, or one missing from the map, leaves the intent unused and no screen
			// is opened.
			if (!"".equals(type)
					&& DefaultConst.pushTypeMap.containsKey(type)) {
				if (!DalUtil.isTokenVerify(CurrContext)) {
					intent.setClass(CurrContext, LoginActivity.class);
				} else {
					intent.setClass(CurrContext,
							DefaultConst.pushTypeMap.get(type));
				}
				startActivity(intent);
			}
		}
	}

	@Override
	protected void _OnResume() {
		if (tab != null) {
			// Reselects the saved tab, which is how the index restored after Bind takes effect.
			tab.setTabIndex(tabIndex);
		}
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		return null;
	}

	/**
	 * 两次点击退出app
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setDbclickExitApp(true);
		// Only the back key counts. A second back press within 2000ms clears stored user and token
		// rows unless auto-login is on. A press at t+1500 clears them, while one at t+2500 only
		// restarts the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK && (System.currentTimeMillis() - exitTime) > 2000) {
			exitTime = System.currentTimeMillis();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!SPHelper.getInstance(CurrContext).getIsAutoLogin()) {
				new DalUserInfo(CurrContext).deleteWhere("1=1");
				new DalTokenInfo(CurrContext).deleteWhere("1=1");
			}
		}
		// The event is always passed on, so the back key still gets its default handling after the
		// checks above.
		return super.onKeyDown(keyCode, event);
	}
}
