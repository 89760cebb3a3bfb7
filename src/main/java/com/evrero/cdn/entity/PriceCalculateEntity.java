/*
 * Flat disk-price reply: code and message share the top level with price. The price is text, so it
 * must be parsed before any arithmetic.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 价格计算结果（instance/calculateDiskPrice）
 */
public class PriceCalculateEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	/**
	 * 每小时价格（元）
	 */
	private String price;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPrice() {
		return price;
	}
}
