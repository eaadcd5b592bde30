/*
 * Re-arms notification alarms from stored rows when the service runs. doWakefulWork reads every
 * row through the database helper and skips one-shot rows whose time has passed. For each
 * remaining row it schedules a broadcast to NotificationPublisher, carrying a Notification built
 * by createNotification. The row's request code is both the PendingIntent request code and the
 * notification id, so re-arming the same row updates its pending broadcast instead of adding a
 * second one. The base class holds the wake lock for the whole loop.
 */
package com.lorvimex.androidplugin.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;

import java.util.List;

/**
 * Started by NotificationOnBootReceiver. A reboot clears AlarmManager, so this re-arms the alarms
 * stored in LocalNotificationDBHelper: every row whose target time is still ahead, and every row
 * that repeats with an interval. Each alarm sends NotificationPublisher a notification titled with
 * the row's name, under the row's request code.
 */
@SuppressLint("NewApi")
public class NotificationService extends NotificationWakefulIntentService
{
    private static final String TAG = "NotificationService";
    // Stored rows keep no channel, so re-armed notifications share this one.
    private static final String CHANNEL_ID = "AUP_LocalNotification";
    /**
     * The user-visible name shown for the channel in system settings.
     */
    private static final String CHANNEL_NAME = "Local notifications";

    /**
     * The system instantiates services through a public no-argument constructor, and TAG names the
     * IntentService worker thread.
     */
    public NotificationService()
    {
        super(TAG);
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(this);
        List<AlarmData> alarmDataCollection = db.getAllAlarms();
        // Read once, so every row is compared against the same instant.
        long now = System.currentTimeMillis();

        for (AlarmData alarmData : alarmDataCollection)
        {
            // Rows keep numbers as strings. A value that is not a number throws
            // NumberFormatException out of doWakefulWork, and the base class still releases the
            // wake lock.
            int requestCode = Integer.parseInt(alarmData.getRequestCode());
            long targetTime = Long.parseLong(alarmData.getTargetTime());
            long interval = Long.parseLong(alarmData.getInterval());
            // A row with isRepeating "1" but interval 0 counts as one-shot.
            boolean isRepeating = "1".equals(alarmData.getIsRepeating()) && interval > 0;
            // Example: with now = 5000, a one-shot row at 4000 is skipped. A repeating row at 4000
            // is still armed, and a trigger time in the past fires promptly.
            if (!isRepeating && targetTime <= now)
            {
                continue;
            }

            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, createNotification(alarmData.getAlarmName()));
            notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, 0);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
            // Same request code and same target class give the same PendingIntent, so
            // FLAG_UPDATE_CURRENT swaps in these extras and the new alarm replaces any alarm
            // already set with it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (isRepeating)
            {
                // Inexact: the system may shift deliveries to batch them. The first delivery is
                // near targetTime, then one about every interval milliseconds.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, targetTime, interval, pendingIntent);
            }
            else
            {
                // RTC_WAKEUP reads targetTime as wall-clock milliseconds and wakes the device.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
            }
        }
        db.close();
    }

    private Notification createNotification(String title)
    {
        // Looked up by name in the app's package; the result is 0 if there is no such drawable.
        int icon = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
        // Tapping opens the app with the extra that NotificationController.GetExtra looks for.
        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Stays null when the package has no launch intent, and then tapping the notification
        // opens nothing.
        PendingIntent contentIntent = null;
        if (openIntent != null)
        {
            openIntent.putExtra(Constants.ACTION.IS_OPEN_BY_NOTIFICATION, 1);
            // All notifications use request code 0, so they share one PendingIntent whose extras
            // are refreshed here.
            contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not make a second one, so this can
            // run for every row.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
            builder.setContentTitle(title);
            builder.setSmallIcon(icon);
            // Removed from the shade once tapped.
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            return builder.build();
        }
        // Below O there are no channels, so the support builder takes none.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setSmallIcon(icon);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        return builder.build();
    }
}
