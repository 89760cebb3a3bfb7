/*
 * A DNS plan record made of public fields with a DbKEY-marked id. Every value besides id is kept
 * as a String.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class ConsoleDnsModel {
	/**
	 * DNS解析，套餐信息
	 * 
	 */
	public static class DnsPlan {
		@DbKEY
		public int id;
		public String interval;
		public String name;
		public String notice;
		public String price;
		public String retry;
	}
}
