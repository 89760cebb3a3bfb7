/*
 * Collects stateless static helpers: a network check that can show a message, screen and
 * status-bar measurements, a byte-size formatter, evenly spaced chart colors, input validators
 * built on precompiled regexes, and app-version and package lookups. The validators return false
 * on null rather than throwing. The version helpers share getPackageInfo and fall back to "" or 0.
 */
package com.evrero.cdn.utils;

import Fast.Helper.UtilHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具：网络状态、屏幕尺寸、格式校验、版本信息等。
 */
public class Utils {

	/**
	 * Eleven digits: a 1, then 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern IP = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/**
	 * Each label has 1 to 63 characters and cannot start or end with a hyphen. The last label is
	 * at least two letters, and at least one dot is required.
	 */
	private static final Pattern DOMAIN = Pattern
			.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}$");
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+$");
	/**
	 * The port part is 1 to 5 digits, checked only by form.
	 */
	private static final Pattern URL = Pattern.compile("^https?://[a-zA-Z0-9.-]+(:\\d{1,5})?(/\\S*)?$");
	/**
	 * A single extension with an optional leading dot, such as "jpg" or ".jpg".
	 */
	private static final Pattern SUFFIX = Pattern.compile("^\\.?[a-zA-Z0-9]+$");

	/**
	 * 网络是否可用；不可用且 showTip 为 true 时提示
	 */
	public static boolean isNetworkAvailable(Context context, boolean showTip) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean available = info != null && info.isConnected();
		if (!available && showTip) {
			UtilHelper.MessageShow(context, "网络不可用，请检查网络设置");
		}
		return available;
	}

	public static int getWindowsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getTitleBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// When the visible frame reports no top inset, falls back to the platform
		// status_bar_height dimension, and to 0 if that resource is not found.
		if (frame.top > 0) {
			return frame.top;
		}
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static float getDensity(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.density;
	}

	/**
	 * 按1024进位换算，如 1536 保留2位得 "1.50K"；小于1024时不带单位
	 */
	public static String storageTrans(float value, int decimals) {
		String[] units = { "", "K", "M", "G", "T" };
		int i = 0;
		float v = value;
		// Divides by 1024 while the size is large enough and a unit remains. For example, 1536
		// divides once to 1.5 and gives "1.50K" with 2 decimals. Values past T stay in T, and
		// negatives are scaled by their absolute value.
		while (Math.abs(v) >= 1024 && i < units.length - 1) {
			v = v / 1024;
			i++;
		}
		// Locale.US forces "." as the decimal point, whatever the device locale.
		return String.format(Locale.US, "%." + decimals + "f", v) + units[i];
	}

	/**
	 * n 个互不相同的颜色，色相均匀分布
	 */
	public static List<Integer> createColors(Context context, int n) {
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			// Hues are spaced 360/n degrees apart, so n = 4 gives 0, 90, 180 and 270. A
			// non-positive n gives an empty list.
			float h = 360f * i / Math.max(n, 1);
			colors.add(hsv(h, 0.65f, 0.9f));
		}
		return colors;
	}

	/**
	 * Standard HSV-to-RGB conversion returning an opaque ARGB int. For example, h = 0, s = 0.65, v
	 * = 0.9 gives c = 0.585, x = 0 and m = 0.315, which is about 0xFFE65050.
	 */
	private static int hsv(float h, float s, float v) {
		float c = v * s;
		float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
		float m = v - c;
		float r, g, b;
		if (h < 60) {
			r = c; g = x; b = 0;
		} else if (h < 120) {
			r = x; g = c; b = 0;
		} else if (h < 180) {
			r = 0; g = c; b = x;
		} else if (h < 240) {
			r = 0; g = x; b = c;
		} else if (h < 300) {
			r = x; g = 0; b = c;
		} else {
			r = c; g = 0; b = x;
		}
		return 0xFF000000 | (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8)
				| Math.round((b + m) * 255);
	}

	/** 手机号（中国大陆） */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** IPv4 地址 */
	public static boolean checkIp(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	/** 端口，0-65535 */
	public static boolean checkPort(String port) {
		// parseInt also throws NumberFormatException for null, so null, text and values outside
		// int all return false. A leading "+" is accepted by parseInt.
		try {
			int p = Integer.parseInt(port);
			return p >= 0 && p <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 域名 */
	public static boolean checkDomain(String domain) {
		return domain != null && DOMAIN.matcher(domain).matches();
	}

	/** 邮箱 */
	public static boolean checkMail(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}

	/** http/https 地址 */
	public static boolean checkUrl(String url) {
		return url != null && URL.matcher(url).matches();
	}

	/** 逗号分隔的文件后缀，如 "jpg,png" */
	public static boolean checkSuffix(String suffix) {
		if (suffix == null || suffix.length() == 0) {
			return false;
		}
		// The limit of -1 keeps trailing empty items, so "jpg," fails on the empty last item. trim
		// lets "jpg, png" pass.
		for (String item : suffix.split(",", -1)) {
			if (!SUFFIX.matcher(item.trim()).matches()) {
				return false;
			}
		}
		return true;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		// NameNotFoundException becomes null, which getVersionName and getVersionCode turn into ""
		// and 0.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Map 转 JSON 对象文本
	 */
	public static String transMapToJsonString(Map<String, Object> map) {
		// Builds the JSON with org.json's JSONObject map constructor and returns its text.
		return new JSONObject(map).toString();
	}

	/**
	 * 是否安装了该包名的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// The package is taken as installed when the PackageManager lookup succeeds. A
		// NameNotFoundException means it is not.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
