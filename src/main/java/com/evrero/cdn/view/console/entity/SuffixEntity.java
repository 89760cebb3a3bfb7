/*
 * Holds a suffix option with a name, a checked flag that can be toggled, and a fixed integer type.
 */
package com.evrero.cdn.view.console.entity;

/**
 * 文件后缀选项；type 1 静态文件，2 音频，3 图片，4 视频。
 */
public class SuffixEntity {

	private String name;
	private boolean is_checked;
	/**
	 * The type is only stored here. Its meaning is kept by the code that creates and reads these
	 * objects.
	 */
	private int type;

	public SuffixEntity(String name, boolean is_checked, int type) {
		this.name = name;
		this.is_checked = is_checked;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

	public int getType() {
		return type;
	}
}
