/*
 * Id and name pair with no setters, so its values come only from deserialization.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 策略模板（dns/tempList 的一行）
 */
public class DnsTempEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
