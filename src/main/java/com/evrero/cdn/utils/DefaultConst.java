/*
 * Holds app-wide lookup tables: push types to the screens they open, notice methods and line-type
 * codes to display names, and the home page's product icons and page addresses. The maps are
 * public, static and filled once in a static initializer when the class loads. The two arrays are
 * matched by index, so adding a product means adding to both at the same position.
 */
package com.evrero.cdn.utils;

import com.evrero.app.R;
import com.evrero.cdn.view.console.overdue.OverdueActivity;
import com.evrero.cdn.view.user.UserCouponActivity;
import com.evrero.cdn.view.user.UserMessageActivity;
import com.evrero.cdn.view.user.UserPayActivity;
import com.evrero.cdn.view.user.UserRechargeActivity;
import com.evrero.cdn.view.user.UserTicketActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 常量
 */
public class DefaultConst {

	/**
	 * 推送类型 → 打开的页面（页面不需要参数）
	 */
	public static Map<String, Class<?>> pushTypeMap = new LinkedHashMap<String, Class<?>>();

	/**
	 * DNS监控通知方式 → 显示名
	 */
	public static Map<String, String> noticeMap = new LinkedHashMap<String, String>();

	/**
	 * 线路类型编码（整数文本）→ 显示名。1 为内网，没有带宽可选。
	 */
	public static Map<String, String> lineTypeMap = new LinkedHashMap<String, String>();

	static {
		// LinkedHashMap keeps insertion order, so any iteration over pushTypeMap sees the types in
		// the order they are put here.
		pushTypeMap.put("message", UserMessageActivity.class);
		pushTypeMap.put("ticket", UserTicketActivity.class);
		pushTypeMap.put("overdue", OverdueActivity.class);
		pushTypeMap.put("recharge", UserRechargeActivity.class);
		pushTypeMap.put("coupon", UserCouponActivity.class);
		pushTypeMap.put("pay", UserPayActivity.class);

		// Options built from this map list mail before sms because iteration follows put order.
		noticeMap.put("mail", "邮件");
		noticeMap.put("sms", "短信");

		// Keys are integer codes kept as text, so an int line type has to be turned into a String
		// before lookup. For example, 2 becomes "2", which maps to its display name.
		lineTypeMap.put("1", "内网");
		lineTypeMap.put("2", "电信");
		lineTypeMap.put("3", "联通");
		lineTypeMap.put("4", "BGP");
	}

	/**
	 * 首页产品图标，顺序与 R.array.home_bottom_arr 和 indexUrlBottom 一致
	 */
	public static int[] indexIconBottom = new int[] { R.drawable.home_icon_host,
			R.drawable.home_icon_cdn, R.drawable.home_icon_dns,
			R.drawable.home_icon_disk, R.drawable.home_icon_firewall,
			R.drawable.home_icon_network };

	/**
	 * 首页产品介绍页地址
	 */
	public static String[] indexUrlBottom = new String[] {
			"https://m.cdnhost.example/product/instance.html",
			"https://m.cdnhost.example/product/cdn.html",
			"https://m.cdnhost.example/product/dns.html",
			"https://m.cdnhost.example/product/disk.html",
			"https://m.cdnhost.example/product/firewall.html",
			"https://m.cdnhost.example/product/network.html" };
}
