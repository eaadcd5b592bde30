/*
 * Robolectric tests of the GPS plug-in. setUp grants coarse and fine location, calls initGPS with
 * 1000 and 5, and installs an IGPS listener that records each callback as a prefixed string in
 * events. The location helper gives every location the same speed, altitude, bearing and accuracy,
 * so the information strings can be matched exactly. Tests seed last-known locations or simulate
 * new ones on the location manager shadow, then drain the main looper so posted updates arrive.
 * They compare the recorded events or the static getters; other tests cover missing permissions,
 * provider switching, NMEA and the settings alert.
 */
package com.lorvimex.androidplugin.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {
	private Activity activity;
	private ShadowLocationManager locationManager;
	/**
	 * Callback strings in arrival order; tests either clear this list or compare it whole.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		UnityPlayer.currentActivity = activity;
		locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		new GPSPlugin();
		GPSPlugin.SetDebug(0);
		GPSPlugin.initGPS(1000, 5);
		GPSPlugin.setLocationChangeListener(new IGPS() {
			public void GetLocationComplete(double latitude, double longitude) { events.add("complete " + latitude + "," + longitude); }
			public void GetLocationCompleteInformation(String information) { events.add("completeInfo " + information); }
			public void GetLocationFail() { events.add("fail"); }
			public void LocationChange(double latitude, double longitude) { events.add("change " + latitude + "," + longitude); }
			public void LocationChangeInformation(String information) { events.add("info " + information); }
			public void EnableGPS(String status) { events.add("enable " + status); }
			public void NmeaReceived(long timestamp, String nmea) { events.add("nmea " + timestamp + " " + nmea); }
		});
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only the provider, latitude and longitude vary between calls; speed 2, altitude 30, bearing
	 * 90 and accuracy 4 are constant.
	 */
	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(2f);
		location.setAltitude(30);
		location.setBearing(90f);
		location.setAccuracy(4f);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void startGPSReportsFixesProviderChangesAndNmea() {
		// All three providers hold the same last-known location, so the first events do not depend
		// on which provider the controller picks.
		for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
			locationManager.setLastKnownLocation(p, fix(p, 51.5, -0.1));
		}
		GPSPlugin.startGPS();
		ShadowLooper.idleMainLooper();
		assertEquals("change 51.5,-0.1", events.get(0));
		// The first six fields follow the helper's values in order: latitude, longitude, speed,
		// altitude, bearing, accuracy.
		assertEquals("info 51.5,-0.1,2.0,30.0,90.0,4.0,0.0", events.get(1));

		events.clear();
		// The plug-in's private static controller is read by reflection to learn its chosen
		// provider and to reach its NMEA hook directly.
		GPSController controller = ReflectionHelpers.getStaticField(GPSPlugin.class, "gpsController");
		String provider = controller.getProvider();
		// The simulated location comes from the provider in use, so its listener receives it;
		// disabling and then enabling must produce the Disable and Enable events in that order.
		locationManager.simulateLocation(fix(provider, 48.8, 2.3));
		locationManager.setProviderEnabled(provider, false);
		locationManager.setProviderEnabled(provider, true);
		ShadowLooper.idleMainLooper();
		// SDK 35's LocationManager no longer feeds a GpsStatus.NmeaListener: play the OS's call.
		controller.onNmeaReceived(1234L, "$GPGGA,1");
		assertEquals("[change 48.8,2.3, info 48.8,2.3,2.0,30.0,90.0,4.0,0.0, enable Disable, enable Enable, nmea 1234 $GPGGA,1]",
				events.toString());

		GPSPlugin.stopGPS();
		ShadowLooper.idleMainLooper();
		// stopGPS must leave no location update listener registered.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startGPSWithoutPermissionRequestsItAndStartsOnceGranted() {
		// Only coarse location is denied; the request must name it first, and no listener is
		// registered until it is granted.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		GPSPlugin.startGPS();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// A second startGPS after the grant registers updates without any permission-result call
		// in between.
		GPSPlugin.startGPS();
		assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void getLocationWithoutPermissionRequestsIt() {
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// An empty string is what getLocation gives while fine location is denied.
		assertEquals("", GPSPlugin.getLocation());
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void checkGPSGetLocationAndGetters() {
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 40.5, -3.5));
		GPSPlugin.startGPS();
		ShadowLooper.idleMainLooper();

		assertTrue(GPSPlugin.checkGPS());
		// getLocation's string has five fields: latitude, longitude, speed, altitude and bearing.
		// Here only the network provider holds a location, so its values come back.
		assertEquals("40.5,-3.5,2.0,30.0,90.0", GPSPlugin.getLocation());
		assertEquals(40.5, GPSPlugin.getLatitude(), 1e-9);
		assertEquals(-3.5, GPSPlugin.getLongitude(), 1e-9);
		assertEquals(2f, GPSPlugin.getSpeed(), 1e-6);
		assertEquals(30, GPSPlugin.getAltitude(), 1e-9);
		assertEquals(90f, GPSPlugin.getBearing(), 1e-6);
	}

	@Test
	public void gettersFollowTheLatestFix() {
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 51.5, -0.1));
		GPSPlugin.startGPS();
		ShadowLooper.idleMainLooper();
		// A simulated update after start replaces the seeded values seen by the getters.
		locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8, 2.3));
		ShadowLooper.idleMainLooper();
		assertEquals(48.8, GPSPlugin.getLatitude(), 1e-9);
		assertEquals(2.3, GPSPlugin.getLongitude(), 1e-9);
	}

	@Test
	public void checkGPSAndGetLocationBeforeStartGPS() {
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// checkGPS works before startGPS and follows the GPS provider's enabled state; the network
		// provider is disabled here.
		assertTrue(GPSPlugin.checkGPS());
		// With no last-known location the result is empty and, going by the events check below, no
		// callback fires.
		assertEquals("", GPSPlugin.getLocation());
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 40.5, -3.5));
		assertEquals("40.5,-3.5,2.0,30.0,90.0", GPSPlugin.getLocation());
		// Only the successful getLocation reports through the callback: complete with the
		// coordinates, then completeInfo with the longer seven-field string.
		assertEquals("[complete 40.5,-3.5, completeInfo 40.5,-3.5,2.0,30.0,90.0,4.0,0.0]", events.toString());
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(GPSPlugin.checkGPS());
	}

	@Test
	public void showGPSAlertFirstButtonOpensLocationSettings() {
		// Arguments are the title, message and two button labels; the message and the positive
		// button are checked below.
		GPSPlugin.showGPSAlert("GPS off", "Turn it on?", "Settings", "Cancel");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Turn it on?", shadowOf(dialog).getMessage().toString());
		// The positive button must start the location source settings screen from the host
		// activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
