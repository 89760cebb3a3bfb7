/*
 * Holds one home-page banner: an image address, an event type and an event value. It has no
 * setters or constructor arguments, so its fields can only be set reflectively, as a JSON parser
 * does.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 首页Banner：image 为图片地址；event_type 为1时点击打开 event_value 指向的网页。
 */
public class HomeBannerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private int event_type;
	private String event_value;

	public String getImage() {
		return image;
	}

	public int getEvent_type() {
		return event_type;
	}

	public String getEvent_value() {
		return event_value;
	}
}
