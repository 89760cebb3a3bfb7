/*
 * Login token record: the token string, two int fields expires and flag, and a DbKEY-marked id.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class UserTokenModel {
	/**
	 * 登录token信息
	 * 
	 */
	public static class TokenInfo {
		@DbKEY
		public int id;
		public String token;
		public int expires;
		public int flag;
	}
}
