/*
 * Describes one content-refresh job: its id, the list of submitted URLs, an object count kept as
 * text, and a numeric status. Being Serializable lets the whole job, urls list included, be passed
 * on intact. urls is null if the reply lacks the key, so check it before iterating.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 内容刷新任务（cdn/refreshList 的一项），作为 "refresh" 传给详情页。
 */
public class RefreshEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private List<String> urls;
	private String objectnum;
	/**
	 * 0 刷新中，1 完成，2 失败
	 */
	private int status;
	/**
	 * 本地选中状态，不来自服务器
	 */
	private boolean is_checked;

	public int getId() {
		return id;
	}

	public List<String> getUrls() {
		return urls;
	}

	public String getObjectnum() {
		return objectnum;
	}

	public int getStatus() {
		return status;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
