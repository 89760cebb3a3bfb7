/*
 * Fragment base that inflates the layout id given to its constructor, then sets up the same shared
 * helpers as the activity base. The subclass hook _OnInit gets the inflated view before the font
 * is applied, so views it adds or changes are also re-fonted.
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
public abstract class BaseFragment extends Fragment {
	//界面ID
	private int layout_id;
	//当前视图
	public View CurrView;
	//当前上下文
	public Context CurrContext;
	public ModelBinding viewBinding;
	public ImageHelper imageHelper;
	public Connect httpHelper;
	public BaseView __;
	/**
	 * @Description 构造方法
	 * @param LayoutId 界面ID
	 * */
	public BaseFragment(int LayoutId){
		layout_id=LayoutId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the framework attaches the
        // returned view.
        View view=inflater.inflate(layout_id,null);
        CurrView=view;
        // getActivity supplies the context, so the helpers below are tied to the host activity.
        CurrContext=this.getActivity();
        viewBinding=new ModelBinding(CurrContext);
        imageHelper=new ImageHelper(CurrContext);
        httpHelper=new Connect(CurrContext);
        __=new BaseView(CurrContext, CurrView);
        _OnInit(view);
        // Runs after _OnInit, so the font covers controls the subclass created or filled in there.
        new BaseFonts(CurrContext,CurrView).initSystemFont();
        return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * @Description OnCreateView 初始化方法 
	 * @param view 当前视图
	 * */
	protected abstract void _OnInit(View view);  
 }
