/*
 * Exposes static entry points, called from Unity, that forward requests to schedule, cancel, stop
 * and play alarms to one AlarmController fragment, each on the activity's UI thread. The
 * constructor must run first to capture the current Unity activity. init must be queued next to
 * create and attach the controller, because every method other than the three flag setters calls
 * into it. The sound and vibrate flags are shared static state that each scheduling call and
 * playAlarm read when their runnable runs, and while isDebug is set most calls show a toast after
 * forwarding.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {
    /**
     * Set only by the constructor; until an AlarmPlugin is built this is null, and every static
     * method starts by calling runOnUiThread on it.
     */
    private static Activity activity;
    /**
     * Created inside init's runnable and null until that runnable has run.
     */
    private static AlarmController alarmController;
    /**
     * Starts true, so toasts appear until SetDebug(0) has run.
     */
    private static boolean isDebug = true;

    /**
     * Both flags default to on and are appended to every scheduling call, so changing them affects
     * only calls whose runnables run afterwards.
     */
    private static boolean hasSound = true;
    private static boolean hasVibrate = true;


    /**
     * The instance exists only to fill the static activity field; building another one overwrites
     * it with whatever activity Unity reports at that moment.
     */
    public AlarmPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Takes an int: 0 turns debug toasts off, and any other value, such as 2 or -1, turns them on
     * and shows that value in a toast.
     */
    public static void SetDebug(final int val) {
        // runOnUiThread runs the body at once when already on the UI thread and otherwise queues
        // it, so this method can return before the flag changes.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0) {
                    isDebug = false;
                } else {
                    isDebug = true;
                    Toast.makeText(activity, "[AlarmPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public static void enableSound(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Written on the UI thread, the same thread the scheduling runnables read it on,
                // so a scheduling call made later from the same calling thread is queued behind
                // this write and sees the new value.
                hasSound = val;
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] set sound " + hasSound, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public static void enableVibrate(final boolean val) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                hasVibrate = val;
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] set vibrate " + hasVibrate, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Must be called before any controller-using method. Calls made from the same thread are
     * queued on the UI thread in order, so calling init first is enough.
     */
    public static void init() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                alarmController = new AlarmController();

                FragmentManager fm = activity.getFragmentManager();
                // Adding without a container view attaches the controller as a fragment with no
                // layout, under the tag "notificationController"; commit only schedules the
                // transaction.
                fm.beginTransaction().add(alarmController, "notificationController").commit();
                // Forces the commit now, so the fragment is attached before any later queued
                // runnable uses alarmController. Calling init again adds a second fragment under
                // the same tag, and the field then refers to the newer one.
                fm.executePendingTransactions();
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] init", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    public static void setAlarmCallbackListener(final IAlarmCallback iAlarmCallback) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The listener is handed to the controller on the UI thread, so it is set only
                // after any earlier queued calls have run.
                alarmController.setAlarmCallBackListener(iAlarmCallback);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setAlarmCallbackListener", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void loadAlarms() {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                alarmController.loadAlarms();
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] loadAlarms", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public static void setAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm,
                                final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Every argument is passed unchanged, with the vibrate and sound flags inserted
                // after alarmTickerMessage. The flags are read here, when the runnable runs, not
                // when setAlarm was called.
                alarmController.setAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setExactAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm,
                                     final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setExactAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    // Unlike setAlarm, this toast lists every time and text argument, for example
                    // "requestCode 3 hour 7 minute 30 sec 0", but not the channel ID or name.
                    Toast.makeText(activity, "[AlarmPlugin] setExactAlarm requestCode " + requestCode
                            + " hour " + hour + " minute " + minute + " sec " + sec + "  amOrPm " + amOrPm + " alarmTitle  " + alarmTitle
                            + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds a day argument ahead of the time fields; the controller method has the same name.
     */
    public static void setAlarmAfterDay(final int requestCode, final int day, final int hour, final int minute, final int sec, final int amOrPm,
                                        final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setAlarmAfterDay(requestCode, day, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setAlarmAfterDay requestCode " + requestCode + " day " + day
                            + " hour " + hour + " minute " + minute + " sec " + sec + "  amOrPm " + amOrPm + " alarmTitle  " + alarmTitle
                            + " alarmMessage " + alarmMessage + " alarmTickerMessage " + alarmTickerMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * delay is a long, placed between amOrPm and the texts in the controller call; the other
     * delay-taking variants use the same order.
     */
    public static void setRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay,
                                         final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setInExactRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay,
                                                final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setInExactRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Has the same arguments as setInExactRepeatingAlarm minus delay.
     */
    public static void setInExactPerDayRepeatingAlarm(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm,
                                                final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setInExactPerDayRepeatingAlarm(requestCode, hour, minute, sec, amOrPm, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setInExactPerDayRepeatingAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void setInExactRepeatingAlarmElapseRealTimeWakeUp(final int requestCode, final int hour, final int minute, final int sec, final int amOrPm, final long delay,
                                                                    final String alarmTitle, final String alarmMessage, final String alarmTickerMessage, final String channelID, final String channelName) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.setInExactRepeatingAlarmElapseRealTimeWakeUp(requestCode, hour, minute, sec, amOrPm, delay, alarmTitle, alarmMessage, alarmTickerMessage, hasVibrate, hasSound, channelID, channelName);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] setInExactRepeatingAlarmElapseRealTimeWakeUp ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void cancelAlarm(final int requestCode) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the request code is forwarded, so the flags play no part in cancelling.
                alarmController.cancelAlarm(requestCode);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] cancelAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopAlarm() {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Takes no flags, unlike playAlarm.
                alarmController.stopAlarm();
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] stopAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void removeAllSaveAlarm() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.removeAllSaveAlarm();
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] removeAllSaveAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes the sound and vibrate flags, as the scheduling calls do.
     */
    public static void playAlarm() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alarmController.playAlarm(hasVibrate, hasSound);
                if (isDebug) {
                    Toast.makeText(activity, "[AlarmPlugin] playAlarm ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
