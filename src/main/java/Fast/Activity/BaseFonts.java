/*
 * Sets one typeface on the text controls of a view tree. initSystemFont first tries a typeface
 * already loaded, and only if none is loaded does it read the font path from AppConfig and load it
 * from assets. The loaded typeface is kept in a static field, so every later page reuses it. It
 * must run after the layout has been set, because it walks only the children that exist at that
 * moment.
 */
package Fast.Activity;

import Fast.Config.AppConfig;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @Description 页面字体设置
 * 注意：使用的时候在setContentView()后面使用InitSystemFont()方法才有效
 * */
public class BaseFonts {
	
	/**
	 * Static, so it is shared across all instances; it stays null until an asset font loads
	 * without error.
	 */
	private static Typeface face = null;
	private View CurrView;//当前视图
	private Context CurrContext;//当前上下文
	private final String TAG="BaseFonts";
	/**
	 * @deacription 构造方法
	 * @param CurrContext 上下文
	 * @param CurrView 当前视图
	 * */ 
	public BaseFonts(Context CurrContext,View CurrView){
		this.CurrView=CurrView;
		this.CurrContext=CurrContext;
	}
	
	/**
	 * 循环遍历所有的子控件,改变字体
	 * @param group 分组控件
	 * **/
	private void changeFonts(ViewGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = group.getChildAt(i);
			// When no typeface is loaded the loop changes nothing and does not descend into nested
			// groups.
			if (face!=null) {
				if (v instanceof TextView) {
					((TextView) v).setTypeface(face);// 立即生效
				}else if(v instanceof EditText){
					((EditText) v).setTypeface(face);// 立即生效
				}else if(v instanceof Button){
					((Button) v).setTypeface(face);// 立即生效
				}else if(v instanceof ViewGroup){
					changeFonts((ViewGroup)v);
				}
			}
		}
	}
	/**
	 * @Description 初始化字体
	 * **/
	public void initSystemFont(){
		// A typeface cached by an earlier page is applied at once, without reading the config
		// again.
		boolean isBindSystemFont=this.bindSystemFont();
		if(!isBindSystemFont){
		  String StrFontPath=AppConfig.get(CurrContext).SystemFont.getFontPath();
		  // A null path is only logged; an empty path is skipped without a log and without loading
		  // anything.
		  if(StrFontPath==null){
			  Log.d(TAG, "系统字体为空,BaseFonts无法加载");
		  }else if(!StrFontPath.isEmpty()){
			  try{
			    // A missing or unreadable asset sets face back to null, so the bindSystemFont call
			    // after it does nothing.
			    face=Typeface.createFromAsset(CurrContext.getAssets(),StrFontPath);
			  }catch(Exception E){face=null;}
			  this.bindSystemFont();
		  }
		}
	}
	/**
	 * 绑定系统字体
	 * */
	private boolean bindSystemFont(){
		boolean isReturn=false;
		if(face!=null){
		    // A root that is not a ViewGroup is left unchanged, yet the method still reports true
		    // because a typeface is loaded.
		    if(CurrView instanceof ViewGroup){
			   ViewGroup viewgroup=(ViewGroup)CurrView;
			   this.changeFonts(viewgroup);
		    }
		    isReturn=true;
		}
		return isReturn;
	}
}
