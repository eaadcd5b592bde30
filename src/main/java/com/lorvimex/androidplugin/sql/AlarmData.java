/*
 * Holds one alarm's settings as plain fields, with id as the only int and every other value kept
 * as a string. LocalNotificationDBHelper builds and reads these objects, but it stores and reloads
 * only id, name, request code, repeat flag, interval, start time and target time. The message,
 * ticker, vibrate, sound and debug values therefore exist only in an object built with the
 * eleven-argument constructor.
 */
package com.lorvimex.androidplugin.sql;

public class AlarmData {
    /**
     * Stays 0 until set; the database helper fills it from the row's id column, and update and
     * delete match rows by it.
     */
    private int id;
    private String alarmName;
    private String requestCode;
    private String isRepeating;
    private String interval;
    private String startTime;
    private String targetTime;
    
    /**
     * The five fields from here down have getters but no setters, so only the eleven-argument
     * constructor can give them values; otherwise they stay null.
     */
    private String message;
    private String tickerMessage;
    private String enableVibrate;
    private String enableSound;
    private String isDebug;
    
    public AlarmData() { }
        
    /**
     * Note the order: start and target time come before the repeat flag and interval here, the
     * reverse of the six- and seven-argument constructors.
     */
    public AlarmData(String alarmName, String requestCode
            , String startTime, String targetTime
            , String isRepeating, String interval
            , String message, String tickerMessage
            , String enableVibrate, String enableSound
            , String isDebug) {
        this.alarmName = alarmName;
        this.requestCode = requestCode;    
        this.startTime = startTime;
        this.targetTime = targetTime;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.message = message;
        this.tickerMessage = tickerMessage;
        this.enableVibrate = enableVibrate;
        this.enableSound = enableSound;
        this.isDebug = isDebug;
    }
    
    /**
     * Leaves id at 0 and the five message and option fields null. This suits an alarm not yet
     * stored, since addAlarm never writes id and SQLite assigns it.
     */
    public AlarmData(String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime) {
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }
    
    /**
     * The database helper builds objects with this constructor when it reads a row; the message
     * and option fields stay null.
     */
    public AlarmData(int id, String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime) {
        this.id = id;
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }
    // getting ID
    public int getId() {
        return this.id;
    }

    // setting id
    public void setId(int val) {
        this.id = val;
    }

    // getting name
    public String getAlarmName() {
        return this.alarmName;
    }

    // setting name
    public void setAlarmName(String val) {
        this.alarmName = val;
    }
    
    // getting RequestCode
    public String getRequestCode() {
        return this.requestCode;
    }

    // setting RequestCode
    public void setRequestCode(String val) {
        this.requestCode = val;
    }
    
    // getting Is Repeating
    public String getIsRepeating() {
        return this.isRepeating;
    }

    // setting Is Repeating
    public void setIsRepeating(String val) {
        this.isRepeating = val;
    }
    
    // getting Interval
    public String getInterval() {
        return this.interval;
    }

    // setting interval
    public void setInterval(String val) {
        this.interval = val;
    }
    
    // getting start time
    public String getStartTime() {
        return this.startTime;
    }

    // setting start time
    public void setStartTime(String val) {
        this.startTime = val;
    }
    
    // getting target time
    public String getTargetTime() {
        return this.targetTime;
    }

    // setting target time
    public void setTargetTime(String val) {
        this.targetTime = val;
    }
    
    // getting message
    public String getMessage() {
        return this.message;
    }
    
    // getting ticker message
    public String getTickerMessage() {
        return this.tickerMessage;
    }
    
    // getting enable vibrate
    public String getEnableVibrate() {
        return this.enableVibrate;
    }
    
    // getting enable sound
    public String getEnableSound() {
        return this.enableSound;
    }
    
    // getting is debug
    public String getIsDebug() {
        return this.isDebug;
    }
}
