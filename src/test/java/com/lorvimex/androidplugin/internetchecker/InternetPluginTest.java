/*
 * Robolectric tests for InternetPlugin's static API. Each test builds an Activity, makes it
 * UnityPlayer's current activity, runs init and idles the main looper, then installs a callback
 * that records connect, disconnect and "strength/percentage" events as strings in one list. Before
 * each check or broadcast, the test sets the shadow ConnectivityManager and WifiManager states, so
 * the plugin's answers and the recorded events can be compared with exact expected values. The
 * order in setUp matters: first the activity, then init, then idling, then the listener, then the
 * shadow connection info that later edits go through.
 */
package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternetPluginTest {
	/**
	 * The same BSSID goes into the connection info and into the "home" scan result; the other scan
	 * result uses a different one.
	 */
	private static final String BSSID = "aa:bb:cc:dd:ee:ff";
	/**
	 * Callback events in arrival order; assertions compare the whole list, so any extra, missing
	 * or reordered event fails a test.
	 */
	private final List<String> events = new ArrayList<>();
	private ActivityController<Activity> controller;
	private ConnectivityManager cm;
	private WifiManager wm;
	private WifiInfo wifiInfo;

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume so that init has a live
		// host; mobileRules later finds the "internetChecker" fragment in its fragment manager.
		controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		UnityPlayer.currentActivity = activity;
		new InternetPlugin();
		InternetPlugin.init();
		// Runs whatever init queued on the main looper before the listener is set and any state is
		// read.
		idle();
		InternetPlugin.setInternetCallbackListener(new IInternetCallback() {
			public void onWifiConnect() { events.add("connect"); }
			public void onWifiDisconnect() { events.add("disconnect"); }
			public void onWifiSignalStrengthChange(int strength, int percentage) { events.add(strength + "/" + percentage); }
		});
		cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// A fresh WifiInfo is installed as the connection info, so the shadowOf(wifiInfo) edits in
		// the tests are what the getWifi calls and the signal handling read.
		wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wm).setConnectionInfo(wifiInfo);
		ShadowWifiManager.setSignalLevelInPercent(1f); // static in the shadow, not reset between tests
	}

	/**
	 * Runs the queued main-looper tasks; sent broadcasts are delivered to registered receivers
	 * here, so each broadcast in a test is followed by this call.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Replaces the shadow NetworkInfo for one network type. The connected flag sets the detailed
	 * state and the coarse state together, and availability is always true. Example:
	 * network(TYPE_MOBILE, NETWORK_TYPE_LTE, false) gives a disconnected LTE entry.
	 */
	private void network(int type, int subtype, boolean connected) {
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void connectionChecks() {
		// Wi-Fi is up and LTE is down, yet the test expects isMobileConnectionFast to answer true,
		// so that check goes by the subtype and not by the connected state. Exactly one "connect"
		// event is expected by the end.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
		assertTrue(InternetPlugin.checkInternet());
		assertTrue(InternetPlugin.isWifiConnected());
		assertFalse(InternetPlugin.isMobileConnected());
		assertTrue(InternetPlugin.isMobileConnectionFast());
		assertEquals(Arrays.asList("connect"), events);
	}

	@Test
	public void checksRightAfterInit() {
		// init is called again without idling the looper; checkInternet must still answer from the
		// current network state.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		InternetPlugin.init();
		assertTrue(InternetPlugin.checkInternet());
	}

	@Test
	public void wifiDetails() throws Exception {
		// The address goes in as an InetAddress and is expected back as the dotted string.
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.0.0.200"));
		shadowOf(wifiInfo).setSSID("home");
		shadowOf(wifiInfo).setBSSID(BSSID);
		shadowOf(wifiInfo).setLinkSpeed(54);
		shadowOf(wifiInfo).setRssi(-60);
		assertEquals("10.0.0.200", InternetPlugin.getWifiIP());
		// The SSID is expected back with double quotes around it.
		assertEquals("\"home\"", InternetPlugin.getWifiSSID());
		assertEquals(BSSID, InternetPlugin.getWifiBSSID());
		// A link speed of 54 comes back as "54 Mbps"; an RSSI of -60 comes back as the bare number
		// string.
		assertEquals("54 Mbps", InternetPlugin.getWifiSpeed());
		assertEquals("-60", InternetPlugin.getWifiRssi());
	}

	@Test
	public void broadcastsReportWifiStateAndSignal() {
		// Wi-Fi is connected and the current BSSID is in the scan list, so the scan broadcast
		// yields "connect" and then level 4 at 100 percent, because setUp left the level share at
		// 1.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		shadowOf(wifiInfo).setBSSID(BSSID);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", BSSID, "", -50, 2412),
				ShadowScanResult.newInstance("other", "11:22:33:44:55:66", "", -70, 2412)));
		InternetPlugin.registerEvent(); // already registered by init: each broadcast still arrives once
		InternetPlugin.scanWifi(); // the scan results arrive as a broadcast
		idle();
		assertEquals(Arrays.asList("connect", "4/100"), events);

		// After unregistering, an RSSI broadcast reaches no receiver and the list stays empty.
		InternetPlugin.unRegisterEvent();
		events.clear();
		controller.get().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
		assertEquals(new ArrayList<String>(), events);

		// Registered again, a connectivity broadcast with Wi-Fi now down yields only "disconnect",
		// with no strength pair after it.
		InternetPlugin.registerEvent();
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(Arrays.asList("disconnect"), events);

		InternetPlugin.unRegisterEvent();
		controller.destroy(); // InternetChecker.onDestroy unregisters nothing more
	}

	@Test
	public void mobileRules() {
		// Every subtype here must read as fast.
		int[] fast = {TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
				TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
				TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS,
				TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_B,
				TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_LTE};
		// Every subtype here must read as slow, NETWORK_TYPE_UNKNOWN included.
		int[] slow = {TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA,
				TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS,
				TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_UNKNOWN};
		for (int subtype : fast) {
			network(ConnectivityManager.TYPE_MOBILE, subtype, true);
			assertTrue("subtype " + subtype, InternetPlugin.isMobileConnectionFast());
		}
		for (int subtype : slow) {
			network(ConnectivityManager.TYPE_MOBILE, subtype, true);
			assertFalse("subtype " + subtype, InternetPlugin.isMobileConnectionFast());
		}
		// Only the last subtype set, UNKNOWN, is current here, and it is connected, so a slow
		// mobile link still counts.
		assertTrue(InternetPlugin.checkInternet()); // mobile alone is enough

		// a device without a mobile radio has no mobile network info
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The checker instance is fetched by its fragment tag to call its own checks; with no
		// mobile info, both answer false and do not throw.
		InternetChecker checker = (InternetChecker) controller.get().getFragmentManager().findFragmentByTag("internetChecker");
		assertFalse(checker.isMobileConnected());
		assertFalse(checker.isMobileConnectionFast());
		// With the mobile entry gone, checkInternet follows the Wi-Fi state alone: false when it
		// is down, true when it is up.
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		assertFalse(InternetPlugin.checkInternet());
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		assertTrue(InternetPlugin.checkInternet());
	}

	@Test
	public void signalStrengthBuckets() {
		// The scan RSSI stays fixed at -100 while only the shadow's level share changes, so the
		// reported strength and percentage follow the manager's level and not the scan value.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		shadowOf(wifiInfo).setBSSID(BSSID);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", BSSID, "", -100, 2412)));
		// the shadow's level is this share of (levels - 1), the top level; the percentage follows it
		for (float share : new float[] {1f, 0.99f, 0.75f, 0.5f, 0.25f, 0.2f}) {
			// The expected levels match the share times 4 rounded down: 1 gives 4, 0.99 gives 3.96
			// and so 3, 0.75 gives 3, 0.5 gives 2, 0.25 gives 1, 0.2 gives 0.8 and so 0. The
			// percentage is the share times 100.
			ShadowWifiManager.setSignalLevelInPercent(share);
			controller.get().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
			idle();
		}
		// Wi-Fi stays connected, so each broadcast yields "connect" before its strength pair,
		// which makes six pairs in all.
		assertEquals(Arrays.asList("connect", "4/100", "connect", "3/99", "connect", "3/75", "connect", "2/50",
				"connect", "1/25", "connect", "0/20"), events);
	}
}
