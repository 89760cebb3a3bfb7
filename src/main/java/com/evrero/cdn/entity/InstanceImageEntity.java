/*
 * Serializable bean for one system image: an id, string fields image_id and osname, integer
 * ostype, osdigit and status, plus an untyped nodes value. The constructor fills everything except
 * nodes, which must be attached afterwards through setNodes.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

public class InstanceImageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String image_id;
	private String osname;
	private int ostype;
	private int osdigit;
	private int status;
	/**
	 * Typed as Object, so any value can be stored here; callers must cast what getNodes returns.
	 */
	private Object nodes;
	
	/**
	 * nodes is not a parameter, so it stays null until setNodes is called.
	 */
	public InstanceImageEntity(int id, String image_id, String osname,
			int ostype, int osdigit, int status) {
		super();
		this.id = id;
		this.image_id = image_id;
		this.osname = osname;
		this.ostype = ostype;
		this.osdigit = osdigit;
		this.status = status;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImage_id() {
		return image_id;
	}
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
	public String getOsname() {
		return osname;
	}
	public void setOsname(String osname) {
		this.osname = osname;
	}
	public int getOstype() {
		return ostype;
	}
	public void setOstype(int ostype) {
		this.ostype = ostype;
	}
	public int getOsdigit() {
		return osdigit;
	}
	public void setOsdigit(int osdigit) {
		this.osdigit = osdigit;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Object getNodes() {
		return nodes;
	}
	public void setNodes(Object nodes) {
		this.nodes = nodes;
	}
	
}
