/*
 * Checks that VibratorPlugin's static calls reach the activity's Vibrator, as recorded by
 * Robolectric's ShadowVibrator. The plugin is built after UnityPlayer.currentActivity is set and
 * then initialised. One test idles the main looper after init and turns debug off; the other calls
 * vibrate at once, so the vibrator must be usable without posted work having run.
 */
package com.lorvimex.androidplugin.vibrator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorPluginTest {

    @Test
    public void vibrateDurationPatternAndStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new VibratorPlugin();
        VibratorPlugin.SetDebug(0);
        VibratorPlugin.init();
        // Runs any work init posted before the vibrator is used.
        ShadowLooper.idleMainLooper();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        VibratorPlugin.vibrate(500L);
        assertTrue(vibrator.isVibrating());
        assertEquals(500L, vibrator.getMilliseconds());

        long[] pattern = {0L, 200L, 100L, 300L};
        VibratorPlugin.vibrate(pattern);
        assertArrayEquals(pattern, vibrator.getPattern());
        // A repeat index of 0 means the pattern loops from its start until it is cancelled. The
        // framework value -1 would mean play it once.
        assertEquals(0, vibrator.getRepeat());

        VibratorPlugin.stopVibrate();
        // stopVibrate cancels the vibrator, and it is no longer vibrating afterwards.
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void vibratesRightAfterInit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new VibratorPlugin();
        VibratorPlugin.init();
        VibratorPlugin.vibrate(500L);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
