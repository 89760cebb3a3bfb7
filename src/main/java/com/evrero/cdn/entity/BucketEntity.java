/*
 * Holds one bucket's metadata as a Serializable bean whose setters store their arguments
 * unchanged, with a nested BucketQuota for the quota settings; nothing here validates or derives a
 * value.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

public class BucketEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bucket;
	private String pool;
	private String index_pool;
	private String id;
	private String marker;
	private String owner;
	private String ver;
	private String master_ver;
	private String mtime;
	private String max_marker;
	/**
	 * Typed as Object, so the assigned value must be Serializable at runtime or serializing the
	 * bucket throws NotSerializableException; readers must check its type before casting.
	 */
	private Object usage;
	/**
	 * Null until set, so callers reading quota limits need a null check first.
	 */
	private BucketQuota bucket_quota;

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public String getIndex_pool() {
		return index_pool;
	}

	public void setIndex_pool(String index_pool) {
		this.index_pool = index_pool;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getMaster_ver() {
		return master_ver;
	}

	public void setMaster_ver(String master_ver) {
		this.master_ver = master_ver;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getMax_marker() {
		return max_marker;
	}

	public void setMax_marker(String max_marker) {
		this.max_marker = max_marker;
	}

	public Object getUsage() {
		return usage;
	}

	public void setUsage(Object usage) {
		this.usage = usage;
	}

	public BucketQuota getBucket_quota() {
		return bucket_quota;
	}

	public void setBucket_quota(BucketQuota bucket_quota) {
		this.bucket_quota = bucket_quota;
	}

	/**
	 * Must implement Serializable because BucketEntity holds it as a non-transient field; without
	 * it, serializing the outer bucket fails.
	 */
	public static class BucketQuota implements Serializable{
		private static final long serialVersionUID = 1L;

		/**
		 * When never set, enabled reads false and both limits read 0.
		 */
		private boolean enabled;
		/**
		 * Held as an int, so the largest value it can store is 2147483647.
		 */
		private int max_size_kb;
		private int max_objects;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getMax_size_kb() {
			return max_size_kb;
		}

		public void setMax_size_kb(int max_size_kb) {
			this.max_size_kb = max_size_kb;
		}

		public int getMax_objects() {
			return max_objects;
		}

		public void setMax_objects(int max_objects) {
			this.max_objects = max_objects;
		}
	}
}
