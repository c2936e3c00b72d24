/*
 * Checks PluginList's device-facing bridge methods on a launched MainActivity: the satellite
 * pointing screens and the MyAddr angle math, one-shot and continuous location with storage of the
 * place, key-value storage, status bar height, and push clicks and tokens. locate sets the shadow
 * LocationManager's last GPS fix and the geocoder's answer together, so location screens and
 * callbacks see the same place. Both satellite tests share pick41. It opens the screen the plugin
 * started, waits until the position is shown, clicks list row 41 and reads back the angles text.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.android.tpush.XGPushBaseReceiver;

import io.aldalio.live.push.sendJSMessage;
import io.aldalio.live.satellite.GPSLocation;
import io.aldalio.live.satellite.MyAddr;
import io.aldalio.live.satellite.SatelliteActivity;
import io.aldalio.live.testing.DeviceGeocoder;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;
import io.aldalio.live.testing.Webview;
import io.xing.CompassActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PluginList's device jobs (satellite, location, storage, status bar, push) as the app creates it. */
@RunWith(RobolectricTestRunner.class)
public class PluginListDeviceTest {
	private MainActivity activity;
	private PluginList plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		plugin = activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginList.class);
	}

	/** The device at 39.9°N 116.4°E (Beijing). */
	private static void locate() {
		// Tests that need a place call this before triggering location work; without it the
		// location manager has no fix.
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		DeviceGeocoder.set("北京市", "北京市", "东城区");
	}

	/** Opens the started satellite screen, waits for the fix and picks 亚太五号 (138°E); answers the angles text. */
	private static String pick41(Activity from, Class<? extends SatelliteActivity> screenClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent, so any extras the plugin passed reach it.
		SatelliteActivity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		TextView position = screen.findViewById(R.id.satellite_position);
		// Waiting for the coordinates, printed to four decimals, keeps the click after the fix has
		// been handled.
		assertTrue(Host.waitFor(() -> position.getText().toString().contains("纬度 : 39.9000°，经度 : 116.4000°"), 2000));
		((ListView) screen.findViewById(R.id.satellite_list)).performItemClick(null, 41, 41);
		// The click on row 41 must set the static nowPosition, which MyAddr reads to pick the
		// satellite.
		assertEquals(41, SatelliteActivity.nowPosition);
		return ((TextView) screen.findViewById(R.id.satellite_angles)).getText().toString();
	}

	@Test
	public void startSatelliteShowsTheChosenSatellitesAngles() {
		locate();
		// startSatellite starts SatelliteActivity itself, which pick41 then checks and opens.
		plugin.startSatellite();
		assertEquals("亚太五号（138.0°E）\n方位角 : 148.3°，仰角 : 38.7°", pick41(activity, SatelliteActivity.class));
	}

	@Test
	public void startxingShowsTheSameScreenWithXingAngles() {
		locate();
		// startxing goes through the InteractPlug feature interface with an empty argument array
		// and opens CompassActivity, a SatelliteActivity subclass.
		new InteractPlug().startxing(new Webview(activity), new JSONArray());
		// io.xing.MyAddr keeps the elevation in whole degrees
		assertEquals("亚太五号（138.0°E）\n方位角 : 148.3°，仰角 : 38.0°", pick41(activity, CompassActivity.class));
	}

	@Test
	public void myAddrAnglesForTheFixedAndListedSatellites() {
		// With a fixed satellite in NOW_NUM, setLongitudeLatitude takes longitude first and
		// recomputes the static Myazimuth and MyElevation right away.
		MyAddr.NOW_NUM = MyAddr.SATELLITE_NUM.ZHONGXIN6;
		MyAddr.setLongitudeLatitude(116.4, 39.9);
		assertEquals(181.40, MyAddr.Myazimuth, 0.01);
		assertEquals(43.82, MyAddr.MyElevation, 0.01);
		// MORESATELLITE makes setNowSatellite pick the satellite from
		// SatelliteActivity.nowPosition, so the position is set before the call.
		MyAddr.NOW_NUM = MyAddr.SATELLITE_NUM.MORESATELLITE;
		SatelliteActivity.nowPosition = 16; // 中星9号, west of the observer
		MyAddr.setNowSatellite();
		assertEquals(215.02, MyAddr.Myazimuth, 0.01);
		assertEquals(37.51, MyAddr.MyElevation, 0.01);
		// io.xing.MyAddr has its own statics, set directly here, and reads
		// CompassActivity.nowPosition instead.
		io.xing.MyAddr.Mylatitude = 39.9;
		io.xing.MyAddr.Mylongitude = 116.4;
		io.xing.MyAddr.NOW_NUM = io.xing.MyAddr.SATELLITE_NUM.MORESATELLITE;
		CompassActivity.nowPosition = 41; // 亚太五号, east
		io.xing.MyAddr.setNowSatellite();
		assertEquals(148.32, io.xing.MyAddr.Myazimuth, 0.01);
		assertEquals(38, io.xing.MyAddr.MyElevation);
	}

	@Test
	public void getLocationAnswersOnceAndStoresEveryFix() {
		locate();
		Recorder once = new Recorder();
		// true selects one-shot mode: one callback with a map of province, city and district.
		plugin.getLocation(true, once);
		List<BDLocation> tries = new ArrayList<>();
		// Registered after the request but before any fix arrives, this listener counts how many
		// location results the client delivers.
		GPSLocation.getInstance().mLocationClient.registerLocationListener(tries::add);
		ReadableMap place = (ReadableMap) once.await(2000)[0];
		assertEquals("北京市/北京市/东城区", place.getString("province") + "/" + place.getString("city") + "/" + place.getString("district"));
		assertEquals(1, tries.size());
		String stored = "{'province':'北京市','city':'北京市','district':'东城区'}";
		// Each fix is also saved as a single-quoted JSON-like string under the key location.
		assertEquals(stored, ToolsStorage.getStorage(activity, "location"));
		// Clearing the key lets the continuous run show that it writes the same string again.
		ToolsStorage.removeStorage(activity, "location");
		Recorder continuous = new Recorder();
		// In continuous mode the place is still stored, but the callback is never called, checked
		// after an extra settle.
		plugin.getLocation(false, continuous);
		assertTrue(Host.waitFor(() -> stored.equals(ToolsStorage.getStorage(activity, "location")), 2000));
		Host.settle(100);
		assertTrue(continuous.calls.isEmpty());
	}

	@Test
	public void gpsLocationTriesThreeTimesWithoutAFix() {
		// No locate() here, so the location manager has no fix to give.
		Recorder callback = new Recorder();
		plugin.getLocation(true, callback);
		List<BDLocation> tries = new ArrayList<>();
		GPSLocation.getInstance().mLocationClient.registerLocationListener(tries::add);
		callback.await(2000);
		Host.settle(100);
		// Without a fix the client tries three times, the last result typed TypeCriteriaException,
		// yet the callback still fires exactly once.
		assertEquals(3, tries.size());
		assertEquals(BDLocation.TypeCriteriaException, tries.get(2).getLocType());
		assertEquals(1, callback.calls.size());
	}

	@Test
	public void localStorageAndStatusBarHeight() {
		// Storage and status bar answers come back synchronously, so the calls are read without
		// waiting.
		plugin.setLocalStorage("k", "v");
		Recorder got = new Recorder(), missing = new Recorder(), height = new Recorder();
		plugin.getLocalStorage("k", got);
		plugin.getLocalStorage("nothing", missing);
		plugin.getStatusBarHeight(height);
		assertEquals("v", got.calls.get(0)[0]);
		// A missing key answers the empty string, not null.
		assertEquals("", missing.calls.get(0)[0]);
		Resources res = activity.getResources();
		// The height is the platform dimen status_bar_height in pixels.
		assertEquals(res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android")), height.calls.get(0)[0]);
	}

	@Test
	public void eachPushClickReachesJsAndGetPushOnce() {
		List<Object[]> events = new ArrayList<>();
		// Captures every call from native into JS; args[0] and args[1] hold the event name and its
		// payload.
		activity.getReactInstanceManager().getCurrentReactContext().setJSCallListener((module, method, args) -> events.add(args));
		// Resets the singleton's hasSent flag so the getPush answers below do not depend on
		// earlier tests.
		sendJSMessage.getInstance().hasSent = false;
		String custom = "{\"page\":\"news\"}";
		// A clicked broadcast with the push receiver's ACTION carries the custom payload.
		Intent click = new Intent(XGPushBaseReceiver.ACTION).putExtra("type", "clicked").putExtra("custom_content", custom);
		activity.sendBroadcast(click);
		assertTrue(Host.waitFor(() -> events.size() == 1, 2000));
		assertEquals("clickPush " + custom, events.get(0)[0] + " " + events.get(0)[1]);
		// A second click with another payload also reaches JS, so clicks are not merged.
		activity.sendBroadcast(click.putExtra("custom_content", "{}"));
		assertTrue(Host.waitFor(() -> events.size() == 2, 2000));
		assertEquals("clickPush {}", events.get(1)[0] + " " + events.get(1)[1]);
		Recorder first = new Recorder(), second = new Recorder(), token = new Recorder(), again = new Recorder();
		// getPush answers the latest payload once and the empty string after that.
		plugin.getPush(first);
		plugin.getPush(second);
		assertEquals("{}", first.calls.get(0)[0]);
		assertEquals("", second.calls.get(0)[0]);
		plugin.getPushToken(token);
		plugin.getPushToken(again);
		// The push token is a 32-character string that stays the same across calls.
		assertEquals(32, ((String) token.calls.get(0)[0]).length());
		assertEquals(token.calls.get(0)[0], again.calls.get(0)[0]);
	}
}
