/*
 * Reversibly scrambles text. encrypt Base64-encodes the input, shifts each character's index in
 * lockStream by a random offset plus a cycling character of an MD5 digest of publickey and the
 * offset character, then appends that character. decrypt reads that character from the end and
 * reverses the shift.
 */
package com.evrero.cdn.utils;

import java.util.Random;

/**
 * 加密工具类。
 */
public class EncryptUtil {
	
	public final static String lockStream = "st=lDEFABCNOPyzghi_jQRST-UwxkVWXYZabcdefIJK6/7nopqr89LMmGH012345uv";
	
	/**
	 * 加密方法，密文末尾附加随机选取的锁字符。
	 */
	public static String encrypt(String string,String publickey) throws Exception{
        int i , j, k ;
        int len = lockStream.length();
        Random random=new Random();
        // nextInt(len - 1) yields 0 to len-2, so the last lockStream character is never picked as
        // key.
        i = random.nextInt(len - 1);
        String key = lockStream.substring(i, i + 1);
        String str = MD5Util.md5(publickey + key);
        int strlen = str.length();
        String codetext = "", temp = Base64Util.encodeBase64(string);
        int lenstr = temp.length();
        for (j = k = 0; j < lenstr; j++, k++) {
            if (k == strlen)
                k = 0;
            // Example: a Base64 character at index 10, i = 3 and digest character 'a' (97) give
            // (10 + 3 + 97) % len.
            int codeindex = (lockStream.indexOf(temp.substring(j, j + 1)) + i + str.charAt(k)) % len;
            codetext+= lockStream.substring(codeindex, codeindex + 1);
        }
        return codetext + key;
    }
	/**
	 * 解密方法，最后一个字符为加密时使用的锁字符。
	 */
	public static String decrypt(String string,String publickey) throws Exception{
        int j, k ;
        int len = lockStream.length();
        int strlen1 = string.length();
        String key = string.substring(strlen1-1, strlen1);
        int i = lockStream.indexOf(key);
        String str=MD5Util.md5(publickey + key);
        int strlen = str.length();
        string = string.substring(0, strlen1 - 1);
        String codetext="", temp = string;
        int lenstr = temp.length();
        for (j = k = 0; j < lenstr; j++, k++) {
            if (k == strlen)
                k = 0;
            int codeindex = lockStream.indexOf(temp.substring(j, j + 1)) - i - str.charAt(k);
            // Adds len until the index is non-negative, undoing the modulo in encrypt.
            while (codeindex < 0)
                codeindex += len;
            codetext+= lockStream.substring(codeindex, codeindex + 1);
        }
        return Base64Util.decodeBase64(codetext);
    }
}
