/*
 * Reuses SatelliteActivity's screen and replaces only the angle calculation. getAngles copies
 * latitude and longitude from the satellite package's MyAddr into io.xing.MyAddr and computes the
 * angles there.
 */
package io.xing;

import io.aldalio.live.satellite.SatelliteActivity;

/**
 * 卫星定位界面（DCloud 版）：同一界面，方位角和仰角由 io.xing.MyAddr 计算
 */
public class CompassActivity extends SatelliteActivity {

	@Override
	protected float[] getAngles() {
		MyAddr.Mylatitude = io.aldalio.live.satellite.MyAddr.Mylatitude;
		MyAddr.Mylongitude = io.aldalio.live.satellite.MyAddr.Mylongitude;
		MyAddr.NOW_NUM = MyAddr.SATELLITE_NUM.MORESATELLITE;
		MyAddr.setNowSatellite();
		return new float[] { MyAddr.Myazimuth, MyAddr.MyElevation };
	}
}
