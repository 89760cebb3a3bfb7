/*
 * Row of an overdue disk. money is the only field with a setter. It stays null until setMoney is
 * called with an amount from the separate money response, so callers reading it must allow for
 * null.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 欠费云硬盘（instance/cloudDiskOverdueList 的一行）
 */
public class DiskOverdueEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String disk_id;
	private String disk_name;
	private String createtime;
	/**
	 * 欠费金额，由 instance/cloudDiskOverdueMoney 填入
	 */
	private String money;

	public int getId() {
		return id;
	}

	public String getDisk_id() {
		return disk_id;
	}

	public String getDisk_name() {
		return disk_name;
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
