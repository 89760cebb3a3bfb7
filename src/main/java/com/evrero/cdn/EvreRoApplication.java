/*
 * Sets app-wide options on the BasePage base during _OnInit, starts the JPush client, and exposes
 * the first initialised instance statically.
 */
package com.evrero.cdn;

import Fast.Activity.BasePage;

import cn.jpush.android.api.JPushInterface;

public class EvreRoApplication extends BasePage{

	private static EvreRoApplication instance = null;
	public String updateUrl = "";
	
	protected void _OnInit() {
		if(instance == null){
			instance = this;
		}
		this.setConfigAppName("evrero");
		this.setSqliteDbFrom(0);
		this.setSqliteDbVer(9);
		//调试模式开关
		JPushInterface.setDebugMode(false); 	
        //初始化
		JPushInterface.init(this);     		
	}
	public static BasePage getInstance() {
		return getInstance_2();
	}
	/**
	 * Returns null until _OnInit has run once; later instances never replace the first one stored.
	 */
	public static EvreRoApplication getInstance_2() {
		return instance;
	}
}
