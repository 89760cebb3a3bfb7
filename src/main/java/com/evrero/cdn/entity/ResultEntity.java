/*
 * Wraps any reply whose payload sits under data. T is the payload type, chosen by the caller when
 * parsing, and every field is read-only after that.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 接口通用返回：{"code":int,"message":str,"data":…}。code 为1表示成功，0表示失败（message 为提示），
 * 部分列表接口以 -1 表示无数据。
 */
public class ResultEntity<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
