/*
 * Holds one reply on a ticket: who wrote it, when, and its content, all as read-only text filled
 * by parsing.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 工单的一条回复记录。
 */
public class TicketLogEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String created;
	private String content;

	public String getUsername() {
		return username;
	}

	public String getCreated() {
		return created;
	}

	public String getContent() {
		return content;
	}

}
