/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt): it reads the
 * device's last known position from Android's LocationManager and its address from Geocoder. A fix: type 61 (satellite), 161 (network) or 62 (no position).
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	String addrStr;
	String province;
	String city;
	String district;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public String toString() {
		return "BDLocation{type=" + locType + ", lat=" + latitude + ", lon=" + longitude + ", addr=" + addrStr + "}";
	}
}
