/*
 * Mirrors ResultEntity but is not a subclass, so code written for one cannot take the other. total
 * is text; for example "45" must be parsed to 45 before page counts can be worked out.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 分页列表返回：在 ResultEntity 的字段之外多一个 total（总条数，文本）。data 一般是 List。
 */
public class ResultPageEntity<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private String total;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getTotal() {
		return total;
	}

	public T getData() {
		return data;
	}
}
