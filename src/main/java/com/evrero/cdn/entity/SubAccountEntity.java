/*
 * Describes one account in the sub-account list. Unlike most entities here every field has a
 * setter, so rows can be built or changed in code. uid is numeric, name is text, and is_checked
 * defaults to false.
 */
package com.evrero.cdn.entity;

/**
 * 账号（profile/subaccountList 的一项）；parent_uid 为 0 的是主账号。
 */
public class SubAccountEntity {

	private int uid;
	private String name;
	private int parent_uid;
	/**
	 * 本地选中状态，不来自服务器
	 */
	private boolean is_checked;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent_uid() {
		return parent_uid;
	}

	public void setParent_uid(int parent_uid) {
		this.parent_uid = parent_uid;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
