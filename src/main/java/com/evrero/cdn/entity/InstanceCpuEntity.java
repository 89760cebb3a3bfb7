/*
 * Serializable bean holding one CPU option: an id, an integer volume, the string fields relate_mem
 * and mem_volume, a status code and a selection flag. The one constructor sets every field. The
 * getters and setters only read and write fields, with no checks.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

public class InstanceCpuEntity implements Serializable {
	/**
	 * The fixed version id keeps serialized copies readable until the field set changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int volume;
	private String relate_mem;
	private String mem_volume;
	private int status; 
	/**
	 * The false initializer is overwritten by the constructor's isChecked argument, so the flag
	 * always starts as the caller passes it.
	 */
	private boolean is_checked = false;
	public InstanceCpuEntity(int id, int volume, String relate_mem,
			String mem_volume, int status, boolean isChecked) {
		super();
		this.id = id;
		this.volume = volume;
		this.relate_mem = relate_mem;
		this.mem_volume = mem_volume;
		this.status = status;
		this.is_checked = isChecked;
	}
	
	/**
	 * The accessor keeps the field's is_ prefix, which gives the doubled name isIs_checked.
	 */
	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public String getRelate_mem() {
		return relate_mem;
	}
	public void setRelate_mem(String relate_mem) {
		this.relate_mem = relate_mem;
	}
	public String getMem_volume() {
		return mem_volume;
	}
	public void setMem_volume(String mem_volume) {
		this.mem_volume = mem_volume;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
