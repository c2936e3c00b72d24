/*
 * Runs Baidu location lookups through one shared GPSLocation object and reports the outcome to a
 * caller-supplied Result. init creates the LocationClient from the application context, registers
 * the inner listener and applies one-shot options. start(Result) then resets the try counter and
 * begins a lookup. Each callback copies coordinates and address fields into the static MyAddr
 * state and restarts the client after a failed type until three tries are used. It hands the
 * location to Result on success or on the third failure.
 */
package io.aldalio.live.satellite;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Single shared locator. init must run before start(Result), which uses mLocationClient, and must
 * run again after onDestroy sets it to null.
 */
public class GPSLocation {
    private String TAG = "GPSLocation";
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener;

    private static GPSLocation instance = null;//单例模式中获取唯一的GPSLocation实例

    //单例模式
    public static synchronized GPSLocation getInstance() {
        if (null == instance) {
            instance = new GPSLocation();
        }
        return instance;
    }

    /**
     * Counts failed tries in the current run; start(Result) and stop reset it to 0, and a valid
     * fix jumps it to MAX_COUNT, which is what lets the listener deliver.
     */
    private int locationCount = 0;
    private final int MAX_COUNT = 3;//设置最多定位3次，然后就不定位了


    public void init(Context mContext) {

        myListener = new MyLocationListenner();
        // Holding the application context keeps the client independent of the lifetime of the
        // Context passed in.
        mLocationClient = new LocationClient(mContext.getApplicationContext());    //声明LocationClient类
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = getLocationOption();
        mLocationClient.setLocOption(option);
    }

    private Result mResult;

    public interface Result {
        void result(BDLocation location);
    }

    public void start(Result result) {
        this.mResult = result;
        // A new run always gets the full three tries, even if an earlier run ended mid-count.
        locationCount = 0;
        mLocationClient.start();
    }

    /**
     * Retry path for the listener: unlike start(Result) it keeps both the counter and the current
     * Result.
     */
    private void start() {
        mLocationClient.start();
    }

    public void stop() {
        locationCount = 0;
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    public void onDestroy() {
        locationCount = 0;
        if (myListener != null && mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }

    }

    public LocationClientOption getLocationOption() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度

        mOption.setCoorType("bd09ll");//设置返回的定位结果坐标系

        mOption.setScanSpan(0);//设置发起定位请求的间隔，0即仅定位一次

        mOption.setIsNeedAddress(true);//设置是否需要地址信息

        mOption.setIsNeedLocationDescribe(true);//设置是否需要地址描述

        mOption.setNeedDeviceDirect(false);//设置是否需要设备方向结果

        mOption.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果

        mOption.setIgnoreKillProcess(true);//定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程

        mOption.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        mOption.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        mOption.SetIgnoreCacheException(false);//设置是否收集CRASH信息

        return mOption;

    }

    public class MyLocationListenner implements BDLocationListener {

        @Override

        public void onReceiveLocation(BDLocation location) {


            //Receive Location
            if (location != null) {
                // The listed types end the run at once; any other type counts as a failed try.
                // With three failures the count goes 1, 2, 3: the first two restart, and the third
                // passes that last location to mResult.
                switch (location.getLocType()) {
                    //已取得有效位置的定位类型
                    case 61:
                    case 65:
                    case 66:
                    case 161:
                        locationCount = MAX_COUNT;//只定位一次
                        break;
                    default:
                        locationCount++;
                        if (locationCount < MAX_COUNT) {
                            start();
                        }
                        break;
                }
                //获取经纬度
                MyAddr.setLongitudeLatitude(location.getLongitude(), location.getLatitude());

                MyAddr.Address = location.getAddrStr();
                MyAddr.MyAddress = "地址 : " + location.getAddrStr();
                MyAddr.province = location.getProvince();
                MyAddr.city = location.getCity();
                MyAddr.district = location.getDistrict();
                // True only after a valid type or the third failure, so a Result gets one location
                // per run; a null location changes nothing and triggers no retry.
                if (locationCount >= MAX_COUNT && mResult != null)
                    mResult.result(location);
            }
        }
    }
}
