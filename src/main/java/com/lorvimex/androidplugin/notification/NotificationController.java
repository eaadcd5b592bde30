/*
 * Schedules local notifications from a headless Fragment: each one is built, wrapped in a
 * broadcast PendingIntent to NotificationPublisher keyed by its request code, and handed to
 * AlarmManager. Every scheduled request code is also kept in an in-memory string list, saved
 * through SaveController, and written as a row to LocalNotificationDBHelper. Cancel methods undo
 * all three records. init, run from onActivityCreated, creates the SaveController that the save,
 * remove and load paths use, so those calls need the fragment attached and initialised first.
 * setNotificationCallback must be called before init for NotificationReady to be delivered.
 */
package com.lorvimex.androidplugin.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * API-level lint warnings are silenced for the whole class; the Android O channel and builder
 * calls are guarded at runtime by SDK_INT checks.
 */
@SuppressLint("NewApi")
public class NotificationController extends Fragment
{
    private final String TAG = "NotificationController";
    /**
     * File name and key under which requestCodeCollection is saved and loaded; the save calls and
     * loadAlarms must use the same pair.
     */
    private static final String notificationSharedPref = "notificationSharedPref";
    private static final String notificationRequestCode = "notificationRequestCode";
    /**
     * Fetched lazily; each scheduling and cancel method fetches it again if null, so those methods
     * do not depend on init having run first.
     */
    private AlarmManager alarmManager;

    /**
     * Incremented for every notification built and passed to setNumber, so the count grows for the
     * life of this fragment instance and is never reset.
     */
    private int numMessages = 0;
    /**
     * Request codes stored as decimal strings such as "7". SearchAndSaveRequestCode keeps them
     * unique, and the list is saved after each change. loadAlarms replaces the whole list.
     */
    private ArrayList<String> requestCodeCollection = new ArrayList<String>();
    private INotificationCallback notificationCallback;
    /**
     * Null until init runs.
     */
    private SaveController saveController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * init needs getActivity(), which returns the host activity once it is attached, so it runs
     * from here rather than from onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Can be called again. It keeps an existing AlarmManager but always creates a new
     * SaveController, and it fires NotificationReady only if a callback is already set.
     */
    public void init()
    {
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        saveController = new SaveController(getActivity());
        if (notificationCallback != null)
        {
            notificationCallback.NotificationReady();
        }
    }

    public void setNotificationCallback(INotificationCallback callback)
    {
        notificationCallback = callback;
    }

    // delay in minutes
    public void scheduleNotification(String notificationName, int requestCode, String message, String tickerMessage, boolean enableVibrate, boolean enableSound, int delay, int isDebug, String channelID,
            String ChannelName)
    {

        // On Android O and later this also creates or updates the notification channel named by
        // channelID.
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        // The same requestCode is sent both as the notification id and as the request code extra.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        // The request code makes this PendingIntent distinct per notification. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same code, and AlarmManager replaces any
        // alarm already set for an equal PendingIntent, so rescheduling a code overwrites it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: delay 90 at 10:00 gives 11:30. A zero or negative delay gives a time that is
        // now or already past, which AlarmManager delivers right away.
        calendar.add(Calendar.MINUTE, delay);
        long targetTime = calendar.getTimeInMillis();

        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        // Stored as non-repeating ("0") with an interval of 0.
        storeNotification(notificationName, requestCode, "0", 0, targetTime);
    }

