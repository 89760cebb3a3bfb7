/*
 * Read-only record of one monitored IP, with an integer status and no setters.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 宕机检测的单个 IP（dns/monitorRecordList 的一行）
 */
public class DnsMonitorRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String ip;
	/**
	 * 1 开启，0 暂停
	 */
	private int status;

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getStatus() {
		return status;
	}
}
