/*
 * Holds one support ticket. status is a digit string used as an array index, so it must be turned
 * into an int with Integer.parseInt before indexing; for example "6" selects element 6.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 工单。status 为数字字符串，对应 ticket_cat_arr 的下标，"6" 为已关闭；content 为 HTML。
 */
public class TicketEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String status;
	private String created;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getCreated() {
		return created;
	}

	public String getContent() {
		return content;
	}

}
