/*
 * Runs inside a Robolectric test, driving five plugins through their static methods and printing
 * each result to standard output. Each plugin is constructed and has SetDebug(0) called before any
 * of its other methods. Work that lands on the main looper, such as broadcast delivery and posted
 * callbacks, runs only when the test calls ShadowLooper.idleMainLooper. So the looper is idled
 * after init calls and before reading values that depend on that work.
 */
package com.lorvimex.androidplugin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.lorvimex.androidplugin.battery.BatteryPlugin;
import com.lorvimex.androidplugin.battery.IBattery;
import com.lorvimex.androidplugin.notification.INotificationCallback;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.sharedpref.SharedPrefPlugin;
import com.lorvimex.androidplugin.time.TimePlugin;
import com.lorvimex.androidplugin.utils.UtilsPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part, on Robolectric as the Android host: sets the current activity, constructs
 * a few plugins, calls them as a game script would and prints what comes back.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Assigned before any plugin call, so every plugin call below runs with this Robolectric
		// activity already in place.
		UnityPlayer.currentActivity = activity;

		new UtilsPlugin();
		UtilsPlugin.SetDebug(0);
		System.out.println("package id: " + UtilsPlugin.getPackageId());
		System.out.println("android version: " + UtilsPlugin.getAndroidVersion());
		System.out.println("pictures folder: " + UtilsPlugin.createFolder("UnityHostExample", 1));

		new TimePlugin();
		TimePlugin.SetDebug(0);
		System.out.println("time: " + TimePlugin.getTime() + " (" + TimePlugin.getAmOrPm() + ")");

		new SharedPrefPlugin();
		SharedPrefPlugin.SetDebug(0);
		SharedPrefPlugin.init();
		// Runs whatever init left queued on the main looper before the first save.
		ShadowLooper.idleMainLooper();
		SharedPrefPlugin.saveString("example", "player", "Ada");
		SharedPrefPlugin.saveInt("example", "score", 42);
		System.out.println("saved player: " + SharedPrefPlugin.loadString("example", "player")
				+ ", score: " + SharedPrefPlugin.loadInt("example", "score"));

		new BatteryPlugin();
		BatteryPlugin.SetDebug(0);
		// Registered before the broadcast below is sent, so the listener is in place when delivery
		// happens.
		BatteryPlugin.setBatteryLifeChangeListener(new IBattery() {
			@Override
			public void BatteryLifeChange(float batteryLife) {
				System.out.println("battery changed: " + batteryLife);
			}
		});
		// Sent through the same activity with level 75 out of scale 100.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Registered receivers get the broadcast on the main looper, so it is idled before
		// getBatteryLife is read.
		ShadowLooper.idleMainLooper();
		System.out.println("battery life: " + BatteryPlugin.getBatteryLife());

		new NotificationPlugin();
		NotificationPlugin.SetDebug(0);
		NotificationPlugin.init();
		ShadowLooper.idleMainLooper();
		// Set after init and its looper idle, and before loadNotification, so the load's results
		// have a listener to go to.
		NotificationPlugin.setNotificationCallbackListener(new INotificationCallback() {
			@Override
			public void NotificationReady() {
				System.out.println("notifications ready");
			}

			@Override
			public void NotificationLoadFail() {
				System.out.println("no notifications stored");
			}

			@Override
			public void NotificationLoadComplete(String message) {
				System.out.println("stored notifications: " + message);
			}
		});
		NotificationPlugin.scheduleNotification("Come back", "Your game waits", "Come back", 5, false, false, 7,
				"example", "Example");
		NotificationPlugin.loadNotification();
		// Lets work queued by loadNotification run, so listener output can print before the final
		// check.
		ShadowLooper.idleMainLooper();
		System.out.println("opened from a notification: " + NotificationPlugin.isOpenUsingNotification());
	}
}
