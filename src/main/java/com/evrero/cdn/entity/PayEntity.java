/*
 * Describes one spending record. Every field, including the price and the status code, is text, so
 * status checks must use string equality, for example status.equals("1") rather than a number
 * check.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 消费记录。code 为订单号，status "1" 为已支付。
 */
public class PayEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String created;
	private String name;
	private String price;
	private String status;

	public String getCode() {
		return code;
	}

	public String getCreated() {
		return created;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

}
