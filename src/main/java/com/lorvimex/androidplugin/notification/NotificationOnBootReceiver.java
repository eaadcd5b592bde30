/*
 * On any broadcast it receives, without checking the intent's action, it first takes a static lock
 * through NotificationWakefulIntentService and then starts NotificationService with the received
 * context.
 */
package com.lorvimex.androidplugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationOnBootReceiver extends BroadcastReceiver
{
    private final String TAG ="NotifyBootReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //acquire 1st wakelock
        NotificationWakefulIntentService.acquireStaticLock(context);
        //start the service
        context.startService(new Intent(context, NotificationService.class));
    }
}
