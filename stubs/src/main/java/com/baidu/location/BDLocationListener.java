/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt): it reads the
 * device's last known position from Android's LocationManager and its address from Geocoder.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
