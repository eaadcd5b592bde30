package com.lorvimex.androidplugin.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the CPU awake while it works. The starter takes the static lock with
 * acquireStaticLock before starting the service; the lock is released once doWakefulWork returns,
 * also when it throws.
 */
public abstract class NotificationWakefulIntentService extends IntentService
{
    private static final String LOCK_NAME_STATIC = "com.lorvimex.androidplugin.notification.NotificationWakefulIntentService";
    private static PowerManager.WakeLock lockStatic = null;

    abstract protected void doWakefulWork(Intent intent);

    public static void acquireStaticLock(Context context)
    {
        getLock(context).acquire();
    }

    // One partial wake lock for the process, created on first use.
    synchronized private static PowerManager.WakeLock getLock(Context context)
    {
        if (lockStatic == null)
        {
            // The application context lets the lock outlive whichever context first asked for it.
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Reference counted: each acquire needs one release, and the CPU stays awake until
            // every started job has released.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    public NotificationWakefulIntentService(String name)
    {
        super(name);
    }

    @Override
    final protected void onHandleIntent(Intent intent)
    {
        try
        {
            doWakefulWork(intent);
        }
        finally
        {
            // Pays back the count taken by acquireStaticLock, so every start must follow exactly
            // one acquire; a release with no matching acquire throws.
            getLock(this).release();
        }
    }
}
