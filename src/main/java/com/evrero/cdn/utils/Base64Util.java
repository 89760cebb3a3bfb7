/*
 * Converts text to and from URL-safe Base64 with no line breaks, always through UTF-8 bytes, so
 * decodeBase64(encodeBase64(s)) gives back s.
 */
package com.evrero.cdn.utils;

import android.util.Base64;

/**
 * Base64 编解码（UTF-8 文本，不换行；URL 安全字母表，输出字符都在 EncryptUtil.lockStream 中）
 */
public class Base64Util {

	public static String encodeBase64(String string) throws Exception {
		return Base64.encodeToString(string.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String decodeBase64(String string) throws Exception {
		return new String(Base64.decode(string, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
	}
}
