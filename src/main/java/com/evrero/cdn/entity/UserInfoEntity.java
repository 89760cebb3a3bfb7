/*
 * Holds the user detail reply: uid and name, a nested Balance with the price as text, a coupon
 * total, parent_account, and a nested Profile with contact details and on/off settings. No class
 * here has setters, so the whole tree is read-only after parsing.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 用户详情（profile/detail 的 data）。parent_account 为 null 表示主账号，否则为子账号。
 */
public class UserInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uid;
	private String name;
	/**
	 * 可能为 null，读取方按余额0处理
	 */
	private Balance balance;
	/**
	 * Coupon total is text, so it needs parsing before any arithmetic.
	 */
	private String coupontotal;
	/**
	 * Typed Object, so any JSON value is accepted. Only the null test described in the class
	 * comment gives it meaning here.
	 */
	private Object parent_account;
	private Profile profile;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public Balance getBalance() {
		return balance;
	}

	public String getCoupontotal() {
		return coupontotal;
	}

	public Object getParent_account() {
		return parent_account;
	}

	public Profile getProfile() {
		return profile;
	}

	/**
	 * 账户余额
	 */
	public static class Balance implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Kept as text; it must be parsed before arithmetic, and a missing price needs the same
		 * zero treatment as a null Balance.
		 */
		private String price;

		public String getPrice() {
			return price;
		}
	}

	/**
	 * 用户资料，开关类字段（recieve_mail、recieve_sms、各类报表）取值 "1"/"0"
	 */
	public static class Profile implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Field names must equal the JSON keys, since nothing maps them otherwise; renaming any
		 * field stops it being filled.
		 */
		private String company;
		private String address;
		private String contactname;
		private String card;
		private String qq;
		private String tel;
		private String fax;
		private String phone;
		private String other_phone;
		private String other_mail;
		private String recieve_mail;
		private String recieve_sms;
		private String daily_report;
		private String week_report;
		private String month_report;
		private String picture;

		public String getCompany() {
			return company;
		}

		public String getAddress() {
			return address;
		}

		public String getContactname() {
			return contactname;
		}

		public String getCard() {
			return card;
		}

		public String getQq() {
			return qq;
		}

		public String getTel() {
			return tel;
		}

		public String getFax() {
			return fax;
		}

		public String getPhone() {
			return phone;
		}

		public String getOther_phone() {
			return other_phone;
		}

		public String getOther_mail() {
			return other_mail;
		}

		public String getRecieve_mail() {
			return recieve_mail;
		}

		public String getRecieve_sms() {
			return recieve_sms;
		}

		public String getDaily_report() {
			return daily_report;
		}

		public String getWeek_report() {
			return week_report;
		}

		public String getMonth_report() {
			return month_report;
		}

		public String getPicture() {
			return picture;
		}
	}
}
