/*
 * Handles a fired alarm broadcast by posting the notification carried in the intent's extras. It
 * then starts AlarmService with the same extras, so the service can ring and vibrate.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    public AlarmReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Notification notification = intent.getParcelableExtra("alarmNotification");

        int id = intent.getIntExtra("alarmNotificationId", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting is skipped when the notification extra is missing or the id is 0, which is also
        // the default when that extra is absent. AlarmService is started either way.
        if (notificationManager != null && notification != null && id != 0) {
            notificationManager.notify(id, notification);
        }

        // The alarm's extras go on to AlarmService: notification, id, sound and vibrate.
        Intent startIntent = new Intent(context, AlarmService.class);
        startIntent.putExtras(intent);
        context.startService(startIntent);
    }
}
