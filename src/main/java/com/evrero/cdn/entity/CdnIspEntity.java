/*
 * Serializable holder pairing an ISP table of nested string maps with graph data as lists of
 * string rows; accessors store and return references unchanged.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class CdnIspEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Outer and inner LinkedHashMaps both keep insertion order when iterated.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> isp;
	private List<List<String>> ispGraph;
	public List<List<String>> getIspGraph() {
		return ispGraph;
	}
	public void setIspGraph(List<List<String>> ispGraph) {
		this.ispGraph = ispGraph;
	}
	public LinkedHashMap<String, LinkedHashMap<String, String>> getIsp() {
		return isp;
	}
	public void setIsp(LinkedHashMap<String, LinkedHashMap<String, String>> isp) {
		this.isp = isp;
	}
	 

}
