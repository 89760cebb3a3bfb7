/*
 * Caches the child views of one list row by ID, so repeated lookups on a reused row skip
 * findViewById. The text and image setters go through that cache.
 */
package Fast.Adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @Description 列表行视图封装类(V1Adapter):按ID查找控件(查找结果缓存),设置文字和图片
 * */
public class ViewHolder {
	//行视图
	public View convertView;
	//已经查找过的控件
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View convertView) {
		this.convertView = convertView;
	}

	/**
	 * @Description 按ID查找控件
	 * */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			// Only found views are cached, so a missing ID is searched again on each call and
			// still returns null.
			if (view != null)
				views.put(id, view);
		}
		return (T) view;
	}

	/**
	 * @Description 按ID设置文字
	 * */
	public void setText(int id, String text) {
		((TextView) get(id)).setText(text);
	}

	/**
	 * @Description 按tag设置文字
	 * */
	public void setText(String tag, String text) {
		((TextView) convertView.findViewWithTag(tag)).setText(text);
	}

	/**
	 * @Description 按ID设置图片资源
	 * */
	public void setImageResource(int id, int resId) {
		((ImageView) get(id)).setImageResource(resId);
	}
}
