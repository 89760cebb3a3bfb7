/*
 * Describes one overdue cloud host row. money is the only writable field and stays null until
 * setMoney is called, so views must handle a missing amount.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 欠费云主机（instance/overdueList 的一行）
 */
public class InstanceOverdueEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String instance_id;
	private String name;
	private String createtime;
	/**
	 * 欠费金额，由 instance/overdueMoney 填入
	 */
	private String money;

	public int getId() {
		return id;
	}

	public String getInstance_id() {
		return instance_id;
	}

	public String getName() {
		return name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
