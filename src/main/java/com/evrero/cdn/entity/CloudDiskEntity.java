/*
 * Data holder for one cloud disk, with fields named after the response keys. Only the name,
 * status, capacity, note, attached host and the local selection flag have setters. Serializable
 * lets it be passed through Java serialization.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 云硬盘（instance/cloudDiskList 的一行）
 */
public class CloudDiskEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String disk_id;
	private String disk_name;
	/**
	 * 0 已绑定主机，1 可用（回收站列表为 2）
	 */
	private int status;
	/**
	 * 容量（GB）
	 */
	private int value;
	private String note;
	private String disktype;
	private NodeEntity node;
	/**
	 * 绑定的主机 {id, instance_id, name}，未绑定时为 null
	 */
	private LinkedHashMap<String, Object> instance;
	private String updatetime;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getDisk_id() {
		return disk_id;
	}

	public String getDisk_name() {
		return disk_name;
	}

	public void setDisk_name(String disk_name) {
		this.disk_name = disk_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDisktype() {
		return disktype;
	}

	public NodeEntity getNode() {
		return node;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes made through it alter this entity.
	 */
	public LinkedHashMap<String, Object> getInstance() {
		return instance;
	}

	/**
	 * Passing null marks the disk as unattached locally, the same state the field has for an
	 * unbound disk.
	 */
	public void setInstance(LinkedHashMap<String, Object> instance) {
		this.instance = instance;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
