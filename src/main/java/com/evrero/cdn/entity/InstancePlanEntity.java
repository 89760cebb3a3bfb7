/*
 * Describes a host plan: numeric id, name, disk size, status, and nested Cpu and Mem objects that
 * carry only an id. Unlike most entities here it has setters for id, name, cpu and mem, and its
 * nested types have public constructors. A plan can therefore be assembled in code as well as
 * parsed.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 实例套餐（instance/planList）：一个 cpu 与一个 mem 的组合，外加磁盘大小。
 */
public class InstancePlanEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * An int, unlike the text sizes in the disk and backup entities, so no parsing is needed
	 * before arithmetic.
	 */
	private int disk;
	private int status;
	private Cpu cpu;
	private Mem mem;
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDisk() {
		return disk;
	}

	public int getStatus() {
		return status;
	}

	public Cpu getCpu() {
		return cpu;
	}

	public void setCpu(Cpu cpu) {
		this.cpu = cpu;
	}

	public Mem getMem() {
		return mem;
	}

	public void setMem(Mem mem) {
		this.mem = mem;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

	/**
	 * 套餐的 cpu，只带 id
	 */
	public static class Cpu implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;

		public Cpu(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * 套餐的内存，只带 id
	 */
	public static class Mem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;

		public Mem(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
}
