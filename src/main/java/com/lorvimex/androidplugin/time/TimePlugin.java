/*
 * Exposes TimeController's clock readings as static methods for Unity callers. The constructor
 * stores UnityPlayer.currentActivity and a TimeController in static fields, so an instance must be
 * built before any static method is used. Each getter wraps its TimeController call in a
 * FutureTask, posts it to the activity's UI thread and blocks on get() until it has run. It then
 * returns the result, or a fixed default after an interruption or exception. SetDebug changes the
 * shared isDebug flag on the UI thread.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin {
    /**
     * Static and overwritten by each construction, so the latest instance's activity serves every
     * static call.
     */
    private static Activity activity;
    private static TimeController timeController;

    // enable debug
    private static boolean isDebug = true;

    /**
     * Must run before any static method; until then activity and timeController are null and the
     * static calls fail on them.
     */
    public TimePlugin(){
        activity = UnityPlayer.currentActivity;
        timeController = new TimeController(activity);
    }

    /**
     * 0 turns debug off without a message. Any other value, negative included, turns it on and
     * shows a short toast with the value, for example "[TimePlugin] enable debug 1".
     */
    public static void SetDebug(int val){
        // A Toast is shown from the UI thread, so the whole switch is posted there. Called from
        // another thread, the flag may change only after this method returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(val == 0){
                    isDebug = false;
                }else {
                    isDebug = true;
                    Toast.makeText(activity, "[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * getTime returns the current time in string in form of "hour:minute:second AM/PM"
     * Example: (12hour) "3:32:42 PM"
     */
    public static String getTime(){

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // Returned unchanged if the task throws or the wait is interrupted.
        String timeNow = "";

        // The Callable runs on the UI thread; get() below returns its value or throws
        // ExecutionException wrapping whatever it threw.
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return timeController.getTime();
            }
        });
        // When the caller is already on the UI thread, runOnUiThread runs the task at once, so
        // get() does not wait on its own thread.
        activity.runOnUiThread(futureResult);
        try {
            // Blocks the calling thread until the UI thread has run the task.
            timeNow = futureResult.get();
        } catch (InterruptedException e) {
            // The interrupt is printed and not rethrown, and the caller gets the default.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return timeNow;
    }

    /**
     * getHour() is 12 hours period format, does not distinguish between AM and PM
     * Example: (12hour) "3" is 3AM or 3PM
     */
    public static String getHour(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // "" on failure, as in getTime.
        String hour = "";
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return timeController.getHour();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            hour = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return hour;
    }

    public static int getIntHour(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // On failure this 1 is returned, the same value as a real one o'clock reading.
        int hour = 1;
        FutureTask<Integer> futureResult = new FutureTask<>(new Callable<Integer>() {
            public Integer call() throws Exception {
                return timeController.getIntHour();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            hour = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return hour;
    }

    /**
     * .getMinute() returns the minute within the hour
     * Example: "3"
     */
    public static String getMinute(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        String minute = "";
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return timeController.getMinute();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            minute = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return minute;
    }

    public static int getIntMinute(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // On failure 1 is returned, the same as a real minute 1.
        int min = 1;
        FutureTask<Integer> futureResult = new FutureTask<>(new Callable<Integer>() {
            public Integer call() throws Exception {
                return timeController.getIntMinute();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            min = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return min;
    }

    /**
     * .getSecond() in 60 seconds period
     * Example: "23"
     */
    public static String getSecond(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        String second = "";
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return timeController.getSecond();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            second = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return second;
    }

    /**
     * Reads TimeController.getIntSecond, so the result is the second, 0 to 59.
     */
    public static int getIntSec(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // On failure 1 is returned, the same as a real second 1.
        int sec = 1;
        FutureTask<Integer> futureResult = new FutureTask<>(new Callable<Integer>() {
            public Integer call() throws Exception {
                return timeController.getIntSecond();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            sec = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return sec;
    }

    /**
     * getAmOrPm()
     * returns "AM" or "PM"
     */
    public static String getAmOrPm(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // "" on failure, which is neither "AM" nor "PM".
        String amOrPm = "";
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            public String call() throws Exception {
                return timeController.getAmOrPm();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            amOrPm = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return amOrPm;
    }

    /**
     * getIntAmOrPm()
     * returns 0 for AM
     * returns 1 for PM
     */
    public static int getIntAmOrPm(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(isDebug){
                }
            }
        });

        // On failure 1 is returned, which reads as PM.
        int amOrPm = 1;
        FutureTask<Integer> futureResult = new FutureTask<>(new Callable<Integer>() {
            public Integer call() throws Exception {
                return timeController.getIntAmOrPm();
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            amOrPm = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return amOrPm;
    }




}
