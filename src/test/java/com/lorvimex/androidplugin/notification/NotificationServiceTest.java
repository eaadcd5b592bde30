/*
 * Robolectric tests of the reboot path. A boot-completed broadcast is expected to start
 * NotificationService, which reads the rows saved through LocalNotificationDBHelper and arms them
 * again with AlarmManager. boot() sends the broadcast, checks which service was started, runs that
 * service's intent by hand and returns the alarms then held. The first test saves its rows through
 * NotificationPlugin and empties the AlarmManager before booting, so every alarm afterwards comes
 * from the service; the second test writes rows to the database directly.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * The one application context used by the broadcast, the service and the database helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The boot broadcast reaches the manifest's receiver, which starts NotificationService.
    private List<ScheduledAlarm> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the start intent out of the shadow's queue of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // A started service is not run on its own here, so it is built from the captured intent
        // and its handler is run directly.
        Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // What the game scheduled through NotificationPlugin is back after a reboot, at its time;
    // a cancelled or cleared one is not
    @Test
    public void bootReArmsScheduledNotificationsAndFiredOnePosts() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new NotificationPlugin();
        NotificationPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        // Three notifications are scheduled and one is cancelled, which leaves the one-hour
        // one-off (id 5) and the daily one (id 6).
        NotificationPlugin.scheduleNotification("Come back", "m", "k", 60, false, false, 5, "ch", "Local");
        NotificationPlugin.scheduleEveryDay("Daily", 6, 8, 0, 0, 0, "m", "k", false, false, "ch", "Local");
        NotificationPlugin.scheduleNotification("Gone", "m", "k", 30, false, false, 7, "ch", "Local");
        NotificationPlugin.cancelScheduledNotification(7);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<String> scheduled = new ArrayList<String>();
        // Each alarm is recorded as "trigger/interval" and then cancelled. The list is copied
        // first because cancelling inside the loop changes the shadow's list. Afterwards nothing
        // is held, so everything boot() returns was armed again by the service.
        for (ScheduledAlarm alarm : new ArrayList<ScheduledAlarm>(shadowOf(am).getScheduledAlarms())) {
            scheduled.add(alarm.getTriggerAtMs() + "/" + alarm.getIntervalMs());
            am.cancel(alarm.operation);
        }

        List<ScheduledAlarm> alarms = boot();
        List<String> reArmed = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms) reArmed.add(alarm.getTriggerAtMs() + "/" + alarm.getIntervalMs());
        // Both lists are sorted so that the order of re-arming does not have to match the order of
        // scheduling.
        Collections.sort(scheduled);
        Collections.sort(reArmed);
        // Two alarms and not three: the cancelled id 7 is not armed again, and both trigger time
        // and interval match exactly.
        assertEquals(2, reArmed.size());
        assertEquals(scheduled, reArmed);

        // Only the one-off alarm has interval 0; firing it posts under id 5.
        for (ScheduledAlarm alarm : alarms) if (alarm.getIntervalMs() == 0) alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));

        // Clearing also removes the stored rows.
        NotificationPlugin.clearAllScheduledNotification();
        assertEquals(0, new LocalNotificationDBHelper(app).getAlarmsCount());
    }

    // A one-off row already past is dropped; a repeating row is re-armed with its interval.
    @Test
    public void pastOneOffIsSkippedAndRepeatingRowKeepsItsInterval() {
        long now = System.currentTimeMillis();
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(app);
        // Both rows target now - 1000, which is already past. They differ in the third and fourth
        // values, and the second row's 60000 comes back as the alarm interval.
        db.addAlarm(new AlarmData("gone", "11", "0", "0", String.valueOf(now - 9000), String.valueOf(now - 1000)));
        db.addAlarm(new AlarmData("daily", "12", "1", "60000", String.valueOf(now - 9000), String.valueOf(now - 1000)));

        List<ScheduledAlarm> alarms = boot();
        // Only the repeating row is armed.
        assertEquals(1, alarms.size());
        assertEquals(60000, alarms.get(0).interval);
        // It is armed at its stored target time, although that time is past; the time is not moved
        // forward.
        assertEquals(now - 1000, alarms.get(0).triggerAtTime);
    }
}
