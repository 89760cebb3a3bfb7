/*
 * One firewall rule. Only the local is_checked flag can change after loading.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 防火墙规则（instance/firewallRuleList 的一行）
 */
public class FirewallRuleEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * in 下行，out 上行
	 */
	private String direction;
	/**
	 * ACCEPT 接受，其他为拒绝
	 */
	private String action;
	private String protocol;
	private String source;
	/**
	 * Ports are kept as text, as are the source and destination addresses.
	 */
	private String sourceport;
	private String destination;
	private String destport;
	/**
	 * 1 开启，0 关闭
	 */
	private int status;
	private String note;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getDirection() {
		return direction;
	}

	public String getAction() {
		return action;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getSource() {
		return source;
	}

	public String getSourceport() {
		return sourceport;
	}

	public String getDestination() {
		return destination;
	}

	public String getDestport() {
		return destport;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
