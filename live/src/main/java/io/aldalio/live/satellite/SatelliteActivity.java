/*
 * The list shows MyAddr's satellite names, and choosing one stores its index in the static
 * nowPosition and redraws. show combines the position held in MyAddr with the angles from
 * getAngles, which subclasses override to use another calculator. Each GPS fix calls show again,
 * so the text follows the device as fixes arrive.
 */
package io.aldalio.live.satellite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.aldalio.live.R;

import java.util.Locale;

/**
 * 卫星定位界面：当前位置，以及对准所选卫星（MyAddr 的卫星列表）的方位角和仰角
 */
public class SatelliteActivity extends Activity {
    /**
     * The chosen satellite's index in MyAddr's lists; it starts at 中星六B (115.5°), MyAddr's default
     * satellite.
     */
    public static int nowPosition = 32;
    private TextView positionView;
    private TextView anglesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite);
        positionView = (TextView) findViewById(R.id.satellite_position);
        anglesView = (TextView) findViewById(R.id.satellite_angles);
        ListView listView = (ListView) findViewById(R.id.satellite_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, MyAddr.SATELLITE_NAME_LIST));
        // nowPosition is static, so the last choice survives closing and reopening the screen and
        // is checked again here.
        listView.setItemChecked(nowPosition, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            nowPosition = position;
            show();
        });
        show();
        //定位后刷新位置和角度
        GPSLocation.getInstance().onDestroy();
        GPSLocation.getInstance().init(this);
        GPSLocation.getInstance().start(location -> show());
    }

    /**
     * {方位角, 仰角} of the chosen satellite from the position MyAddr holds.
     */
    protected float[] getAngles() {
        // NOW_NUM is set on every call, before setNowSatellite recomputes Myazimuth and
        // MyElevation, which are then copied out in that order.
        MyAddr.NOW_NUM = MyAddr.SATELLITE_NUM.MORESATELLITE;
        MyAddr.setNowSatellite();
        return new float[]{MyAddr.Myazimuth, MyAddr.MyElevation};
    }

    private void show() {
        float[] angles = getAngles();
        // Locale.CHINA fixes '.' as the decimal mark, so the position shows four places (for
        // example 39.9042) and the angles show one.
        positionView.setText(String.format(Locale.CHINA, "%s\n纬度 : %.4f°，经度 : %.4f°", MyAddr.MyAddress, MyAddr.Mylatitude, MyAddr.Mylongitude));
        anglesView.setText(String.format(Locale.CHINA, "%s（%.1f°E）\n方位角 : %.1f°，仰角 : %.1f°", MyAddr.SATELLITE_NAME_LIST[nowPosition],
                MyAddr.SATELLITE_LONGITUDE_LIST[nowPosition], angles[0], angles[1]));
    }
}
