/*
 * Downtime-monitor row. Counts such as port and recordnum are ints, but retry, isSwitch and
 * check_interval are text so they can be matched against a plan's string option lists. Apart from
 * is_checked, every field has only a getter.
 */
package com.evrero.cdn.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 宕机检测（dns/monitorList 的一行）
 */
public class DnsMonitorEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String subdomain;
	private String domain_name;
	/**
	 * 0 暂停，1 开启
	 */
	private int status;
	private int less;
	private int enable_delay;
	private String host;
	private String path;
	private int port;
	private int recordnum;
	/**
	 * Text, whereas enable_delay is an int, so each must be read with its own type.
	 */
	private String delay;
	private String other_email;
	private String other_phone;
	/**
	 * 与套餐的选项按文本比较，如 "3"
	 */
	private String retry;
	/**
	 * 接口字段为 switch（Java 关键字）：1 智能切换，0 不切换
	 */
	@SerializedName("switch")
	private String isSwitch;
	/**
	 * 与套餐的选项按文本比较，如 "0.5"
	 */
	private String check_interval;
	/**
	 * 通知方式，逗号分隔，如 "mail,sms"
	 */
	private String notify;
	/**
	 * 列表编辑模式下的选中标识（本地使用，不来自接口）
	 */
	private boolean is_checked = false;

	public int getId() {
		return id;
	}

	public String getSubdomain() {
		return subdomain;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public int getStatus() {
		return status;
	}

	public int getLess() {
		return less;
	}

	public int getEnable_delay() {
		return enable_delay;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public int getPort() {
		return port;
	}

	public int getRecordnum() {
		return recordnum;
	}

	public String getDelay() {
		return delay;
	}

	public String getOther_email() {
		return other_email;
	}

	public String getOther_phone() {
		return other_phone;
	}

	public String getRetry() {
		return retry;
	}

	/**
	 * Returns the raw text, such as "1" or "0", not a boolean, so compare it with equals.
	 */
	public String getIsSwitch() {
		return isSwitch;
	}

	public String getCheck_interval() {
		return check_interval;
	}

	public String getNotify() {
		return notify;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
