/*
 * Stores the Context given at construction in a final field that no member reads.
 */
package Fast.Helper;

import android.content.Context;

/**
 * @Description 资源辅助类(框架资源所在的上下文)
 * 框架中唯一的调用(UtilHelper.setCustomLoading)只构造它,不读取任何成员
 * */
public class ResourceHelper {

	private final Context context;

	public ResourceHelper(Context context) {
		this.context = context;
	}
}
