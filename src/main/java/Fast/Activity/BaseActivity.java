/*
 * Base screen that child pages extend: onCreate registers the page with AppHelper, builds the
 * helpers shared through public fields, then calls the subclass hook _OnInit. setContentView
 * applies the configured font and binds the page's controls once a layout exists, so subclasses
 * should call it inside _OnInit. The back key can be switched to a press-twice-to-exit mode, and
 * the resume and activity-result callbacks are passed on to abstract hooks.
 */
package Fast.Activity;

import Fast.Common.BindViewApp;
import Fast.Helper.AppHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.ModelBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * @Description 页面基础类
 * */
public abstract class BaseActivity extends FragmentActivity
{
	//退出按钮第一次点击时间
	private long exitTime = 0;  
	//是否启用两次点击退出程序
	private boolean DbclickExit = false;
	/**
	 * Public so subclasses and helpers can reach them; all are null until onCreate has run.
	 */
	public Context CurrContext;  
	public View CurrView;  
	public ModelBinding viewBinding;
	public ImageHelper imageHelper;
	public Connect httpHelper;
	public BaseView __;

    /**
     * 重写父类的OnCreate类
     * */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Window features have to be requested before any content is set, so this runs ahead of
		// super.onCreate and the subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registered so that AppHelper.ExitApp can later close this page along with the rest.
		AppHelper.getInstance().addActivity(this);
        CurrView=getWindow().getDecorView();
        CurrContext=this;
        viewBinding=new ModelBinding(CurrContext);
        imageHelper=new ImageHelper(CurrContext);
        httpHelper=new Connect(CurrContext);
        __=new BaseView(CurrContext, CurrView);
        // Called last, so every helper field above is already set when the subclass builds its
        // page.
        this._OnInit();
    }
	/**
     * 设置Content
     * @param layoutResID 布局资源
     * */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// android.R.id.content is the container that holds the layout just inflated, so fonts are
		// applied only to the page's own views.
		ViewGroup contentView = (ViewGroup)this.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		new BaseFonts(this.CurrContext,contentView).initSystemFont();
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
     * @param requestCode 请求吗
     * @param resultCode 结果吗
     * @param data 结果数据
     * */
    protected abstract void _OnActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * @Description 启用或禁用两次点击退出程序：
     * */
    public void setDbclickExitApp(boolean isDbclickExit){
    	DbclickExit=isDbclickExit;
    }
	/**
     * @Description 重写退出事件
     * @param keyCode 按钮键
     * @param event 事件
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Only the back key's down event is handled, and only when double-click exit is on; every
     // other key goes to the default handling.
     if (DbclickExit &&keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
         // exitTime starts at 0, so the first press always shows the hint; a second press 1500 ms
         // later exits, while one 2500 ms later only shows the hint again.
         if ((System.currentTimeMillis()-exitTime) > 2000) {  
             UtilHelper.MessageShow("再按一次退出程序");                                
             exitTime = System.currentTimeMillis();   
         } else {
         // 销毁所有活动窗口，停止进程 
         AppHelper.getInstance().ExitApp();  
           }
            // Consuming the event keeps the default back action from closing this page.
            return true;   
        }
     return super.onKeyDown(keyCode, event);
    }  
    
    
    /**
     * @Description  总的页面跳转回调
     * @param requestCode 请求吗
     * @param resultCode 结果吗
     * @param data 结果数据
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The subclass hook runs after the framework's own handling for every result code, not
        // only RESULT_OK.
        _OnActivityResult(requestCode,resultCode,data);
        if(resultCode == RESULT_OK){
            switch(requestCode){
               default:break;
            }
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
		// The hook runs after super.onResume, on the first show and on every return to the page.
		this._OnResume();
	}
}
