/*
 * Carries only the new picture address from the upload reply, as text with no setter.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 上传头像的返回：新头像的地址。
 */
public class UserAvatarEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picture;

	public String getPicture() {
		return picture;
	}

}
