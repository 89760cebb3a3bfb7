/*
 * Wraps one root view and its context so a page can find child views by ID or tag and read or set
 * their text.
 */
package Fast.Activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @Description 视图封装类(页面中的 __ ):按ID或tag查找控件,读写文字
 * get返回调用处需要的控件类型,例如 Button btn = __.get(R.id.button1);
 * */
public class BaseView {
	//当前视图
	public View CurrView;
	//当前上下文
	public Context CurrContext;

	public BaseView(Context context, View view) {
		this.CurrContext = context;
		this.CurrView = view;
	}

	/**
	 * @Description 按ID查找控件
	 * */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		// The cast is unchecked and T is inferred from the assignment. A wrong type fails with
		// ClassCastException at the call site, and a missing ID returns null.
		return (T) CurrView.findViewById(id);
	}

	/**
	 * @Description 按tag查找控件
	 * */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(String tag) {
		// findViewWithTag compares with equals, so a view's tag must equal this string.
		return (T) CurrView.findViewWithTag(tag);
	}

	/**
	 * @Description 在父控件中按ID查找控件
	 * */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(View parent, int id) {
		// Searches under the given parent instead of CurrView.
		return (T) parent.findViewById(id);
	}

	/**
	 * @Description 按ID查找图片控件
	 * */
	public ImageView getImage(int id) {
		return (ImageView) CurrView.findViewById(id);
	}

	/**
	 * @Description 在父控件中按ID查找图片控件
	 * */
	public ImageView getImage(View parent, int id) {
		return (ImageView) parent.findViewById(id);
	}

	/**
	 * @Description 读取父控件中文字控件(TextView/EditText/Button)的文字
	 * */
	public String getText(View parent, int id) {
		// The view must exist and be a TextView or a subclass of it; otherwise this throws instead
		// of returning an empty string.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * @Description 按ID设置文字
	 * */
	public void setText(int id, String text) {
		((TextView) CurrView.findViewById(id)).setText(text);
	}

	/**
	 * @Description 按tag设置文字
	 * */
	public void setText(String tag, String text) {
		((TextView) CurrView.findViewWithTag(tag)).setText(text);
	}

	/**
	 * @Description 在父控件中按ID设置文字
	 * */
	public void setText(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}
}
