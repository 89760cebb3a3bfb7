/*
 * Holds an option with a shown name, a submitted code and a checked flag. It is mutable, so list
 * code can toggle the flag in place.
 */
package com.evrero.cdn.view.console.entity;

/**
 * 选项：显示的名称、提交的代码和选中状态（滚轮、选择列表用）。
 */
public class CommonAddEntity {

	private String name;
	private String code;
	private boolean is_checked;

	public CommonAddEntity() {
	}

	public CommonAddEntity(String name, String code, boolean is_checked) {
		this.name = name;
		this.code = code;
		this.is_checked = is_checked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The getter name comes from the is_checked field name.
	 */
	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
