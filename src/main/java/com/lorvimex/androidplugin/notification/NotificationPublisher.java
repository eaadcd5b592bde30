/*
 * Receives a broadcast that carries a prebuilt Notification and posts it through the system
 * NotificationManager. The intent must hold its extras under the public key strings declared
 * below, or the defaults apply.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver
{
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	public static String IS_DEBUG = "notification-debug";
	public static String NOTIFICATION_REQUEST_CODE = "aup_request_code";
	private final String tag = "NotificationPublisher";
	public final String TAG = "[" + tag + "]";

	@Override
	public void onReceive(Context context, Intent intent)
	{		
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification = intent.getParcelableExtra(NOTIFICATION);
			int isDebug = intent.getIntExtra(IS_DEBUG, 0);
	        // A missing id extra gives 0, and posting again under an id already shown replaces
	        // that notification rather than adding another.
	        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
	        int requestCode = intent.getExtras().getInt(NOTIFICATION_REQUEST_CODE);
	        
	        // If either the manager or the Notification extra is absent, the broadcast is dropped
	        // without any message.
	        if (notificationManager != null && notification != null)
	        {
		    	notificationManager.notify(id, notification);
	        }
	}
}
