/*
 * Read-only coupon record. Every field, the price and status included, is a String, so a status is
 * compared as text such as "0" through "4".
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 代金券。status 为 "0"~"4"（未激活、已激活、已使用、作废、过期）；created、endtime 格式为 "yyyy/MM/dd HH:mm"。
 */
public class CouponEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String couponid;
	private String price;
	private String status;
	private String created;
	private String endtime;

	public String getCouponid() {
		return couponid;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

	public String getCreated() {
		return created;
	}

	public String getEndtime() {
		return endtime;
	}

}
