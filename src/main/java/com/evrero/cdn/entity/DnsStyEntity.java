/*
 * Resolution-strategy row. Only is_checked can be changed after loading.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 解析策略（dns/styList 的一行）
 */
public class DnsStyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String subdomain;
	private String domain_name;
	/**
	 * 0 暂停，1 开启
	 */
	private int status;
	/**
	 * Kept as text even though it holds a number.
	 */
	private String maxip;
	/**
	 * auto、isp_region、isp_province、isp_city 或 "null"
	 */
	private String sty_en;
	private int temp_id;
	private String temp_name;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getSubdomain() {
		return subdomain;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public int getStatus() {
		return status;
	}

	public String getMaxip() {
		return maxip;
	}

	public String getSty_en() {
		return sty_en;
	}

	public int getTemp_id() {
		return temp_id;
	}

	public String getTemp_name() {
		return temp_name;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
