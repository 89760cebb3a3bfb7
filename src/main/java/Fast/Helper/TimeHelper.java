/*
 * Static conversions between strings and Date: pattern-based parsing and formatting, plus
 * extraction of the millisecond count from /Date(...)/ strings. Each call makes its own
 * SimpleDateFormat with the default locale, since that class is not thread-safe to share.
 */
package Fast.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 时间辅助类:字符串与日期互转
 * */
public class TimeHelper {

	// "/Date(1437987278733)/" 或 "/Date(1437987278733+0800)/"
	private static final Pattern C_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * @Description 按格式把字符串转为日期,失败返回null
	 * @param str 字符串,例如 "2015-8-24 02:12"
	 * @param fmt 格式,例如 "yyyy-MM-dd HH:mm"
	 * */
	public static Date StrFormatToDate(String str, String fmt) {
		if (str == null || fmt == null) {
			return null;
		}
		try {
			// Input is trimmed first. An invalid pattern throws IllegalArgumentException, which
			// the catch also turns into null.
			return new SimpleDateFormat(fmt, Locale.getDefault()).parse(str.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @Description 按格式把日期转为字符串,日期为null返回""
	 * */
	public static String DateFormatToStr(Date date, String fmt) {
		if (date == null || fmt == null) {
			return "";
		}
		// Unlike parsing, an invalid pattern here throws IllegalArgumentException to the caller.
		return new SimpleDateFormat(fmt, Locale.getDefault()).format(date);
	}

	/**
	 * @Description 把服务器的 "/Date(毫秒)/" 日期转为日期,失败返回null
	 * */
	public static Date StrCFormatToDate(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = C_DATE.matcher(str.trim());
		// find allows the token inside longer text. The optional offset group is matched but
		// ignored, because the digits are already epoch milliseconds; for example, /Date(-1000)/
		// gives one second before the epoch.
		if (!m.find()) {
			return null;
		}
		try {
			return new Date(Long.parseLong(m.group(1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
