/*
 * One DNS record as returned by the API. All its fields are read-only except the local is_checked
 * flag, which can be toggled for selection.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 解析记录（dns/recordList 的一行）
 */
public class DnsRecordEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * 主机记录，空为 @
	 */
	private String subdomain;
	private String domainname;
	/**
	 * A、CNAME、MX、TXT、NS、AAAA
	 */
	private String recordtype;
	private String recordline;
	private String real_locale;
	private String locale;
	/**
	 * Interpreted according to recordtype, for example an IPv4 address for A or a host name for
	 * CNAME.
	 */
	private String value;
	private String mx;
	/**
	 * ttl, like weight and mx, is stored as text even though it holds a number.
	 */
	private String ttl;
	private String weight;
	private String note;
	/**
	 * 0 暂停，1 启用，2 第三种状态
	 */
	private int status;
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

	public String getDomainname() {
		return domainname;
	}

	public String getRecordtype() {
		return recordtype;
	}

	public String getRecordline() {
		return recordline;
	}

	public String getReal_locale() {
		return real_locale;
	}

	public String getLocale() {
		return locale;
	}

	public String getValue() {
		return value;
	}

	public String getMx() {
		return mx;
	}

	public String getTtl() {
		return ttl;
	}

	public String getWeight() {
		return weight;
	}

	public String getNote() {
		return note;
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
