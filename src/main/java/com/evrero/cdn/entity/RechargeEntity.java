/*
 * Describes one top-up record with code, name, price and status, all as text with getters only.
 * price needs parsing before arithmetic, and status is a string value such as "1", not an int.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 充值记录。code 为订单号，status "1" 为已支付。
 */
public class RechargeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String price;
	private String status;

	public String getCode() {
		return code;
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