    public void scheduleNotification(String notificationName, int requestCode, int hour, int minute, int sec, int amOrPm, String message, String tickerMessage, boolean enableVibrate,
            boolean enableSound, int isDebug, String channelID, String ChannelName)
    {
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);
        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The target time comes entirely from CalendarUtil.getCalendarAlarm; no adjustment is made
        // here.
        Calendar calendar = CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm);
        long targetTime = calendar.getTimeInMillis();
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        storeNotification(notificationName, requestCode, "0", 0, targetTime);
    }

    /**
     * Same pipeline as the one-shot overloads, except that the alarm repeats daily and is stored
     * as repeating.
     */
    public void scheduleNotificationEveryDay(String notificationName, int requestCode, int hour, int minute, int sec, int amOrPm, String message, String tickerMessage, boolean enableVibrate,
            boolean enableSound, int isDebug, String channelID, String ChannelName)
    {
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long targetTime = CalendarUtil.getMilliSeconds(hour, minute, sec, amOrPm);
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        // Inexact repeating lets the system shift delivery to batch alarms, so each firing may not
        // land exactly at targetTime.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, targetTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        // Stored with isRepeating "1" and the interval in milliseconds, 86,400,000 for one day.
        storeNotification(notificationName, requestCode, "1", AlarmManager.INTERVAL_DAY, targetTime);
    }

    public void scheduleNotificationAfterDay(String notificationName, int requestCode, int day, int hour, int minute, int sec, int amOrPm, String message, String tickerMessage, boolean enableVibrate,
            boolean enableSound, int isDebug, String channelID, String ChannelName)
    {
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first firing is computed by CalendarUtil.getMilliSecondsAfterDay, and the alarm is
        // one-shot.
        long targetTime = CalendarUtil.getMilliSecondsAfterDay(day, hour, minute, sec, amOrPm);
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        storeNotification(notificationName, requestCode, "0", 0, targetTime);
    }

    public void scheduleNotificationShortTime(String notificationName, int requestCode, int day, int hour, int minute, int sec, String message, String tickerMessage, boolean enableVibrate,
            boolean enableSound, int isDebug, String channelID, String ChannelName)
    {
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the hour-based overloads, no amOrPm is passed here.
        long targetTime = CalendarUtil.getMilliSecondsShortTime(day, hour, minute, sec);
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        storeNotification(notificationName, requestCode, "0", 0, targetTime);
    }

    public void scheduleNotificationLongTime(String notificationName, int requestCode, int year, int month, int week, int day, int hour, int minute, int sec, String message, String tickerMessage,
            boolean enableVibrate, boolean enableSound, int isDebug, String channelID, String ChannelName)
    {
        Notification notification = createSimpleNotification(requestCode, notificationName, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);

        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, isDebug);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The target is computed from the year, month, week and day offsets by CalendarUtil; the
        // alarm is one-shot.
        long targetTime = CalendarUtil.getMilliSecondsLongTime(year, month, week, day, hour, minute, sec);
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
        SearchAndSaveRequestCode(requestCode);
        storeNotification(notificationName, requestCode, "0", 0, targetTime);
    }

    /**
     * The rebuilt intent has no extras. PendingIntent matching ignores extras and compares the
     * component and the request code, so it matches the one scheduled for this code. If none
     * exists, FLAG_UPDATE_CURRENT creates one, which is then cancelled.
     */
    public void cancelScheduledNotification(int requestCode, int isDebug)
    {
        Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        // Removes the pending alarm. The following cancel() also invalidates the PendingIntent
        // itself so it cannot be sent later.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any shown notification whose id equals requestCode, the value sent as
        // NOTIFICATION_ID when scheduling.
        notificationManager.cancel(requestCode);

        // Removes the code from the list, which saves the list, and deletes the matching database
        // row.
        searchAndRemoveRequestCode(requestCode);
        new LocalNotificationDBHelper(getActivity()).deleteAlarmByRequestCode(String.valueOf(requestCode));
    }

    /**
     * Returns 1 when the activity was launched from a notification's content intent, which carries
     * IS_OPEN_BY_NOTIFICATION = 1. Returns 0 when there are no extras or the key is absent, since
     * Bundle.getInt defaults to 0.
     */
    public int GetExtra()
    {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null)
        {
            return extras.getInt(Constants.ACTION.IS_OPEN_BY_NOTIFICATION);
        }
        return 0;
    }

    /**
     * Adds and saves only when the code is not already present, so scheduling the same code twice
     * keeps one entry and does one save.
     */
    private void SearchAndSaveRequestCode(int requestCode)
    {
        if (requestCodeCollection != null)
        {
            if (!searchRequestCode(requestCode))
            {
                requestCodeCollection.add(String.valueOf(requestCode));
                saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
            }
        }
    }

    /**
     * Stores the notification in LocalNotificationDBHelper, so that NotificationService re-arms it
     * after a reboot; a row with the same request code is replaced.
     */
    private void storeNotification(String notificationName, int requestCode, String isRepeating, long interval, long targetTime)
    {
        // addAlarm closes the database itself.
        new LocalNotificationDBHelper(getActivity()).addAlarm(new AlarmData(notificationName, String.valueOf(requestCode), isRepeating, String.valueOf(interval), String.valueOf(System.currentTimeMillis()), String.valueOf(targetTime)));
    }

    /**
     * Cancels only the codes in the in-memory list, which means those scheduled through this
     * instance or restored by loadAlarms. Each code's alarm, shown notification and database row
     * are removed, and then the emptied list is saved.
     */
    public void removeAllSaveAlarm()
    {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (requestCodeCollection != null)
        {
            LocalNotificationDBHelper db = new LocalNotificationDBHelper(getActivity());
            for (String reqCode : requestCodeCollection)
            {

                Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
                // Integer.parseInt throws NumberFormatException if a saved entry is not a decimal
                // integer.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(reqCode), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                notificationManager.cancel(Integer.parseInt(reqCode));
                db.deleteAlarmByRequestCode(reqCode);
            }
            // Cleared after the loop, because removing entries while the for-each iterates would
            // throw ConcurrentModificationException.
            requestCodeCollection.clear();
            saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
        }
    }

    /**
     * Results are reported through the callback. If a saved list exists, NotificationLoadComplete
     * receives its toString, for example "[3, 7]", or "" when it is empty. If SaveController
     * returns null, or init has not run, NotificationLoadFail is called instead.
     */
    public void loadAlarms()
    {

        // Cleared first, so on either failure path the in-memory list stays empty rather than
        // keeping earlier codes.
        requestCodeCollection.clear();
        if (saveController != null)
        {
            ArrayList<String> temp = saveController.loadArrayString(notificationSharedPref, notificationRequestCode);
            if (temp != null)
            {
                // The loaded list object itself becomes the working list, and later adds and
                // removes go to it.
                requestCodeCollection = temp;
                if (notificationCallback != null)
                {
                    if (requestCodeCollection.size() > 0)
                    {
                        notificationCallback.NotificationLoadComplete(requestCodeCollection.toString());
                    }
                    else
                    {
                        notificationCallback.NotificationLoadComplete("");
                    }
                }
            }
            else
            {
                if (notificationCallback != null)
                {
                    notificationCallback.NotificationLoadFail();
                }
            }
        }
        else
        {
            if (notificationCallback != null)
            {
                notificationCallback.NotificationLoadFail();
            }
        }
    }

    /**
     * Compares by string equality. Codes are added as String.valueOf(int), so 7 matches "7".
     */
    public boolean searchRequestCode(int requestCode)
    {
        String toSearch = String.valueOf(requestCode);
        if (requestCodeCollection != null)
        {
            for (final String curRequestCode : requestCodeCollection)
            {
                if (toSearch.equals(curRequestCode))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Saves the list even when the code is not found. The save uses saveController, so init must
     * have run.
     */
    public void searchAndRemoveRequestCode(int requestCode)
    {
        String toSearch = String.valueOf(requestCode);
        if (requestCodeCollection != null)
        {
            String curRequestCode;
            // len is read once, before any removal.
            for (int i = 0, len = requestCodeCollection.size(); i < len; i++)
            {
                curRequestCode = requestCodeCollection.get(i);
                if (toSearch.equals(curRequestCode))
                {
                    requestCodeCollection.remove(i);
                    // Stops after the first match. Removing shifts later entries down while len
                    // stays fixed, so without the break the loop could call get past the end of
                    // the list.
                    break;
                }
            }
        }
        saveController.saveArrayString(notificationSharedPref, notificationRequestCode, requestCodeCollection);
    }

    /**
     * Does nothing below Android O. A flag value of 1 turns lights or vibration on, and any other
     * value turns them off. For a channel id that already exists, the platform updates only its
     * name, so importance, lights and vibration stay as first created.
     */
    public void createChannel(String channelID, String channelName, int enableLights, int enableVibration)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            if (enableLights == 1)
            {
                notificationChannel.enableLights(true);
            }
            else
            {
                notificationChannel.enableLights(false);
            }

            if (enableVibration == 1)
            {
                notificationChannel.enableVibration(true);
            }
            else
            {
                notificationChannel.enableVibration(false);
            }
            notificationChannel.setLightColor(Color.RED);
            // Notifications on this channel show no launcher badge.
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Picks the channel-based builder on Android O and later, and the NotificationCompat builder
     * below it.
     */
    public Notification createSimpleNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound, String channelID, String ChannelName)
    {
        Notification newNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            newNotification = createNewSimpleNotification(requestCode, title, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);
        }
        else
        {
            newNotification = createSimpleOldNotification(requestCode, title, message, tickerMessage, enableVibrate, enableSound);
        }
        return newNotification;
    }

    public Notification createSimpleOldNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound)
    {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(tickerMessage);
        Resources res = getActivity().getResources();
        // getIdentifier returns 0 when no resource has that name. This one and the "alert" raw
        // sound below are looked up by name in the host app's package.
        int icon = res.getIdentifier("ic_launcher", "drawable", getActivity().getPackageName());
        int notificationAlertToneId = res.getIdentifier("alert", "raw", getActivity().getPackageName());
        mBuilder.setSmallIcon(icon);
        mBuilder.setNumber(++numMessages);
        mBuilder.setAutoCancel(true);

        if (enableVibrate)
        {
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // wait: wait 1 s, then vibrate 1 s, twice.
            mBuilder.setVibrate(new long[]
            { 1000, 1000, 1000, 1000, 1000 });
        }
        // The LED is on for 3 s and off for 3 s.
        mBuilder.setLights(Color.RED, 3000, 3000);
        if (enableSound)
        {
            Uri notificationAlertTone = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + notificationAlertToneId);
            mBuilder.setSound(notificationAlertTone);
        }

        // Creates an explicit intent for an Activity in your app
        // Tapping reopens the host activity's own class, and the extra lets GetExtra recognise
        // such launches.
        Intent notificationIntent = new Intent(getActivity(), getActivity().getClass());
        notificationIntent.putExtra(Constants.ACTION.IS_OPEN_BY_NOTIFICATION, 1);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);

        // This is an activity PendingIntent, so it is kept apart from the broadcast PendingIntent
        // that uses the same request code. Each code therefore gets its own tap target.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);

        return mBuilder.build();
    }

    public Notification createNewSimpleNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound, String channelID, String ChannelName)
    {

        // The channel is always created with lights and vibration on, whatever enableVibrate says.
        // On Android O and later the channel's settings, not the builder's vibrate, light and
        // sound calls below, decide how the notification alerts.
        createChannel(channelID, ChannelName, 1, 1);
        // getContext() returns the host activity here, the same Context that getActivity() gives.
        Notification.Builder mBuilder = new Notification.Builder(getContext(), channelID);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(tickerMessage);
        Resources res = getActivity().getResources();
        int icon = res.getIdentifier("ic_launcher", "drawable", getActivity().getPackageName());
        int notificationAlertToneId = res.getIdentifier("alert", "raw", getActivity().getPackageName());
        mBuilder.setSmallIcon(icon);
        // This shares the numMessages counter with the older builder path.
        mBuilder.setNumber(++numMessages);
        mBuilder.setAutoCancel(true);

        if (enableVibrate)
        {
            mBuilder.setVibrate(new long[]
            { 1000, 1000, 1000, 1000, 1000 });
        }
        mBuilder.setLights(Color.RED, 3000, 3000);

        if (enableSound)
        {
            Uri notificationAlertTone = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + notificationAlertToneId);
            mBuilder.setSound(notificationAlertTone);
        }

        // Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(getActivity(), getActivity().getClass());
        // As in the older path, the IS_OPEN_BY_NOTIFICATION extra lets GetExtra recognise a launch
        // from this notification.
        notificationIntent.putExtra(Constants.ACTION.IS_OPEN_BY_NOTIFICATION, 1);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);

        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);

        return mBuilder.build();
    }
}
