/*
 * Wraps the default SharedPreferences in a lazily created singleton, with a setter and getter pair
 * per key. Each setter opens a new editor, writes one key and commits synchronously, returning
 * commit's success result. The getters read with fixed defaults: true for every boolean flag and
 * the empty string for home page data.
 */
package com.evrero.cdn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPHelper {
	private Context context;
	private static SPHelper instance;
	private static final String ISAUTOLOGIN = "isautologin";
	private static final String ISTOKENTIMED = "istokentimed";
	private static final String HOMEPAGE_DATA = "homepagedata";
	private static final String ISFIRST = "isfirst";
	private static final String IS_APP_LOAD = "isappload";

	private SPHelper(Context context) {
		this.context = context;
	}

	/**
	 * The Context from the first call is kept in the static instance; contexts passed on later
	 * calls are ignored.
	 */
	public static SPHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SPHelper(context);
		}
		return instance;
	}

	/**
	 * The methods named is... store a flag rather than read it, and return whether the commit
	 * succeeded.
	 */
	public boolean isAppLoad(boolean isAppLoad) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(IS_APP_LOAD, isAppLoad);
		return editor.commit();
	}

	public boolean getIsAppLoad() {
		return getSharedPreferences().getBoolean(IS_APP_LOAD, true);
	}

	public String getHomePageData() {
		return getSharedPreferences().getString(HOMEPAGE_DATA, "");
	}

	public boolean setHomePageData(String homePageData) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(HOMEPAGE_DATA, homePageData);
		return editor.commit();
	}

	private SharedPreferences.Editor getEditor() {
		SharedPreferences pref = getSharedPreferences();
		return pref.edit();
	}

	/**
	 * 保存是否是第一次打开，true是第一次打开
	 * 
	 * @param isfirst
	 * @return 是否保存成功
	 */
	public boolean isFirst(boolean isfirst) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(ISFIRST, isfirst);
		return editor.commit();
	}

	/**
	 * 获取是否是第一次打开，true是第一次打开，默认true
	 */
	public boolean getIsFirst() {
		return getSharedPreferences().getBoolean(ISFIRST, true);
	}

	/**
	 * 保存是否自动登陆
	 * 
	 * @param isautologin
	 * @return 是否保存成功
	 */
	public boolean isAutoLogin(boolean isautologin) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(ISAUTOLOGIN, isautologin);
		return editor.commit();
	}

	/**
	 * 获取是否自动登陆，默认true
	 */
	public boolean getIsAutoLogin() {
		return getSharedPreferences().getBoolean(ISAUTOLOGIN, true);
	}

	/**
	 * 保存istokentimed标记
	 * 
	 * @param istokentimed
	 * @return 是否保存成功
	 */
	public boolean isTokenTimed(boolean istokentimed) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(ISTOKENTIMED, istokentimed);
		return editor.commit();
	}

	/**
	 * 获取istokentimed标记，默认true
	 */
	public boolean getIsTokenTimed() {
		return getSharedPreferences().getBoolean(ISTOKENTIMED, true);
	}

	// 获取默认的SharedPreferences对象
	private SharedPreferences getSharedPreferences() {
		// Looked up on every call rather than cached, always from the context stored at
		// construction.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
