/*
 * Two plain record types for CDN origin types and domain types. Each holds only public fields,
 * with id marked by the Fast.SQLite DbKEY annotation.
 */
package com.evrero.cdn.model;

import Fast.SQLite.DbKEY;

public class ConsoleCdnModel {
	/**
	 * 源站类型
	 * 
	 */
	public static class CdnOriginType {
		@DbKEY
		public int id;
		public String type;
		public String type_zh;
	}
	/**
	 * CDN域名类型
	 *
	 */
	public static class CdnDomainType {
		@DbKEY
		public int id;
		public String type;
		public String type_zh;
		public String billtype;
		public String billtype_zh;
	}
}
