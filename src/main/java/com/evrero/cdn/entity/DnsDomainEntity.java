/*
 * Domain row whose API fields are read-only. The local is_checked flag is the only state that can
 * change after loading.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 域名（dns/domainList 的一行）
 */
public class DnsDomainEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String note;
	/**
	 * 1 正常，2 暂停
	 */
	private int status;
	/**
	 * Refers to a plan by number only, and the plan's details are not embedded here.
	 */
	private int plan_id;
	/**
	 * 套餐年限
	 */
	private int plan_enable_strategy;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public int getPlan_enable_strategy() {
		return plan_enable_strategy;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
