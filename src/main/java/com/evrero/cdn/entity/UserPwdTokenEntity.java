/*
 * Flat reply where code, message and token share the top level, with no data wrapper. token is
 * read-only text and is null if the reply omits it.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 找回密码验证码校验的返回（平铺）：code 为 0 表示失败，message 为提示；成功时 token 是修改密码用的凭证。
 */
public class UserPwdTokenEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private String token;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getToken() {
		return token;
	}

}
