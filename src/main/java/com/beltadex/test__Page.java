package com.beltadex;

import Fast.Activity.BasePage;

/**
 * 演示程序的应用配置:演示页面的服务器地址。
 * 演示页面通过 test__Page.getInstance() 读取,得到的是当前运行的 BasePage。
 */
public class test__Page extends BasePage {

	@Override
	protected void _OnInit() {
		// 设置 -Dapi.host 时使用替代服务器
		setHost(System.getProperty("api.host", "http://192.168.1.49:8012"));
	}
}
