/*
 * Two record types: a login record of account and time, and a user profile. Both hold public
 * fields with a DbKEY-marked id.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class UserInfoModel {

	/**
	 * 用户登录记录
	 * 
	 */
	public static class UserRecord {
		@DbKEY
		public int id;
		public String account;
		/**
		 * Stored as a long, unlike the int fields elsewhere in these models.
		 */
		public long time;
	}

	/**
	 * 用户详细信息
	 * 
	 */
	public static class UserProfile {
		@DbKEY
		public int id;
		public String picture;
		public String name;
		public String address;
		public String contactname;
		public String other_mail;
		public String card;
		public String tel;
		public String other_phone;
		public String website;
		public String qq;
		public String fax;
		public String company;
		public String month_report;
		public String week_report;
		public String daily_report;
		/**
		 * Numeric-looking values such as balance and coupontotal are kept as Strings, with no
		 * parsing here.
		 */
		public String balance;
		public String coupontotal;
		public String recieve_mail;
		public String phone;
		public String recieve_sms;
		/**
		 * This is the only field besides id that is an int; every other profile value is a String.
		 */
		public int subFlag;
	}
}
