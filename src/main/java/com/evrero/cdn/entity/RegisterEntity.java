/*
 * Has no fields, so any keys in the reply's data are dropped when parsed into it.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 注册接口返回的 data；调用方不读取任何字段。
 */
public class RegisterEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
