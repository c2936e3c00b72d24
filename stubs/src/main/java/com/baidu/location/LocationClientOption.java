/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt): it reads the
 * device's last known position from Android's LocationManager and its address from Geocoder. The request's options; the stand-in follows scanSpan (0 or under
 * 1000 ms: one fix per start) and isNeedAddress.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	int scanSpan;
	boolean needAddress;

	/**
	 * Ignored in this stub, as are the other empty setters; in the Baidu SDK they shape the
	 * request.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
