/*
 * Describes a memory option by id and size in megabytes, plus a local selection flag. The empty
 * constructor leaves every field at its default. The three-argument one sets id, volume and
 * selection but leaves status at 0.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * Same fields as ConsoleInstanceModel.InstanceMem plus a selection flag. volume is in MB.
 */
public class InstanceMemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int volume;
	private int status;
	private boolean is_checked = false;

	public InstanceMemEntity() {
	}

	public InstanceMemEntity(int id, int volume, boolean isChecked) {
		this.id = id;
		this.volume = volume;
		this.is_checked = isChecked;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

	public int getId() {
		return id;
	}

	public int getVolume() {
		return volume;
	}

	public int getStatus() {
		return status;
	}
}
