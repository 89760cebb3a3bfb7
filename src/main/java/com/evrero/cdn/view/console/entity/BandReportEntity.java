/*
 * Holds one report row as display text: a time label, a maximum and a sum, all read-only after
 * construction.
 */
package com.evrero.cdn.view.console.entity;

/**
 * 带宽报表的一行：日期、峰值带宽、流量。
 */
public class BandReportEntity {

	private String time;
	private String max;
	private String sum;

	public BandReportEntity(String time, String max, String sum) {
		this.time = time;
		this.max = max;
		this.sum = sum;
	}

	public String getTime() {
		return time;
	}

	public String getMax() {
		return max;
	}

	public String getSum() {
		return sum;
	}
}
