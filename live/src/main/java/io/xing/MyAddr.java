/*
 * Holds the observer's position and the chosen satellite's longitude in shared static fields, and
 * computes dish azimuth and elevation from them. Callers set Mylatitude, Mylongitude and NOW_NUM,
 * then call setNowSatellite. That method picks the satellite longitude and writes Myazimuth and
 * MyElevation, so those fields are stale until it runs again.
 */
package io.xing;

public class MyAddr {
	
    /**
     * Both lists hold 48 entries, and the longitude at index i belongs to the name at index i.
     */
    public static double SATELLITE_LONGITUDE_LIST[] = { 57,64.2,66,68.5,72,74
		                       ,75,76.5,78.5,80,83,83,87.5,88,90,91.5,92.2,93.5
	                           ,93.5,95,96.5,98.5,100.5,103
	                           ,105,105.5,108,108.2,110,110.5,113,113,115.5,116,120,122
	                           ,124,125,128,132,134,138,140,144,146,148,166,169};
    public static String SATELLITE_NAME_LIST[] = { "新天703","国际601","国际704","国际十号（泛美）"
    	                   ,"国际四号（泛美）","印度SAT3C","亚洲广播一号","电星十号/亚太七号","泰星2/5号","快车6A"
                           ,"印度SAT2E","印度SAT4A","中卫一号","中新一号","雅玛尔201","马星三号","中星9号"
	                       ,"印星3A","印星4B","新天六号","快车AM33","原恒星一号","亚洲二号","快车AM2","亚洲之星"
	                       ,"亚洲3S/亚洲七号","印尼电信一号","新天11号","JCSAT/百合花","鑫诺一号"
	                       ,"帕拉帕C2","韩星五号","中星六B","韩星三号","泰星1A","亚洲四号"
	                       ,"日通信4A","鑫诺三号","日通信3","越星一号","亚太六号","亚太五号","快车AM3","日超鸟C","马布海二号","马星二号"
	                       ,"国际八号（泛美）","国际五号"
    };
    public enum SATELLITE_NUM {
		ZHONGXIN6, ZHONGXIN9, YATAI5,MORESATELLITE
	}

	public static SATELLITE_NUM NOW_NUM = SATELLITE_NUM.ZHONGXIN6;

	// 我的经度
	public static double Mylongitude = 0;
	// 我的纬度
	public static double Mylatitude = 0;
	// 方位角
	public static float Myazimuth = 0;
	// 仰角
	public static int MyElevation = 0;
	// 我的地址
	public static String MyAddress = "";

	/**
	 * SATELLITE_LATITUDE is never changed here, so both angle methods see the satellite on the
	 * equator.
	 */
	public static double SATELLITE_LONGITUDE = 0,SATELLITE_LATITUDE = 0;
	// 中星9号的经度
	public static double ZHONGXIN9_LONGITUDE = 92.2;
	// 中星6号的经度
	public static double ZHONGXIN6_LONGITUDE = 115.5;

	public static double YATAI5_LONGITUDE = 138;

	public static void setNowSatellite() {
		// 根据当前的卫星编号，设置当前的卫星经度，并计算方位角和仰角
		switch (NOW_NUM) {
		case ZHONGXIN6:
			SATELLITE_LONGITUDE = ZHONGXIN6_LONGITUDE;
			Myazimuth = (float) getAzimuth(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			MyElevation = getElevation(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			break;
		case ZHONGXIN9:
			SATELLITE_LONGITUDE = ZHONGXIN9_LONGITUDE;
			Myazimuth = (float) getAzimuth(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			MyElevation = getElevation(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			break;
		case YATAI5:
			SATELLITE_LONGITUDE = YATAI5_LONGITUDE;
			Myazimuth = (float) getAzimuth(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			MyElevation = getElevation(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			break;
		case MORESATELLITE:
			// The index comes from CompassActivity.nowPosition and must lie in 0..47, or the array
			// access throws.
			SATELLITE_LONGITUDE = SATELLITE_LONGITUDE_LIST[CompassActivity.nowPosition];
			Myazimuth = (float) getAzimuth(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			MyElevation = getElevation(Mylatitude, Mylongitude,
					SATELLITE_LATITUDE, SATELLITE_LONGITUDE);
			break;
		default:
			break;
		}

	}

	// 用于获取方位角
	public static double getAzimuth(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double d = 0;
		// Inputs are in degrees and are turned into radians for Math.sin and Math.cos.
		lat_a = lat_a * Math.PI / 180;
		lng_a = lng_a * Math.PI / 180;
		lat_b = lat_b * Math.PI / 180;
		lng_b = lng_b * Math.PI / 180;
		// By the spherical law of cosines, d is the cosine of the angle between the two points,
		// and the next line turns it into that angle's sine.
		d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a)
				* Math.cos(lat_b) * Math.cos(lng_b - lng_a);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
		// asin limits d to -90..90, so the return lies in 90..270. For example, an observer at 30N
		// 115.5E and a satellite at 0N 115.5E give a cosine of 0.866 and a sine of 0.5. The sine
		// ratio is then 0, asin gives 0, and the method returns 180.
		d = Math.asin(d) * 180 / Math.PI;
		return 180 - d;
	}

	// 用于获取仰角
	public static int getElevation(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		// Example: at latitude 30 with equal longitudes, up = 0.866 - 0.1513 = 0.7147 and down =
		// sqrt(1 - 0.75) = 0.5. atan(1.429) is about 55.0 degrees.
		double num1_up = Math.cos(Math.toRadians(lng_b - lng_a))
				* Math.cos(Math.toRadians(lat_a)) - 0.1513;
		double num1_down = 1 - Math
				.pow(Math.cos(Math.toRadians(lng_b - lng_a)), 2)
				* Math.pow(Math.cos(Math.toRadians(lat_a)), 2);
		num1_down = Math.sqrt(num1_down);
		double az = 0;
		az = Math.atan(num1_up / num1_down);
		// 转换成角度
		az = Math.toDegrees(az);
		// The cast truncates toward zero, so 55.9 becomes 55.
		return (int) az;
	}

}
