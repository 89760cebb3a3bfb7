/*
 * Read-only pairs of codes and their Chinese labels. type and billtype are the values to compare,
 * and the _zh fields carry readable text.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * CDN域名类型（cdn/profileDetail）：加速类型和计费方式，各带中文名。
 */
public class DomainTypeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String type_zh;
	private String billtype;
	private String billtype_zh;

	public String getType() {
		return type;
	}

	public String getType_zh() {
		return type_zh;
	}

	public String getBilltype() {
		return billtype;
	}

	public String getBilltype_zh() {
		return billtype_zh;
	}
}
