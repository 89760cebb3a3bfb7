// Stand-in for the Baidu location SDK's LocationClientOption: the request settings.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps = false;
	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean needAddress = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 a single fix is given. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
