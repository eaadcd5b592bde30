/*
 * Exercises LocalNotificationDBHelper with AlarmData rows. One method inserts a row due 30 seconds
 * ahead. The others read all rows, look one up, delete matches or rename one by request code,
 * logging each row's times through TimeController. Times are stored as decimal millisecond strings
 * and parsed back with Long.parseLong before formatting. Every method opens the helper lazily on
 * first use, so any of them can be called first.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.util.Log;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.Calendar;
import java.util.List;

public class SQLTest {
    private static final String TAG = "MainActivity";

    /**
     * Created by whichever method runs first and kept for every later call.
     */
    private LocalNotificationDBHelper db;
    private Activity activity;
    private TimeController timeController;
    public SQLTest(Activity activity){
        this.activity = activity;
        timeController = new TimeController(this.activity);

    }

    public void SaveSQL() {
        if (db == null) {
            db = new LocalNotificationDBHelper(activity);
        }
        // All six AlarmData values are Strings, numeric ones included.
        String alarmName = "alarm_5";
        // Calling SaveSQL again stores another row with this same request code "100005".
        String requestCode = "100005";
        String isRepeating = "0";
        String interval = "0";
        String startTime = String.valueOf(System.currentTimeMillis());
        // startTime and sTime come from two separate clock reads, so they can differ slightly.
        long sTime = System.currentTimeMillis();


        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The target is 30 s after now: a clock of 1,000,000 ms gives a target of 1,030,000 ms.
        calendar.add(Calendar.SECOND, 30);

        // Stored as the decimal digits of the millisecond count, which CheckSQL and the lookups
        // parse back with Long.parseLong.
        String targetTime = String.valueOf(calendar.getTimeInMillis());
        long tTime = calendar.getTimeInMillis();

        long timeRemaining = tTime - sTime;

        String startDate = timeController.getFormattedDateFromTimestamp(sTime);
        String targetDate = timeController.getFormattedDateFromTimestamp(tTime);

        // Inserting alarm/Rows
        db.addAlarm(new AlarmData(alarmName, requestCode, isRepeating, interval, startTime, targetTime));
    }

    /**
     * Logs a summary line for every stored alarm. Long.parseLong throws if a stored time is not
     * numeric.
     */
    public void CheckSQL() {
        if (db == null) {
            db = new LocalNotificationDBHelper(activity);
        }
        // Reading all alarms
        List<AlarmData> alarmDataCollection = db.getAllAlarms();

        // On an empty table the loop does nothing and nothing is logged.
        for (AlarmData alarmData : alarmDataCollection) {
            // Positive while the target is ahead. For a row saved by SaveSQL it starts near 30000
            // and turns negative after 30 s.
            long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));

            String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
            String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));

            String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName() + " ,RequestCode: " + alarmData.getRequestCode() + " ,IsRepeating: " +
                    alarmData.getIsRepeating() + " ,Interval: " + alarmData.getInterval() + " ,StartTime: " + alarmData.getStartTime() +
                    " ,TargetTime: " + alarmData.getTargetTime() + " ,RemainingTime: " + timeRemaining + " ,TargetDate: " + targetDate + " ,StartDate: " + startDate;
            Log.d(TAG, log);
        }
    }

    /**
     * Does nothing when no row's request code equals the argument. With n matching rows, the
     * delete by that code is called n times.
     */
    public void DeleteSQLByRequestCode(String requestCode) {//test
        if (db == null) {
            db = new LocalNotificationDBHelper(activity);
        }
        List<AlarmData> alarmDataCollection = db.getAllAlarms();

        for (AlarmData alarmData : alarmDataCollection) {
            // String equals compares exactly, so "100005" does not match " 100005" or "0100005".
            if (alarmData.getRequestCode().equals(requestCode)) {
                db.deleteAlarmByRequestCode(requestCode);
            }
        }
    }

    public void GetSQLByRequestCode(String requestCode) {// test
        if (db == null) {
            db = new LocalNotificationDBHelper(activity);
        }
        // An empty table skips the lookup entirely.
        if (db.getAlarmsCount() > 0) {
            AlarmData alarmData = db.getAlarmByRequestCode(requestCode);

            // When no row has this request code, nothing is logged.
            if (alarmData != null) {
                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));

                String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
                String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));
                String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName() + " ,RequestCode: " + alarmData.getRequestCode() + " ,IsRepeating: " +
                        alarmData.getIsRepeating() + " ,Interval: " + alarmData.getInterval() + " ,StartTime: " + alarmData.getStartTime() +
                        " ,TargetTime: " + alarmData.getTargetTime() + " ,RemainingTime: " + timeRemaining + " ,TargetDate: " + targetDate + " ,StartDate: " + startDate;
                Log.d(TAG, log);
            }
        }
    }

    public void GetUpdateSQLByRequestCode(String requestCode) {// test
        if (db == null) {
            db = new LocalNotificationDBHelper(activity);
        }
        if (db.getAlarmsCount() > 0) {
            AlarmData alarmData = db.getAlarmByRequestCode(requestCode);

            if (alarmData != null) {
                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarmData.getTargetTime()));

                String startDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getStartTime()));
                String targetDate = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarmData.getTargetTime()));

                String log = "Id: " + alarmData.getId() + " ,Name: " + alarmData.getAlarmName() + " ,RequestCode: " + alarmData.getRequestCode() + " ,IsRepeating: " +
                        alarmData.getIsRepeating() + " ,Interval: " + alarmData.getInterval() + " ,StartTime: " + alarmData.getStartTime() +
                        " ,TargetTime: " + alarmData.getTargetTime() + " ,RemainingTime: " + timeRemaining + " ,TargetDate: " + targetDate + " ,StartDate: " + startDate;
                // The log shows the row as read, before the rename below.
                Log.d(TAG, log);

                // Only the name is changed; the other fields of alarmData are written back as they
                // were read.
                alarmData.setAlarmName("JustUpdated");
                db.updateAlarm(alarmData);
            }
        }
    }

}
