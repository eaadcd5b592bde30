/*
 * Checks every time getter of TimePlugin against a Calendar read taken just before them. The check
 * runs only on an attempt where all the reads stay within the same wall-clock second. The plugin
 * is constructed after UnityPlayer.currentActivity is set to a Robolectric activity.
 */
package com.lorvimex.androidplugin.time;

import static org.junit.Assert.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {

    // retried until the reads fall within one wall-clock second
    @Test
    public void timeAndItsParts() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new TimePlugin();
        // Gives up after five attempts, each of which crossed a second boundary.
        for (int tries = 0; tries < 5; tries++) {
            Calendar now = Calendar.getInstance();
            String time = TimePlugin.getTime(), hour = TimePlugin.getHour(), minute = TimePlugin.getMinute(),
                    second = TimePlugin.getSecond(), amPm = TimePlugin.getAmOrPm();
            int intHour = TimePlugin.getIntHour(), intMinute = TimePlugin.getIntMinute(),
                    intSecond = TimePlugin.getIntSec(), intAmPm = TimePlugin.getIntAmOrPm();
            // Compares the second of the Calendar snapshot with the clock after the plugin reads;
            // if they differ, the reads may straddle a tick and are retried.
            if (System.currentTimeMillis() / 1000 != now.getTimeInMillis() / 1000) continue;

            int h = now.get(Calendar.HOUR), m = now.get(Calendar.MINUTE), s = now.get(Calendar.SECOND);
            int pm = now.get(Calendar.AM_PM);
            String half = pm == Calendar.AM ? "AM" : "PM";
            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12 and nothing is zero-padded, e.g.
            // 00:05:07 gives "12:5:7 AM".
            assertEquals((h == 0 ? 12 : h) + ":" + m + ":" + s + " " + half, time);
            // The hour string, unlike the full time, keeps the raw 0 to 11 value, so it is "0" at
            // midnight.
            assertEquals(String.valueOf(h), hour);
            assertEquals(String.valueOf(m), minute);
            assertEquals(String.valueOf(s), second);
            assertEquals(half, amPm);
            // Calendar.AM is 0 and Calendar.PM is 1, so getIntAmOrPm returns 1 in the afternoon.
            assertArrayEquals(new int[]{h, m, s, pm}, new int[]{intHour, intMinute, intSecond, intAmPm});
            return;
        }
        fail("clock kept crossing a second");
    }
}
