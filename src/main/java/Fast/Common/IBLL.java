/*
 * Stores the context and view, then binds this object's BindView fields; this runs before subclass
 * field initializers, which would overwrite bound values.
 */
package Fast.Common;

import android.content.Context;
import android.view.View;

/**
 * 业务逻辑基类
 */
public class IBLL {

	/**
	 * 当前内容
	 */
	public Context CurrContext;
	/**
	 * 当前视图
	 */
	public View CurrView;

	/**
	 * 业务逻辑基类
	 */
	public IBLL(Context CurrContext, View CurrView) {
		this.CurrContext = CurrContext;
		this.CurrView = CurrView;

		// 对使用BindView注解的进行事件注册
		BindViewApp bindView = new BindViewApp(CurrContext);
		bindView.Init(this);
	}
}
