/*
 * Getter-only holder for the whole response. total is text, so callers must parse it before doing
 * arithmetic.
 */
package com.evrero.cdn.entity;

/**
 * profile/couponBalance 的整个返回体：code 为0表示失败，total 为优惠券（奖金账户）余额。
 */
public class CouponBalanceEntity {
	private int code;
	private String message;
	private String total;

	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getTotal() {
		return total;
	}
}
