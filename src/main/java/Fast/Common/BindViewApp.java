/*
 * Binds fields marked with BindView to views of an Activity by reflection and can wire click and
 * long-click handlers to public methods named in the annotation. Init walks the fields declared on
 * the object's own runtime class, finds each view by ID in CurrContext, which must be an Activity,
 * stores it in the field, then looks up a public method taking one View.
 */
package Fast.Common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 绑定视图（包含自动绑定事件）
 */
public class BindViewApp {

	private Context CurrContext;

	public BindViewApp(Context context) {
		CurrContext = context;
	}

	/**
	 * 初始化，根据注册的变量，自动查找并查找绑定
	 * 
	 * @param object
	 *            类实例化对象
	 */
	public void Init(Object object) {
		Class<?> cls = object.getClass();

		// 返回类声明的所有字段（包括私有）
		Field[] fields = cls.getDeclaredFields();
		// Inherited fields are not visited, because getDeclaredFields covers only this class.
		for (int j = 0; j < fields.length; j++) {
			Field f = fields[j];
			f.getName();
			f.setAccessible(true); // 设置权限，如果去掉会报错
			f.getType().toString();

			if (!f.isAnnotationPresent(BindView.class)) {
				continue;
			}

			BindView userAction = f.getAnnotation(BindView.class);
			View view = ((Activity) CurrContext).findViewById(userAction.ID());
			// A view that is not found leaves the field untouched and gets no listeners.
			if (view != null) {
				try {
					f.set(object, view);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Click事件
				if (!userAction.Click().isEmpty()) {
					String method_name = userAction.Click();
					Method method = null;
					try {
						// A missing method throws here, is printed and leaves the view without a
						// listener; exceptions thrown by the handler itself are swallowed.
						method = cls.getMethod(method_name, View.class);
						if (method != null) {
							final Method method_temp = method;
							view.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										method_temp.invoke(object, v);
									} catch (Exception e) {
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// ClickLong事件
				if (!userAction.ClickLong().isEmpty()) {
					String method_name = userAction.ClickLong();
					Method method = null;
					try {
						method = cls.getMethod(method_name, View.class);
						if (method != null) {
							final Method method_temp = method;
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									try {
										method_temp.invoke(object, v);
									} catch (Exception e) {
									}
									// Returning false leaves the long click unconsumed.
									return false;
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		};
	}

}
