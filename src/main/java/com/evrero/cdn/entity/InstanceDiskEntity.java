/*
 * Read-only view of one disk on a cloud host: a numeric id, a text disk_id, a type code, and the
 * capacity kept as text.
 */
package com.evrero.cdn.entity;

/**
 * 云主机的硬盘（instance/diskList）：type 为1表示本地硬盘，否则为云硬盘；value 为容量（G）。
 */
public class InstanceDiskEntity {
	private int id;
	private int type;
	private String disk_id;
	private String value;

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getDisk_id() {
		return disk_id;
	}
	public String getValue() {
		return value;
	}
}
