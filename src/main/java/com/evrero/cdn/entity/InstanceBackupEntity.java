/*
 * Describes one cloud-host backup row together with the host it belongs to. Every server field is
 * read-only once parsed. Only note and the local is_checked flag have setters, so those two are
 * the only values a screen can change in place.
 */
package com.evrero.cdn.entity;

/**
 * 云主机备份（instance/backupList，回收站 backup 列表）。backup_type 1 为系统备份，2 为系统与数据备份；
 * status 0 备份中，2 备份失败，其他为完成；value 为大小（G）；is_checked 为本地勾选标记。
 */
public class InstanceBackupEntity {
	private int id;
	private String backup_id;
	private String name;
	private int backup_type;
	private int status;
	private String progress;
	private String value;
	private String note;
	private String createtime_ago;
	private String deletetime;
	/**
	 * 所属云主机
	 */
	private InstanceEntity instance;
	/**
	 * Starts false, so freshly parsed rows are unselected. A parser that skips constructors also
	 * leaves it false, because that is the boolean default.
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}
	public String getBackup_id() {
		return backup_id;
	}
	public String getName() {
		return name;
	}
	public int getBackup_type() {
		return backup_type;
	}
	public int getStatus() {
		return status;
	}
	public String getProgress() {
		return progress;
	}
	public String getValue() {
		return value;
	}
	public String getNote() {
		return note;
	}
	/**
	 * Changes only this object; nothing here sends the new note anywhere.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	public String getCreatetime_ago() {
		return createtime_ago;
	}
	public String getDeletetime() {
		return deletetime;
	}
	public InstanceEntity getInstance() {
		return instance;
	}
	public boolean isIs_checked() {
		return is_checked;
	}
	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
