/*
 * Fragment base with one extra early hook: onCreateView sets the context and inflates the layout,
 * calls _OnCreate, builds the shared helpers, then calls _OnInit with the view, and finally
 * applies the configured font. _OnResume is forwarded from onResume. isFrame lets callers check
 * whether the view wrapper has been built yet.
 */
package Fast.Activity;

import Fast.Helper.ImageHelper;
import Fast.Http.Connect;
import Fast.View.ModelBinding;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description Fragment 基类,抽象类
 * */
public abstract class BaseFragmentV1 extends Fragment {
	//当前视图
	public View CurrView;//当前视图
	//视图id
	private int layout_id;
	//当前上下文
	public Context CurrContext;
	//绑定视图模型
	public ModelBinding viewBinding;
	//图片助手类
	public ImageHelper imageHelper;
	//http帮助类
	public Connect httpHelper;
	//封装好的视图实体类
	public BaseView __=null;  
	/**
	 * @Description Fragment 构造方法
	 * @param LayoutId 布局ID
	 * */
	public BaseFragmentV1(int LayoutId){
		layout_id=LayoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Context and view are set first so that _OnCreate can already use them.
        CurrContext=getActivity();
        CurrView=inflater.inflate(layout_id,null);
        // On first creation _OnCreate runs before the helpers exist, so viewBinding, imageHelper,
        // httpHelper and __ are still null inside it.
        _OnCreate();
        viewBinding=new ModelBinding(CurrContext);
        imageHelper=new ImageHelper(CurrContext);
        httpHelper=new Connect(CurrContext);
        // 要用在这里才师简单方便解决问题,如果用在_onInit后面容易出现问题
        __=new BaseView(CurrContext, CurrView);
        _OnInit(CurrView);
        new BaseFonts(CurrContext,CurrView).initSystemFont();
        return CurrView;
	}
	/**
	 * @Description 判断封装类是否初始化
	 * */
	public boolean isFrame(){
		// True once onCreateView has built the wrapper; false before the first onCreateView.
		return (__ != null) ?true:false;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs after the framework's onResume, each time the fragment becomes active.
		_OnResume();
	}
	/**
	 * @Description OnCreate 事件 执行所有事件之前执行
	 * */
	abstract public void _OnCreate();
	/**
	 * @Description OnInit 事件
	 * @param view 当前父类
	 * */
	abstract public void _OnInit(View view);
	/**
	 * @Description OnResume 页面刷新事件
	 * */
	abstract public void _OnResume();
	/**
	 * @Description Fragment 刷新事件
	 * */
	abstract public void _OnRefresh();
 }
