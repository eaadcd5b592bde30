package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.lorvimex.androidplugin.test.SQLTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The boot broadcast reaches the manifest's receiver, which starts NotificationService.
    private List<ScheduledAlarm> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // J29
    @Test
    public void bootReArmsStoredAlarmAndFiredItPostsNotification() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SQLTest(activity).SaveSQL();
        AlarmData row = new LocalNotificationDBHelper(activity).getAlarmByRequestCode("100005");

        List<ScheduledAlarm> alarms = boot();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        assertEquals(Long.parseLong(row.getTargetTime()), alarms.get(0).triggerAtTime);

        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100005);
        assertNotNull(posted);
        assertEquals("alarm_5", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    // A one-off row already past is dropped; a repeating row is re-armed with its interval.
    @Test
    public void pastOneOffIsSkippedAndRepeatingRowKeepsItsInterval() {
        long now = System.currentTimeMillis();
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(app);
        db.addAlarm(new AlarmData("gone", "11", "0", "0", String.valueOf(now - 9000), String.valueOf(now - 1000)));
        db.addAlarm(new AlarmData("daily", "12", "1", "60000", String.valueOf(now - 9000), String.valueOf(now - 1000)));

        List<ScheduledAlarm> alarms = boot();
        assertEquals(1, alarms.size());
        assertEquals(60000, alarms.get(0).interval);
        assertEquals(now - 1000, alarms.get(0).triggerAtTime);
    }
}
