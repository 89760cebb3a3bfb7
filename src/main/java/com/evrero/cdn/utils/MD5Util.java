/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.evrero.cdn.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

	/**
	 * 字符串（UTF-8）的 MD5，32位小写十六进制
	 */
	public static String md5(String string) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// The mask turns a signed byte such as -1 into 255, giving "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
