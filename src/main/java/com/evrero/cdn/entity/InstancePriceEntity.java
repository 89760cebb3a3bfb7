/*
 * Flat price reply: code and message sit beside totalprice rather than in a nested data object,
 * and the total is text.
 */
package com.evrero.cdn.entity;

/**
 * instance/calculatePrice 的整个返回体：code 为0表示失败，totalprice 为总价。
 */
public class InstancePriceEntity {
	private int code;
	private String message;
	private String totalprice;

	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getTotalprice() {
		return totalprice;
	}
}
