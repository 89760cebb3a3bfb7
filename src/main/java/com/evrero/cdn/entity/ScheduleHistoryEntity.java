/*
 * One log line for a scheduled task run: the message text and the time it was created, both
 * read-only text.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 定时任务执行日志（instance/scheduleTaskHistoryList 的一行）
 */
public class ScheduleHistoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String createtime;

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
