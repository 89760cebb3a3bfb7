/*
 * Describes the newest app build. Compare version with the running versionCode, for example 12
 * against 11 means an update exists. name is the matching text label, and download_url is
 * read-only text.
 */
package com.evrero.cdn.entity;

import java.io.Serializable;

/**
 * app最新版本信息（app_version.txt）：version 对应 versionCode，name 对应 versionName。
 */
public class VersionUpdateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int version;
	private String name;
	private String download_url;

	public int getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getDownload_url() {
		return download_url;
	}
}
