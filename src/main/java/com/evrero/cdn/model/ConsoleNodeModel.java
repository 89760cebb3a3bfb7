/*
 * Node records and their disk types, kept as two separate types with DbKEY-marked ids.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class ConsoleNodeModel {
	/**
	 * 主机节点
	 * 
	 */
	public static class Node {
		/**
		 * These are the fields NodeEntity takes in its four-argument constructor.
		 */
		@DbKEY
		public int id;
		public String areaname;
		public int status;
		public int maxapply;
	}
	
	/**
	 * 节点磁盘类型，作为节点信息组成
	 * 
	 */ 
	public static class NodeDiskType {
		@DbKEY
		public int id;
		/**
		 * This field links a disk type to a Node's id, which is where the disktype list of
		 * NodeEntity is kept in stored form.
		 */
		public int node_id;
		public String disk_type;
	}
}
