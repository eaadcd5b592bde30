/*
 * Attaches an AlarmController fragment to the given activity, then drives it with fixed arguments
 * to set, stop and cancel one alarm.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.alarm.AlarmController;

public class AlarmTest {

    private Activity activity;
    private AlarmController alarmController;

    public AlarmTest(Activity activity){
        this.activity = activity;

        alarmController = new AlarmController();
        FragmentManager fm = activity.getFragmentManager();
        // Running the queued add at once attaches the fragment before any alarm method is called
        // on it.
        fm.beginTransaction().add(alarmController, "notificationController").commit();
        fm.executePendingTransactions();

    }

    public void setAlarm(){
        // 120000 ms is 120 s, that is two minutes.
        long TwoMinutes = 120000;
        alarmController.setInExactRepeatingAlarm(117, 3, 15, 0, 1, TwoMinutes, "AUP Alarm Clock", "Wake up",
                "Please work work work", true, false, "alarmid", "alarmchannel");
    }

    public void stopAlarm(){
        alarmController.stopAlarm();
    }

    public void cancelAlarm(){
        // The same 117 that setAlarm passes as its first argument.
        int requestCode = 117;
        alarmController.cancelAlarm(requestCode);
    }
}
