/*
 * Firewall row. num is the only field with a setter, so the host count can be updated locally
 * without reloading the row.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 防火墙（instance/firewallList 的一行）
 */
public class FirewallEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String firewall_id;
	private String name;
	private String note;
	/**
	 * 主机数
	 */
	private int num;
	private NodeEntity node;

	public int getId() {
		return id;
	}

	public String getFirewall_id() {
		return firewall_id;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public NodeEntity getNode() {
		return node;
	}
}
