/*
 * Binds a plain model object to an inflated Android layout by reflection: each declared field is
 * matched to the view whose tag equals the field name. The set overloads inflate a layout, attach
 * it to a panel and copy field values into the matching text views as strings. get does the
 * reverse: it builds a new model and parses view text back into its fields. Every set call
 * rebuilds the tag-to-view map, which getView and the onSet callback read, and mTemplates is the
 * view that later lookups search.
 */
package Fast.View;

import Fast.Helper.TimeHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModelBinding {

	private static String TAG = "ModelBinding";
	private Context context;
	private View mPanel;
	private View mTemplates;
	/**
	 * Maps each field name that found a tagged view to that view; it is replaced at the start of
	 * each set(View, Object, boolean) call, so it reflects only the most recent binding.
	 */
	private Map<String, View> data;
	/**
	 * Called once per binding, after every field has been written, with the data map.
	 */
	public SetListener onSet = null;

	public interface SetListener {
		void CallbackView(Map<String, View> viewdata);
	}

	public ModelBinding(Context context) {

		this.context = context;
	}

	/**
	 * 载入模板布局并绑定实体。
	 * 
	 * @param Panel
	 *            载入到哪里的控件
	 * @param TemplatesLayout_ID
	 *            模板布局的 LAYOUT_ID
	 * @param varModel
	 *            布局对应的实体，字段名对应控件的tag
	 */

	public View set(LinearLayout Panel, int TemplatesLayout_ID,
			Object varModel, boolean is_readonly) {

		// The cast makes Java pick the four-argument View overload rather than call this method
		// again.
		return set((View) Panel, TemplatesLayout_ID, varModel, is_readonly);
	}

	public View set(View Panel, int TemplatesLayout_ID, Object varModel) {

		// Overloads without is_readonly pass true.
		return set(Panel, TemplatesLayout_ID, varModel, true);
	}

	public View set(LinearLayout Panel, int TemplatesLayout_ID, Object varModel) {

		return set((View) Panel, TemplatesLayout_ID, varModel, true);
	}

	public View set(View Panel, int TemplatesLayout_ID, Object varModel,
			boolean is_readonly) {

		mPanel = Panel;

		LayoutInflater objL = LayoutInflater.from(context);

		// With a null root the inflated view is not attached yet; it is added below only when the
		// panel is one of the three handled container types.
		mTemplates = objL.inflate(TemplatesLayout_ID, null);

		// A panel of any other type still gets its template inflated, bound and returned, but the
		// template is not added to it.
		if (Panel instanceof LinearLayout) {
			((LinearLayout) mPanel).addView(mTemplates);
		}

		if (Panel instanceof RelativeLayout) {
			((RelativeLayout) mPanel).addView(mTemplates);
		}
		if (Panel instanceof FlowLayoutView) {
			((FlowLayoutView) mPanel).addFlowView(mTemplates, null);
		}

		set(mTemplates, varModel, is_readonly);

		return mTemplates;
	}

	public View getTemplates() {
		return this.mTemplates;
	}

	/**
	 * 把实体显示到模板中
	 * 
	 * @param templates
	 *            表示模板TemplatesView,有tag属性
	 * @param varModel
	 *            按字段名通过findViewWithTag映射到模板控件的实体
	 */

	public void set(View templates, Object varModel) {

		try {
			set(templates, varModel, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void set(View templates, Object varModel, boolean is_readonly) {

		// Field errors are caught one at a time, so one bad field does not stop the remaining
		// fields from binding.
		data = new HashMap<String, View>();
		mTemplates = templates;
		if (varModel != null) {
			Class<?> c = varModel.getClass();

			// getDeclaredFields returns only this class's own fields, private ones included, and
			// none inherited from superclasses.
			Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				try {
					setValue(varModel, f, is_readonly);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// With a null model nothing is written and the listener is not called.
			if (onSet != null) {

				onSet.CallbackView(data);
			}

		}
	}

	private ViewEx getViewLbl(String Name) {

		// The field name is used as the tag, so a view binds only if its tag equals the name
		// exactly, for example tag "title" for a field named title.
		View obj = mTemplates.findViewWithTag(Name);
		if (obj != null) {
			if (obj instanceof TextView) {
				return new ViewEx(ViewType.Text, obj);
			} else if (obj instanceof EditText) {
				return new ViewEx(ViewType.Edit, obj);
			} else if (obj instanceof ImageView) {
				return new ViewEx(ViewType.Image, obj);
			} else {
				// Views matched as Image or View fall to the default branch in setValue and
				// getValue: nothing is written, but they are still recorded in data.
				return new ViewEx(ViewType.View, obj);
			}
		} else
			return null;

	}

	private class ViewEx {
		public ViewEx(ViewType viewType, View view) {
			super();
			this.viewType = viewType;
			this.view = view;
		}

		public ViewType viewType;
		public View view;

	}

	private enum ViewType {
		Text, Edit, Image, View
	}

	@SuppressWarnings("deprecation")
	private void setValue(Object object, Field field, boolean is_readonly)
			throws Exception {

		field.setAccessible(true);

		String Name = field.getName();
		String Value;
		// A null field value becomes the empty string, so a null String field clears its view.
		if (field.get(object) == null) {
			Value = "";
		} else {
			Value = field.get(object).toString();
		}

		// Class.toString gives names such as "class java.lang.String", "class java.util.Date" or
		// "int", and the branches below test these by suffix; a boxed Float ends in "Float", so
		// only a primitive float matches the float branch.
		String type = field.getType().toString();

		ViewEx obj;
		obj = getViewLbl(Name);

		if (obj != null) {
			switch (obj.viewType) {
			case Text:
				TextView objText;
				// Dates are shown in the fixed pattern yyyy-MM-dd HH:mm:ss, the same pattern
				// getValue parses.
				if (type.endsWith("Date")) {
					String Date = TimeHelper.DateFormatToStr(
							(Date) field.get(object), "yyyy-MM-dd HH:mm:ss");
					objText = (TextView) obj.view;
					objText.setText(Date);
				}

				if (type.endsWith("String")) {
					objText = (TextView) obj.view;
					objText.setText(Value);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {
					objText = (TextView) obj.view;
					objText.setText(Value);
				}
				if (type.endsWith("float")) {
					objText = (TextView) obj.view;
					objText.setText(Value);
				}

				break;

			case Edit:
				EditText objEditText;
				if (type.endsWith("Date")) {
					String Date = TimeHelper.DateFormatToStr(
							(Date) field.get(object), "yyyy-MM-dd HH:mm:ss");
					objEditText = (EditText) obj.view;
					objEditText.setText(Date);
				}

				if (type.endsWith("String")) {
					objEditText = (EditText) obj.view;
					objEditText.setText(Value);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {
					objEditText = (EditText) obj.view;
					objEditText.setText(Value);
				}
				if (type.endsWith("float")) {
					objEditText = (EditText) obj.view;
					objEditText.setText(Value);
				}

				break;

			default:

				break;
			}
			// Only fields whose tag was found reach this line, so data holds one entry per matched
			// field.
			this.data.put(Name, obj.view);
		}
	}

	/**
	 * Reverses setValue for one field: it reads the view's text and converts it to the field's
	 * type before setting it.
	 */
	private void getValue(Object object, Field field) throws Exception {

		field.setAccessible(true);

		String Name = field.getName();
		String type = field.getType().toString();

		ViewEx obj;
		obj = getViewLbl(Name);

		String Value;
		if (obj != null) {

			switch (obj.viewType) {
			case Text:
				TextView objText;
				objText = (TextView) obj.view;
				Value = objText.getText().toString();

				if (type.endsWith("Date")) {

					Date Date = TimeHelper.StrFormatToDate(Value,
							"yyyy-MM-dd HH:mm:ss");
					field.set(object, Date);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {

					// Empty or non-numeric text makes parseInt throw; get catches that per field,
					// so the field keeps its default value.
					field.set(object, Integer.parseInt(Value));
				}
				if (type.endsWith("float")) {

					field.set(object, Float.parseFloat(Value));
				}
				if (type.endsWith("String")) {
					field.set(object, Value);
				}

				break;

			case Edit:
				EditText objEditText;
				objEditText = (EditText) obj.view;
				Value = objEditText.getText().toString();

				if (type.endsWith("Date")) {

					Date Date = TimeHelper.StrFormatToDate(Value,
							"yyyy-MM-dd HH:mm:ss");
					field.set(object, Date);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {

					field.set(object, Integer.parseInt(Value));
				}
				if (type.endsWith("float")) {

					field.set(object, Float.parseFloat(Value));
				}
				if (type.endsWith("String")) {
					field.set(object, Value);
				}
				break;


			default:

				break;
			}

			this.data.put(Name, obj.view);
		}
	}

	/**
	 * Needs a no-argument constructor that newInstance can call; if creating the instance fails,
	 * the method returns null.
	 */
	public <T> T get(Class<T> cls, View templates) {

		// Switching mTemplates first makes getViewLbl search this view instead of the last
		// template set.
		mTemplates = templates;
		T TModel = null;
		try {
			TModel = cls.newInstance();
			Field[] fs = cls.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				try {
					getValue(TModel, f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return TModel;
	}

	/**
	 * The exact tag must already be a key, and the view returned is the one recorded for that
	 * exact key.
	 */
	public View getView(String tag) {

		if (this.data.containsKey(tag)) {
			Iterator<Map.Entry<String, View>> it = this.data.entrySet()
					.iterator();

			while (it.hasNext()) {
				Map.Entry<String, View> item = it.next();
				if (item.getKey().toString().equals(tag)) {
					return item.getValue();
				}
			}

		}
		return null;

	}
}
