/*
 * Handles the alarm broadcasts scheduled by AlarmController. It holds a partial wake lock while it
 * reads the notification, id and 0/1 sound and vibrate extras, and posts the notification itself
 * only below Android O. It then hands the same data to AlarmService, and finally brings the app to
 * the front, or opens its store listing when no launch intent exists.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock keeps the CPU awake only until the release at the end of onReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wl.acquire();
        
        Bundle extras = intent.getExtras();
        
        boolean isOneTime = extras != null && extras.getBoolean("onetime", Boolean.FALSE);
        
        if (isOneTime)
        {
           
        }
        
        Notification notification = intent.getParcelableExtra("alarmNotification");
        int id = intent.getIntExtra("alarmNotificationId",0);
        int hasSound = intent.getIntExtra("alarmHasSound",0);
        int hasVibrate = intent.getIntExtra("alarmHasVibrate",0);
       
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
        {
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // An id of 0 is also the default for a missing extra, so alarms scheduled with request
	        // code 0 are not posted here.
	        if (null != notificationManager && null != notification && 0 != id)
	        {
	        	notificationManager.notify(id, notification);
	        }
        }
        
        Intent startIntent = new Intent(context, AlarmService.class);
        startIntent.putExtra("alarmNotification", notification);
        startIntent.putExtra("alarmNotificationId", id);
        startIntent.putExtra("alarmHasSound", hasSound);
        startIntent.putExtra("alarmHasVibrate", hasVibrate);
        if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.O)
        {
        	// From Android O on, the service is started as a foreground service, and it must then
        	// call startForeground within a short time limit.
        	context.startForegroundService(startIntent);
        }
        else 
        {
        	context.startService(startIntent);
        }
        
        // open the app, or its store page when no launch intent exists
        String packageName  = context.getApplicationContext().getPackageName();
        Intent openAppIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);    
        if (openAppIntent == null)
        {
        	openAppIntent = new Intent(Intent.ACTION_VIEW);
        	openAppIntent.setData(Uri.parse("market://details?id="+packageName));
     	}
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openAppIntent);
      
        wl.release();
    }
}
