/*
 * Serializable holder for region statistics: province and country tables as nested string maps,
 * plus province graph data as lists of string rows, each reached through a plain getter and
 * setter.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class CdnAreaEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps keys in insertion order, so iterating yields entries in the order they
	 * were put, which matters wherever rows are listed or plotted in sequence.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> province;
	private LinkedHashMap<String, LinkedHashMap<String, String>> country;
	
	private List<List<String>> provinceGraphX;
	private List<List<String>> provinceGraphY;

	public List<List<String>> getProvinceGraphY() {
		return provinceGraphY;
	}

	public void setProvinceGraphY(List<List<String>> provinceGraphY) {
		this.provinceGraphY = provinceGraphY;
	}

	public List<List<String>> getProvinceGraphX() {
		return provinceGraphX;
	}

	public void setProvinceGraphX(List<List<String>> provinceGraphX) {
		this.provinceGraphX = provinceGraphX;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getProvince() {
		return province;
	}

	public void setProvince(
			LinkedHashMap<String, LinkedHashMap<String, String>> province) {
		this.province = province;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getCountry() {
		return country;
	}

	public void setCountry(
			LinkedHashMap<String, LinkedHashMap<String, String>> country) {
		this.country = country;
	}

}
