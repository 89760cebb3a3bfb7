/*
 * Carries one live status sample for a cloud host. Every figure, including the percentage rates,
 * is kept as text, so charts or comparisons must parse each value first and handle a missing one.
 */
package com.evrero.cdn.entity;

/**
 * 云主机实时状态（instance/status）：CPU、内存使用率（百分数，不含%），磁盘读写、网络出入速率及运行时长。
 */
public class InstanceStatusEntity {
	private String cpurate;
	private String memrate;
	private String diskread;
	private String diskwrite;
	private String netin;
	private String netout;
	private String uptime;

	public String getCpurate() {
		return cpurate;
	}
	public String getMemrate() {
		return memrate;
	}
	public String getDiskread() {
		return diskread;
	}
	public String getDiskwrite() {
		return diskwrite;
	}
	public String getNetin() {
		return netin;
	}
	public String getNetout() {
		return netout;
	}
	public String getUptime() {
		return uptime;
	}
}
