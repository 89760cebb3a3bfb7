/*
 * Flat login reply with code, message, the access token and an expiry. expires is an int of
 * seconds, so System.currentTimeMillis() must be divided by 1000 before comparing.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 登录返回（OAuth/authorize，扁平结构）：code 为0表示失败并带 message，否则带 access_token 和 expires。
 */
public class UserTokenEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private String access_token;
	/**
	 * token 过期时间，秒级时间戳
	 */
	private int expires;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getAccess_token() {
		return access_token;
	}

	public int getExpires() {
		return expires;
	}
}
