/*
 * One static address list serves every Geocoder instance: set() replaces it, getFromLocation
 * ignores its arguments (maxResults included), and the resetter empties it again.
 */
package io.aldalio.live.testing;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoder for every Geocoder the app creates (Robolectric's own keeps its answer per
 * instance): it answers the address that set() gave, wherever the position is. Registered for all
 * tests in robolectric.properties.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Empty until set() is called, so lookups before that return no address.
	 */
	private static List<Address> addresses = Collections.emptyList();

	public static void set(String province, String city, String district) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		// The three parts are joined with no separator.
		address.setAddressLine(0, province + city + district);
		// A new ArrayList, unlike the singletonList it copies, is a mutable list.
		addresses = new ArrayList<>(Collections.singletonList(address));
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}

	/**
	 * Robolectric runs this between tests, so an address one test sets does not carry into the
	 * next.
	 */
	@Resetter
	public static void reset() {
		addresses = Collections.emptyList();
	}
}
