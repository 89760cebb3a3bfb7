/*
 * One record type holding a url string, with a DbKEY-marked id.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class UserSubAuthModel {
	/**
	 * 视频点播,子账户鉴权
	 * 
	 */
	public static class UserSubAuth {
		@DbKEY
		public int id;
		public String url;
	}
}
