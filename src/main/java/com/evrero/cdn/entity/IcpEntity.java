package com.evrero.cdn.entity;

/**
 * 域名备案查询（cdn/icp）的应答：code 为 1 时 icp 是备案号，否则 message 说明原因。
 */
public class IcpEntity {

	private int code;
	private String message;
	private String icp;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getIcp() {
		return icp;
	}
}
