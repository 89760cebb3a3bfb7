/*
 * Serializable pair of bandwidth and report series, each a list of string-keyed rows, stored and
 * returned as given.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class CdnDomianBandEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each row is a LinkedHashMap, so its column keys iterate in insertion order.
	 */
	private List<LinkedHashMap<String, String>> bandwidth;
	private List<LinkedHashMap<String, String>> report;

	public List<LinkedHashMap<String, String>> getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(List<LinkedHashMap<String, String>> bandwidth) {
		this.bandwidth = bandwidth;
	}

	public List<LinkedHashMap<String, String>> getReport() {
		return report;
	}

	public void setReport(List<LinkedHashMap<String, String>> report) {
		this.report = report;
	}

}
