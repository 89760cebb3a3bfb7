/*
 * Serializable holder for cache statistics: graph rows, a Cache with hit and miss counters, and a
 * code table of nested string maps.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class CdnTrafficEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<List<String>> cacheGraph;
	private Cache cache;
	private LinkedHashMap<String, LinkedHashMap<String, String>> code;

	public List<List<String>> getCacheGraph() {
		return cacheGraph;
	}

	public void setCacheGraph(List<List<String>> cacheGraph) {
		this.cacheGraph = cacheGraph;
	}

	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getCode() {
		return code;
	}

	public void setCode(LinkedHashMap<String, LinkedHashMap<String, String>> code) {
		this.code = code;
	}

	/**
	 * The nested classes must be Serializable themselves, since the outer entity keeps them as
	 * non-transient fields.
	 */
	public static class Cache implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * hit and miss stay null until set, so read them only after a null check.
		 */
		private CacheInner hit;
		private CacheInner miss;

		public CacheInner getHit() {
			return hit;
		}

		public void setHit(CacheInner hit) {
			this.hit = hit;
		}

		public CacheInner getMiss() {
			return miss;
		}

		public void setMiss(CacheInner miss) {
			this.miss = miss;
		}
	}
	
	public static class CacheInner implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * long counters default to 0 and hold up to 9223372036854775807, so large totals fit
		 * without overflow.
		 */
		private long reqs;
		private long tx;

		public long getReqs() {
			return reqs;
		}

		public void setReqs(long reqs) {
			this.reqs = reqs;
		}

		public long getTx() {
			return tx;
		}

		public void setTx(long tx) {
			this.tx = tx;
		}
	}

}
