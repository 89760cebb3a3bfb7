/*
 * Plan description with its price kept as text. Each getter returns the stored list itself, so a
 * caller's changes affect this plan. A list that deserialization never assigns stays null.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * DNS解析套餐（dns/planList）。监控的重试次数、间隔和通知方式都是文本列表。
 */
public class DnsPlanEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String price;
	private List<String> monitor_retry;
	private List<String> monitor_interval;
	/**
	 * 通知方式，如 "mail"、"sms"，对应 DefaultConst.noticeMap 的键
	 */
	private List<String> monitor_notice;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public List<String> getMonitor_retry() {
		return monitor_retry;
	}

	public List<String> getMonitor_interval() {
		return monitor_interval;
	}

	public List<String> getMonitor_notice() {
		return monitor_notice;
	}
}
