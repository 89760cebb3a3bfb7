/*
 * Sliding-menu version of the activity base: the same onCreate setup, helper fields, font and
 * control binding in setContentView, double-back-to-exit and hook forwarding, on top of
 * SlidingFragmentActivity. setSlidingMenu puts a given fragment into the menu panel behind the
 * page and sets the menu's size and behaviour. Unlike the plain activity base, onActivityResult
 * only forwards to the hook.
 */
package Fast.Activity;

import Fast.Common.BindViewApp;
import Fast.Helper.AppHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.ModelBinding;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.beltadex.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * @Description 滑动页面基类
 */
public abstract class BaseSlidingActivity extends SlidingFragmentActivity
{
	// 退出按钮第一次点击时间
	private long exitTime = 0;
	// 是否启用两次点击退出程序
	private boolean DbclickExit = false;
	public Context CurrContext;
	public View CurrView;
	public ModelBinding viewBinding;
	public ImageHelper imageHelper;
	public Connect httpHelper;
	public BaseView __;
	/**
	 * Filled only by setSlidingMenu; null until that method is called.
	 */
	SlidingMenu sm;

	/**
	 * 重写父类的OnCreate类
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Has to come before super.onCreate, where the sliding activity sets up its window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Lets AppHelper.ExitApp close this page together with the others.
		AppHelper.getInstance().addActivity(this);
		CurrView = getWindow().getDecorView();
		CurrContext = this;
		viewBinding = new ModelBinding(CurrContext);
		imageHelper = new ImageHelper(CurrContext);
		httpHelper = new Connect(CurrContext);
		__ = new BaseView(CurrContext, CurrView);
		// Runs last, with every helper field set; subclasses typically call setContentView and
		// setSlidingMenu here.
		this._OnInit();
	}

	/**
	 * @Description 设置侧边栏主视图
	 * */
	public void setSlidingMenu(Fragment fragment)
	{
		// The behind view has to be set before the transaction, because the fragment is placed
		// into a panel in that layout.
		setBehindContentView(R.layout.default_frame_menu);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.default_frame_menu_panel, fragment);
		transaction.commit();
		sm = getSlidingMenu();
		// Width, shadow and offset are fixed values, the same on every screen size.
		sm.setBehindWidth(400);
		sm.setShadowWidth(0);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset(100);
		sm.setFadeDegree(0.3f);
		// Full-screen touch lets a swipe from anywhere on the page open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setSlidingActionBarEnabled(false);
	}

	/**
	 * 设置Content
	 * 
	 * @param layoutResID
	 *            布局资源
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
		contentView.getChildCount();
		// Fonts cover only the main content; the menu fragment is not included.
		new BaseFonts(this.CurrContext, contentView).initSystemFont();
		// 使用绑定信息块方法给自己的控件赋值
		new BindViewApp(this).Init(this);
	}

	/**
	 * @Description 初始化页面方法
	 * */
	protected abstract void _OnInit();

	/**
	 * @Description 窗口激活获得焦点时的回调
	 * */
	protected abstract void _OnResume();

	/**
	 * @Description 页面跳转事件回调
	 * @param requestCode
	 *            请求吗
	 * @param resultCode
	 *            结果吗
	 * @param data
	 *            结果数据
	 * */
	protected abstract void _OnActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * @Description 启用或禁用两次点击退出程序：
	 * */
	public void setDbclickExitApp(boolean isDbclickExit)
	{
		DbclickExit = isDbclickExit;
	}

	/**
	 * @Description 重写退出事件
	 * @param keyCode
	 *            按钮键
	 * @param event
	 *            事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Same rule as the plain activity base: only the back key's down event, and only when
		// enabled.
		if (DbclickExit && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// A second press within 2000 ms of the hint exits; a later press just shows the hint
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				UtilHelper.MessageShow("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else
			{
				// 销毁所有活动窗口，停止进程
				AppHelper.getInstance().ExitApp();
			}
			// Consuming the event keeps the page open after the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description 总的页面跳转回调
	 * @param requestCode
	 *            请求吗
	 * @param resultCode
	 *            结果吗
	 * @param data
	 *            结果数据
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The hook receives every result, whatever its request or result code.
		_OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called after the framework's onResume on each return to the page.
		this._OnResume();
	}

}
