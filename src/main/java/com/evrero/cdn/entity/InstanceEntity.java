/*
 * Holds one cloud host as parsed from JSON, with nested image, CPU and memory objects and hourly,
 * monthly and yearly prices kept as text. Only name and the local is_checked flag are writable.
 * net and ips are typed Object because their JSON shape varies, so readers must check the runtime
 * type before casting.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * 云主机实体（instance/list 返回的一行）。字段名即 JSON 键名；is_checked 为本地勾选标记，不来自服务器。
 */
public class InstanceEntity implements Serializable {
	/**
	 * Fixed at 1, so Java serialization still reads stored or passed copies after fields are
	 * added; changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String instance_id;
	private String name;
	/**
	 * 状态，作为 console_instance_status2_arr 的下标；1 为运行中
	 */
	private int status;
	private int nodeid;
	private String node_zh;
	/**
	 * 付费类型，从1开始：1 按需，2 包月，3 包年
	 */
	private int paytype;
	private String price_hour;
	private String price_month;
	private String price_year;
	private InstanceImageEntity image;
	private InstanceCpuEntity cpu;
	/**
	 * 内存，volume 单位为 M
	 */
	private InstanceMemEntity mem;
	private String networkvalue;
	private String innerip;
	private String mac;
	/**
	 * 基础网络时为 JSON 数组，私有网络时为含 vxnet_id 的 JSON 对象
	 */
	private Object net;
	/**
	 * 公网IP列表，每项为含 value 键的对象
	 */
	private Object ips;
	private String createtime;
	private String updatetime_formated;
	private boolean is_checked = false;

	public int getId() {
		return id;
	}
	public String getInstance_id() {
		return instance_id;
	}
	public String getName() {
		return name;
	}
	/**
	 * Changes only this object; nothing here sends the new name to the server.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public int getNodeid() {
		return nodeid;
	}
	public String getNode_zh() {
		return node_zh;
	}
	public int getPaytype() {
		return paytype;
	}
	public String getPrice_hour() {
		return price_hour;
	}
	public String getPrice_month() {
		return price_month;
	}
	public String getPrice_year() {
		return price_year;
	}
	public InstanceImageEntity getImage() {
		return image;
	}
	public InstanceCpuEntity getCpu() {
		return cpu;
	}
	public InstanceMemEntity getMem() {
		return mem;
	}
	public String getNetworkvalue() {
		return networkvalue;
	}
	public String getInnerip() {
		return innerip;
	}
	public String getMac() {
		return mac;
	}
	/**
	 * With Gson an Object field holds a List for a JSON array and a map for a JSON object, so test
	 * with instanceof before casting.
	 */
	public Object getNet() {
		return net;
	}
	public Object getIps() {
		return ips;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getUpdatetime_formated() {
		return updatetime_formated;
	}
	public boolean isIs_checked() {
		return is_checked;
	}
	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}
}
