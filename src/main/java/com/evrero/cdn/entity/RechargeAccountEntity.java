/*
 * Holds the order created for a top-up: the amount, the order code and the notify address, all
 * kept as text with no setters.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 充值下单的返回：金额、订单号和支付结果通知地址。
 */
public class RechargeAccountEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String price;
	private String code;
	private String return_url;

	public String getPrice() {
		return price;
	}

	public String getCode() {
		return code;
	}

	public String getReturn_url() {
		return return_url;
	}

}
