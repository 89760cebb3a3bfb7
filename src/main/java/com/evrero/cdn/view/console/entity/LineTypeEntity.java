/*
 * Holds an immutable line type made of an integer code and a name.
 */
package com.evrero.cdn.view.console.entity;

import java.io.Serializable;

/**
 * 线路类型：id 为 linetype 编码，name 为 DefaultConst.lineTypeMap 中的显示名。
 */
public class LineTypeEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public LineTypeEntity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
