/*
 * Describes one scheduler. It records whether the scheduler repeats, its cycle, the hour and
 * minute it fires, the days it applies to, and which outcomes send a notice. It also carries a
 * local selection flag.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 定时器（instance/scheduleList 的一行）
 */
public class ScheduleEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String schedule_id;
	private String name;
	/**
	 * 1 重复执行，0 执行一次
	 */
	private int type;
	/**
	 * day、week 或 month
	 */
	private String cycle;
	/**
	 * Hour and minute are separate text values; showing 09:05 means joining them, and any zero
	 * padding is left to the reader.
	 */
	private String execute_hour;
	private String execute_minute;
	/**
	 * Day entries are text; the list is null when the reply omits the key.
	 */
	private List<String> execute_day;
	/**
	 * success、fail
	 */
	private List<String> notice_type;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getCycle() {
		return cycle;
	}

	public String getExecute_hour() {
		return execute_hour;
	}

	public String getExecute_minute() {
		return execute_minute;
	}

	public List<String> getExecute_day() {
		return execute_day;
	}

	public List<String> getNotice_type() {
		return notice_type;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
