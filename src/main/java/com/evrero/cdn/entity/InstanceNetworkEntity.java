package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 实例可选网络（instance/networkResourceList）。node 不设类型，Gson 将 JSON 对象解析为 LinkedTreeMap，
 * 读取其 "id" 和 "status" 键。
 */
public class InstanceNetworkEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int linetype;
	private int status;
	private Object node;

	public int getLinetype() {
		return linetype;
	}

	public int getStatus() {
		return status;
	}

	public Object getNode() {
		return node;
	}
}
