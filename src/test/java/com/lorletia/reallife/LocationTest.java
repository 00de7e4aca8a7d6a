/*
 * Runs LocationService under Robolectric with the network and GPS providers enabled, and checks
 * which fix it keeps as latitude and longitude in the UserInfo preferences. In the first test a
 * GPS fix arrives first and is kept, the network listener is removed, and a later network fix does
 * not replace it; destroying the service then removes every listener. In the second test a last
 * known network location set before the start is kept without any simulated fix, and no platform
 * listener remains. phone() enables both providers, and fix() builds a timestamped Location.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.lorletia.reallife.module.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/** J16: LocationService asks Android's network and GPS providers and Baidu; the first answer is kept. */
public class LocationTest extends AppHost {

	@Test
	public void firstFixIsKeptAndStopsTheOthers() {
		ShadowLocationManager phone = phone();
		// create and then startCommand run onCreate followed by onStartCommand, the order a
		// started service goes through.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		assertEquals(1, phone.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(1, phone.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		ShadowLooper.idleMainLooper(); // Baidu finds no network location yet
		assertEquals("null,null", kept());

		phone.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.23, 121.47));
		ShadowLooper.idleMainLooper();
		assertEquals("31.23,121.47", kept());
		assertTrue(phone.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// A later fix from the other provider must not overwrite the one already kept.
		phone.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
		ShadowLooper.idleMainLooper();
		assertEquals("31.23,121.47", kept());

		service.destroy();
		// Called with no provider, getLocationUpdateListeners covers all providers, so none may
		// remain after destroy.
		assertTrue(phone.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void baiduAnswerFirstStopsAndroid() {
		ShadowLocationManager phone = phone();
		phone.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("39.9,116.4", kept());
		assertTrue(phone.getLocationUpdateListeners().isEmpty());
	}

	private ShadowLocationManager phone() {
		ShadowLocationManager phone = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		phone.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		phone.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return phone;
	}

	/** the kept latitude and longitude */
	private String kept() {
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Unset keys read as null, so with no fix yet the result is the text "null,null".
		return user.getString("latitude", null) + "," + user.getString("longitude", null);
	}

	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The time is set to now, as a real fix would carry it.
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
