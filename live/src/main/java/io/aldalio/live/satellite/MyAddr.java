/*
 * Holds the device position, its address fields and the selected satellite as static state, and
 * derives the dish azimuth and elevation toward that satellite. setLongitudeLatitude stores a new
 * position and calls setNowSatellite, which takes the satellite longitude from NOW_NUM, either a
 * fixed constant or an entry of SATELLITE_LONGITUDE_LIST. It then fills Myazimuth and MyElevation
 * through getAzimuth and getElevation. getCoordinateDescribe reruns that step so the azimuth it
 * prints matches the current NOW_NUM. All fields are public and static, so every reader sees the
 * last write.
 */
package io.aldalio.live.satellite;

public class MyAddr {
  public static String Address;
  public static String province;
  public static String city;
  public static String district;
    public enum SATELLITE_NUM {
        ZHONGXIN6,//中星6号
        ZHONGXIN9,//中星9号
        YATAI5,//亚太5号
        MORESATELLITE//更多卫星
    }

    /**
     * Changing NOW_NUM does not update Myazimuth or MyElevation by itself; setNowSatellite or
     * getCoordinateDescribe must run afterwards.
     */
    public static SATELLITE_NUM NOW_NUM = SATELLITE_NUM.ZHONGXIN6;//用于标识当前选择线路哪一个卫星
    /**
     * Degrees, as passed in by setLongitudeLatitude; both start at 0 until a location is set.
     */
    public static double Mylongitude = 0;
    public static double Mylatitude = 0;
    public static float Myazimuth = 0;
    public static float MyElevation = 0;

    public static String MyAddress = "";
    public static double SATELLITE_LONGITUDE = 0;
    public static double SATELLITE_LATITUDE = 0;

    public static double ZHONGXIN9_LONGITUDE = 92.2;
    public static double ZHONGXIN6_LONGITUDE = 115.5;
    public static double YATAI5_LONGITUDE = 138.0;

    public static void setLongitudeLatitude(double longitude, double latitude) {
        MyAddr.Mylongitude = longitude;
        MyAddr.Mylatitude = latitude;
        setNowSatellite();
    }

    public static String getCoordinateDescribe() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("纬度 : ");
        // The int cast truncates toward zero, so 30.9 prints as 30 and -30.9 as -30.
        sb.append((int) MyAddr.Mylatitude + "°");
        sb.append("，经度 : ");
        sb.append((int) MyAddr.Mylongitude + "°");
        setNowSatellite();
        sb.append("，方位角为：" + Myazimuth + "°");

        return sb.toString();
    }

    /**
     * Each case sets SATELLITE_LONGITUDE and recomputes both angles from the current position and
     * SATELLITE_LATITUDE.
     */
    public static void setNowSatellite() {
        System.out.println("调用一次setnow");
        switch (NOW_NUM) {
            case ZHONGXIN6:
                MyAddr.SATELLITE_LONGITUDE = ZHONGXIN6_LONGITUDE;
                MyAddr.Myazimuth = (float) getAzimuth(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                MyAddr.MyElevation = getElevation(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);

                break;
            case ZHONGXIN9:
                MyAddr.SATELLITE_LONGITUDE = ZHONGXIN9_LONGITUDE;
                MyAddr.Myazimuth = (float) getAzimuth(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                MyAddr.MyElevation = getElevation(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                break;
            case YATAI5:
                MyAddr.SATELLITE_LONGITUDE = YATAI5_LONGITUDE;
                MyAddr.Myazimuth = (float) getAzimuth(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                MyAddr.MyElevation = getElevation(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                break;
            case MORESATELLITE:
                //从卫星列表中取当前选中卫星的经度
                MyAddr.SATELLITE_LONGITUDE=SATELLITE_LONGITUDE_LIST[SatelliteActivity.nowPosition];
                MyAddr.Myazimuth = (float) getAzimuth(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                MyAddr.MyElevation = getElevation(MyAddr.Mylatitude, MyAddr.Mylongitude, MyAddr.SATELLITE_LATITUDE, MyAddr.SATELLITE_LONGITUDE);
                break;
            default:
                break;
        }

    }


    //中星6号 115.5
    //中星9号 92.2
    //亚太5号 138
    public static double getAzimuth(double lat_a, double lng_a, double lat_b, double lng_b) {
        double d = 0;
        lat_a = lat_a * Math.PI / 180;
        lng_a = lng_a * Math.PI / 180;
        lat_b = lat_b * Math.PI / 180;
        lng_b = lng_b * Math.PI / 180;


        d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
        d = Math.sqrt(1 - d * d);
        d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
        d = Math.asin(d) * 180 / Math.PI;
        d = 180 - d;
        return d;

    }

    //仰角
    public static float getElevation(double MyLatitude_Y, double MyLongitude_X, double SatelliteLatitude_Y, double SatelliteLongitude_X) {
        double X = 0;
        X = Math.toRadians(SatelliteLongitude_X - MyLongitude_X);

        double Y = 0;
        Y = Math.toRadians(MyLatitude_Y);

        double result = 0;
        double num1_up = Math.cos(X) * Math.cos(Y) - 0.1513;
        double num1_down = 1 - Math.pow(Math.cos(X), 2) * Math.pow(Math.cos(Y), 2);
        double num2_down = Math.sqrt(num1_down);

        double az = Math.atan(num1_up / num2_down);
        result = Math.toDegrees(az);
        return (float) result;
    }
    /**
     * Index i pairs with SATELLITE_NAME_LIST[i], and both arrays hold 48 entries. The longitudes
     * 92.2, 115.5 and 138 here match the three fixed constants above.
     */
    public static double []SATELLITE_LONGITUDE_LIST = {
            57,
            64.2,
            66,
            68.5,
            72,
            74,
            75,
            76.5,
            78.5,
            80,
            83,
            83,
            87.5,
            88,
            90,
            91.5,
            92.2,
            93.5,
            93.5,
            95,
            96.5,
            98.5,
            100.5,
            103,
            105,
            105.5,
            108,
            108.2,
            110,
            110.5,
            113,
            113,
            115.5,
            116,
            120,
            122,
            124,
            125,
            128,
            132,
            134,
            138,
            140,
            144,
            146,
            148,
            166,
            169

    };
    public static String[] SATELLITE_NAME_LIST = {
            "新天703",
            "国际601",
            "国际704",
            "国际十号（泛美）",
            "国际四号（泛美）",
            "印度SAT3C",
            "亚洲广播一号",
            "电星十号/亚太七号",
            "泰星2/5号",
            "快车6A",
            "印度SAT2E",
            "印度SAT4A",
            "中卫一号",
            "中新一号",
            "雅玛尔201",
            "马星三号",
            "中星9号",
            "印星3A",
            "印星4B",
            "新天六号",
            "快车AM33",
            "原恒星一号",
            "亚洲二号",
            "快车AM2",
            "亚洲之星",
            "亚洲3S/亚洲七号",
            "印尼电信一号",
            "新天11号",
            "JCSAT/百合花",
            "鑫诺一号",
            "帕拉帕C2",
            "韩星五号",
            "中星六B",
            "韩星三号",
            "泰星1A",
            "亚洲四号",
            "日通信4A",
            "鑫诺三号",
            "日通信3",
            "越星一号",
            "亚太六号",
            "亚太五号",
            "快车AM3",
            "日超鸟C",
            "马布海二号",
            "马星二号",
            "国际八号（泛美）",
            "国际五号",


    };
}
