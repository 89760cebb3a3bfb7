/*
 * Serializable holder for seven monitoring series: cpu, netin, netout, mem, maxmem, diskwrite and
 * diskread. Each series is a list of rows, and each row is a list of strings. There is no
 * constructor, so every series is null until its setter runs. Setters keep the list reference they
 * are given, and getters return that same reference, so later changes made by a caller show
 * through.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.List;

public class InstanceMonitorEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The code sets no length or order for the inner lists; it only holds them.
	 */
	private List<List<String>> cpu;
	private List<List<String>> netin;
	private List<List<String>> netout;
	private List<List<String>> mem;
	private List<List<String>> maxmem;
	private List<List<String>> diskwrite;
	private List<List<String>> diskread;
	
	public List<List<String>> getCpu() {
		return cpu;
	}
	public void setCpu(List<List<String>> cpu) {
		this.cpu = cpu;
	}
	public List<List<String>> getNetin() {
		return netin;
	}
	public void setNetin(List<List<String>> netin) {
		this.netin = netin;
	}
	public List<List<String>> getNetout() {
		return netout;
	}
	public void setNetout(List<List<String>> netout) {
		this.netout = netout;
	}
	public List<List<String>> getMem() {
		return mem;
	}
	public void setMem(List<List<String>> mem) {
		this.mem = mem;
	}
	public List<List<String>> getMaxmem() {
		return maxmem;
	}
	public void setMaxmem(List<List<String>> maxmem) {
		this.maxmem = maxmem;
	}
	public List<List<String>> getDiskwrite() {
		return diskwrite;
	}
	public void setDiskwrite(List<List<String>> diskwrite) {
		this.diskwrite = diskwrite;
	}
	public List<List<String>> getDiskread() {
		return diskread;
	}
	public void setDiskread(List<List<String>> diskread) {
		this.diskread = diskread;
	}
}
