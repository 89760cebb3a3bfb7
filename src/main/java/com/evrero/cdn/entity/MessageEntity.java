/*
 * Holds one in-app message. status and the local is_checked flag are the only writable fields, and
 * the content is kept as the raw HTML string.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 站内消息。status "1" 为未读，"2" 为已读；id 和 rid 原样回传给服务器；content 为 HTML。
 */
public class MessageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String rid;
	private String title;
	private String status;
	private String created;
	private String content;
	// 编辑模式下是否选中，仅本地使用，服务器不返回
	private boolean is_checked;

	public String getId() {
		return id;
	}

	public String getRid() {
		return rid;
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

	public boolean isIs_checked() {
		return is_checked;
	}

	/**
	 * Changes only this copy, for example to "2" once read; nothing here sends the change to the
	 * server.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

}
