/*
 * Base for tab pages. A subclass supplies a layout ID and onInit, and onCreateView inflates that
 * layout and prepares the shared helpers around it.
 */
package Fast.Activity;

import Fast.Helper.ImageHelper;
import Fast.View.ModelBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * @Description 选项卡页面基类(不是Android的Fragment,只是一个视图容器)
 * TabFramentView在切换到这个选项卡时调用onCreateView,然后把CurrView放进内容区
 * */
public abstract class BaseTabFragment {
	//布局ID
	private int layout_id;
	//当前视图
	public View CurrView;
	//当前上下文
	public Context CurrContext;
	public ModelBinding viewBinding;
	public ImageHelper imageHelper;
	public BaseView __;

	/**
	 * @Description 构造方法
	 * @param LayoutId 布局ID
	 * */
	public BaseTabFragment(int LayoutId) {
		layout_id = LayoutId;
	}

	/**
	 * @Description 建立视图:载入布局,准备助手类,然后调用onInit
	 * */
	public void onCreateView(Context context) {
		CurrContext = context;
		// Inflating with a null parent returns the layout's own root as CurrView.
		CurrView = LayoutInflater.from(context).inflate(layout_id, null);
		viewBinding = new ModelBinding(CurrContext);
		imageHelper = new ImageHelper(CurrContext);
		__ = new BaseView(CurrContext, CurrView);
		// The helpers are created before onInit so it can use them. The system font is applied
		// afterwards, over the views set up in onInit.
		onInit(CurrView);
		new BaseFonts(CurrContext, CurrView).initSystemFont();
	}

	/**
	 * @Description 视图初始化
	 * @param view 当前视图
	 * */
	public abstract void onInit(View view);
}
