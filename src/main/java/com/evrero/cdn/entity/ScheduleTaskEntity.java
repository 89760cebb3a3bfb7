/*
 * Describes one scheduled task: its text id, name, type, on/off status and sid. It also holds
 * free-form params and resources maps and a local selection flag, and only that flag is writable.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 定时任务（instance/scheduleTaskList 的一行）
 */
public class ScheduleTaskEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String task_id;
	private String name;
	/**
	 * 1 开启，0 关闭
	 */
	private int status;
	private int sid;
	/**
	 * backup、snapshot、start 或 stop
	 */
	private String type;
	/**
	 * 如 {"delete_old":"1"}
	 */
	private LinkedHashMap<String, Object> params;
	/**
	 * 如 {"instance":{"12":"i-abc"}}
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Object>> resources;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public int getSid() {
		return sid;
	}

	public String getType() {
		return type;
	}

	/**
	 * Both maps are returned as Object, so callers must cast back to LinkedHashMap before reading
	 * keys. resources holds one inner map per resource type.
	 */
	public Object getParams() {
		return params;
	}

	public Object getResources() {
		return resources;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
