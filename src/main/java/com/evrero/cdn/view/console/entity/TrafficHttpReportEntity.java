/*
 * Holds one statistics row as display text with a code, rate, request count and percent.
 */
package com.evrero.cdn.view.console.entity;

/**
 * 统计表的一行：名称（状态码、ISP、地区）、流量、请求数、百分比。
 */
public class TrafficHttpReportEntity {

	private String code;
	private String rate;
	private String reqs;
	private String percent;

	public TrafficHttpReportEntity(String code, String rate, String reqs, String percent) {
		this.code = code;
		this.rate = rate;
		this.reqs = reqs;
		this.percent = percent;
	}

	public String getCode() {
		return code;
	}

	public String getRate() {
		return rate;
	}

	/**
	 * Only rate and percent have setters, so only those two values can be reformatted after
	 * construction.
	 */
	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getReqs() {
		return reqs;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
