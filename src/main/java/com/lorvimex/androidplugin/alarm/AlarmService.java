package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

/**
 * Plays vibration and or sound for an alarm, and on API 26+ goes foreground when a notification is
 * supplied.
 */
public class AlarmService extends Service {
    private static final String TAG = "AUP_AlarmService";
    private Vibrator vibrator;
    private int hasSound;
    private int hasVibrate;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is read without a null check, so a restart with a null intent would throw
        // here.
        Notification notification = intent.getParcelableExtra("alarmNotification");

        int id = intent.getIntExtra("alarmNotificationId", 0);
        hasSound = intent.getIntExtra("alarmHasSound", 0);
        hasVibrate = intent.getIntExtra("alarmHasVibrate", 0);
        Log.i(TAG, "notification" + notification);
        Log.i(TAG, "id" + id);
        Log.i(TAG, "hasSound" + hasSound);
        Log.i(TAG, "hasVibrate" + hasVibrate);
        //play
        if (hasVibrate == 1) {
            if (vibrator == null) {
                vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            }

            // Pairs of off and on times in milliseconds. Repeat index 0 loops the pattern until
            // cancel is called in onDestroy.
            long[] pattern = {0, 500, 500, 600, 400, 200, 400, 200};
            vibrator.vibrate(pattern, 0);
        }

        if (hasSound == 1) {
            AlarmRingManager.getInstance().play(this);
        }
        // On API 26+, startForeground is only called when a notification arrives in the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification != null) {
                Log.i(TAG, "notification is not null");
                // The id is used as it arrives and is not checked here.
                startForeground(id, notification);
            } else {
                Log.i(TAG, "notification is null");
            }
        }
        // Not restarted if killed, so a killed service stays stopped.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flags come from the latest start command only, so an earlier start's vibration or
        // ring is ended too: vibrator is non-null once some start had vibrate set to 1, and the
        // ring manager's stop does nothing when nothing was played.
        if (vibrator != null) {
            vibrator.cancel();
        }
        AlarmRingManager.getInstance().stop();

    }
}
