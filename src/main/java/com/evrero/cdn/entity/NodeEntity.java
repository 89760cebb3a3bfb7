/*
 * Serializable node record with an id, an area name, a status, a maxapply limit and a list of disk
 * types. The no-argument constructor leaves numbers at 0 and references null. The four-argument
 * one sets everything except disktype.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.List;

public class NodeEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String areaname;
	private int status; 
	private int maxapply;
	/**
	 * Neither constructor sets this, so it is null until setDisktype is called.
	 */
	private List<String> disktype;

	public NodeEntity() {
	}

	public NodeEntity(int id, String areaname, int status, int maxapply) {
		this.id = id;
		this.areaname = areaname;
		this.status = status;
		this.maxapply = maxapply;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMaxapply() {
		return maxapply;
	}

	public void setMaxapply(int maxapply) {
		this.maxapply = maxapply;
	}

	public List<String> getDisktype() {
		return disktype;
	}

	public void setDisktype(List<String> disktype) {
		this.disktype = disktype;
	}

}
