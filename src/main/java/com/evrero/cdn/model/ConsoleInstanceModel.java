/*
 * Five plain record types: instance plans, CPUs, memory sizes, images and network options. Each
 * holds only public fields, with id marked by DbKEY.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class ConsoleInstanceModel {

	/**
	 * 实例套餐信息， 表示用户能申请实例的套餐
	 * 
	 * 
	 */
	public static class InstancePlan {
		@DbKEY
		public int id;
		public String name;
		public int disk;
		/**
		 * cpu_id and mem_id are plain ints, and no link to other records is enforced here.
		 */
		public int cpu_id;
		public int mem_id;
		public int status;
	}

	/**
	 * 实例cpu信息，作为实例组成
	 * 
	 */
	public static class InstanceCpu {
		/**
		 * These are the same fields as InstanceCpuEntity, without its is_checked flag.
		 */
		@DbKEY
		public int id;
		public int volume;
		public String relate_mem;
		public String mem_volume;
		public int status;
	}

	/**
	 * 实例内存信息，作为实例组成
	 * 
	 */
	public static class InstanceMem {
		@DbKEY
		public int id;
		public int volume;
		public int status;
	}

	/**
	 * 实例镜像信息
	 * 
	 */
	public static class InstanceImage {
		/**
		 * These are the same fields as InstanceImageEntity, without its nodes value.
		 */
		@DbKEY
		public int id;
		public String image_id;
		public String osname;
		public int ostype;
		public int osdigit;
		public int status;
	}

	/**
	 * 实例可选网络类型
	 *
	 */
	public static class InstanceNet {
		@DbKEY
		public int id;
		public int linetype;
		public int node_id;
	}
}
