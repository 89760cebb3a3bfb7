/*
 * Resolves the app's BasePage configuration object. It tries the application context, then the
 * given context, then BasePage.getInstance(), and only then a shared fallback with an empty
 * _OnInit, so callers can chain getters without null checks.
 */
package Fast.Config;

import Fast.Activity.BasePage;

import android.content.Context;

/**
 * @Description 应用配置入口:返回当前应用的BasePage(主机地址,数据库,缓存目录,第三方配置)
 * 永远不返回null:应用不是BasePage时,使用一份默认配置
 * */
public class AppConfig {

	// 应用不是BasePage(或尚未创建)时使用的默认配置
	private static BasePage defaultConfig = null;

	public static BasePage get(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			if (app instanceof BasePage) {
				return (BasePage) app;
			}
			if (context instanceof BasePage) {
				// _OnInit之中getApplicationContext()可能还没有绑定
				return (BasePage) context;
			}
		}
		BasePage page = BasePage.getInstance();
		if (page != null) {
			return page;
		}
		// Creation is locked on the class, so concurrent first calls build one fallback and every
		// later call returns that same instance.
		synchronized (AppConfig.class) {
			if (defaultConfig == null) {
				defaultConfig = new BasePage() {
					@Override
					protected void _OnInit() {
					}
				};
			}
			return defaultConfig;
		}
	}
}
