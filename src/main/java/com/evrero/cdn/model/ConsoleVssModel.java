/*
 * One record type holding a bucket id and a bucket name, with a DbKEY-marked id.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class ConsoleVssModel {

	/**
	 * 视频点播鉴权，默认空间信息
	 * 
	 */
	public static class VssBucketInfo {
		@DbKEY
		public int id;
		public String bucket_id;
		public String bucket;
	}
}
