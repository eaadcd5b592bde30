/*
 * Checks that BatteryPlugin turns ACTION_BATTERY_CHANGED broadcasts into a fraction of level over
 * scale. It reads the sticky broadcast when constructed and updates the value and its listener on
 * each later broadcast.
 */
package com.lorvimex.androidplugin.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryPluginTest {

	/**
	 * Builds the broadcast with the "level" and "scale" extras the plugin divides.
	 */
	private static Intent battery(int level, int scale) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
	}

	@Test
	public void batteryLifeFromStickyAndLaterBroadcasts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Sent sticky before the plugin exists, so the plugin sees it when it registers.
		activity.sendStickyBroadcast(battery(45, 100));
		new BatteryPlugin();
		shadowOf(Looper.getMainLooper()).idle();
		// 45 / 100 gives 0.45.
		assertEquals(0.45f, BatteryPlugin.getBatteryLife(), 1e-6f);

		List<Float> changes = new ArrayList<>();
		BatteryPlugin.setBatteryLifeChangeListener(changes::add);
		// 60 / 200 gives 0.3, passed once to the listener and returned by getBatteryLife.
		activity.sendBroadcast(battery(60, 200));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0.3f), changes);
		assertEquals(0.3f, BatteryPlugin.getBatteryLife(), 1e-6f);
	}
}
