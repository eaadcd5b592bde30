/*
 * Reads the device clock in the default time zone and returns its parts as strings or ints. It
 * also formats millisecond timestamps and computes the time left until a target. Each method
 * builds its own Calendar, so every call reads the clock afresh and nothing is carried between
 * calls besides the stored context.
 */
package com.lorvimex.androidplugin.time;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeController {
    private Context context;
    public TimeController(Context context){
        this.context = context;
    }

    /**
     * getTime returns the current time in string in form of "hour:minute:second AM/PM" 12 hours
     * Example: "3:32:42 PM"
     */
    public String getTime(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        // Calendar.HOUR is 0 to 11; noon and midnight read 12, for example "12:5:9 PM".
        // Fields are not zero-padded.
        int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String time;
        // The hour is already folded to 1 to 12, so AM_PM picks only the suffix.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            time = hour + ":" + minute + ":" + second + " AM";
        } else {
            time = hour + ":" + minute + ":" + second + " PM";
        }

        return time;
    }

    /**
     * .getHour() is 12 hours period format, does not distinguish between AM and PM
     */
    public String getHour(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Unlike getTime, 0 is not replaced by 12: at noon or midnight this returns "0", and at 3
        // PM it returns "3".
        int hour = calendar.get(Calendar.HOUR);
        return Integer.toString(hour);
    }

    /**
     * Each getter reads the clock separately. Calling this and then getIntMinute across
     * 10:59:59.999 can give 10 and 0.
     */
    public int getIntHour(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The same 0 to 11 value as getHour, as an int.
        int hour = calendar.get(Calendar.HOUR);
        return hour;
    }

    /**
     * .getMinute() returns the minute within the hour
     */
    public String getMinute(){
        // 0 to 59 without zero-padding, so five minutes past the hour returns "5".
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int minute = calendar.get(Calendar.MINUTE);
        return Integer.toString(minute);
    }

    public int getIntMinute(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int minute = calendar.get(Calendar.MINUTE);
        return minute;
    }

    public String getSecond(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Seconds 0 to 59 as unpadded text.
        int second = calendar.get(Calendar.SECOND);
        return Integer.toString(second);
    }

    public int getIntSecond(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int second = calendar.get(Calendar.SECOND);
        return second;
    }

    public String getAmOrPm(){
        //String: "AM" == 0
        //String: "PM" == 1
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        String time;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            time = "AM";
        } else {
            time = "PM";
        }
        return time;
    }

    public int getIntAmOrPm(){
        int result;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // 0 for AM and 1 for PM, the same split that getAmOrPm uses for its strings.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    public String getFormattedDateFromTimestamp(long timestampInMilliSeconds)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timestampInMilliSeconds);

        // HH runs 0 to 23, unlike the 12-hour getters. In a UTC default zone, timestamp 0 formats
        // as "1970-01-01 00:00:00.000". A new formatter per call keeps SimpleDateFormat instances
        // unshared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return formatter.format(calendar.getTime());
    }

    public long getTimeRemaining(long targetTimeMilli){

        Calendar calNow = Calendar.getInstance(TimeZone.getDefault());
        long timeNow = calNow.getTimeInMillis();

        // Negative once the target has passed: a target 30000 ms ahead gives 30000, one 5000 ms
        // behind gives -5000.
        long timeRemaining = targetTimeMilli - timeNow;

        return timeRemaining;
    }
}
