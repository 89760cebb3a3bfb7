/*
 * Pairs a numeric id with an owed amount kept as text; both are read-only after parsing.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 云主机欠费金额（instance/overdueMoney 的一行）
 */
public class InstanceOverdueMoneyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String money;

	public int getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}
}
