/*
 * Describes one snapshot of a cloud host. Apart from note, which has a setter for local edits,
 * every field is read-only once parsed.
 */
package com.evrero.cdn.entity;

/**
 * 云主机快照（instance/snapshotList）。
 */
public class InstanceSnapEntity {
	private int id;
	private String snapshot_id;
	private String name;
	private String note;
	private String createtime_ago;

	public int getId() {
		return id;
	}
	public String getSnapshot_id() {
		return snapshot_id;
	}
	public String getName() {
		return name;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getCreatetime_ago() {
		return createtime_ago;
	}
}
