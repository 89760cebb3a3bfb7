/*
 * Describes one private network: its numeric id, text vxnet_id, name, note, host count and nested
 * node. num is the only field with a setter; every other value stays as parsed.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 私有网络（instance/networkList 的一行）
 */
public class NetworkEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String vxnet_id;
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

	public String getVxnet_id() {
		return vxnet_id;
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
