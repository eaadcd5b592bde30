/*
 * Stores alarm records in a single SQLite table through Android's SQLiteOpenHelper, which creates
 * the table on first open through onCreate. Each method takes a database handle from the helper,
 * reads or writes AlarmData's id, name, request code, repeat flag, interval, start time and target
 * time, and turns rows back into AlarmData by column position. addAlarm first removes any rows
 * with the same request code, so adding through it keeps one row per request code. Every value
 * except id is stored as text.
 */
package com.lorvimex.androidplugin.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "LclNtifcationDBHelper";
    
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "LocalNotificationAlarm";
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String INTEGER_PRIMARY_KEY  = " INTEGER PRIMARY KEY";
        
    public LocalNotificationDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. The
        // readers below depend on these columns keeping this order, since they fetch by index 0 to
        // 6.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE AUP_LocalNotificationTable(id INTEGER PRIMARY KEY,AUP_LocalNotificationTitle TEXT,AUP_LocalNotificationRequestCode TEXT,AUP_LocalNotificationRepeating TEXT,AUP_LocalNotificationInterval TEXT,AUP_LocalNotificationStartTime TEXT,AUP_LocalNotificationTargetTime TEXT)";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no data: the old table and all its alarms are dropped before it is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS AUP_LocalNotificationTable");
        onCreate(db);
    }
    /**
     * Drops the table without recreating it. onCreate runs only when the database file is first
     * created, so later queries fail until the table exists again.
     */
    public void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS AUP_LocalNotificationTable");
    }
    
    public void addAlarm(AlarmData alarmData) {
                
        final String requestCode = alarmData.getRequestCode();
        
        // Runs before opening the database here because deleteDuplicateRequestCode closes its own
        // handle.
        deleteDuplicateRequestCode(requestCode);        
                
        SQLiteDatabase db = this.getWritableDatabase();
         
        // No id is put, so SQLite assigns the next one; message, sound and the other option fields
        // have no column and are not stored.
        ContentValues values = new ContentValues();
        values.put("AUP_LocalNotificationTitle", alarmData.getAlarmName());
        values.put("AUP_LocalNotificationRequestCode", requestCode);
        values.put("AUP_LocalNotificationRepeating", alarmData.getIsRepeating());
        values.put("AUP_LocalNotificationInterval", alarmData.getInterval());
        values.put("AUP_LocalNotificationStartTime", alarmData.getStartTime());
        values.put("AUP_LocalNotificationTargetTime", alarmData.getTargetTime());
         
        db.insert("AUP_LocalNotificationTable", null, values);
        db.close();
    }

    public AlarmData getAlarm(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[] { 
                                            "id", "AUP_LocalNotificationTitle",
                                            "AUP_LocalNotificationRequestCode",
                                            "AUP_LocalNotificationRepeating",
                                            "AUP_LocalNotificationInterval",
                                            "AUP_LocalNotificationStartTime",
                                            "AUP_LocalNotificationTargetTime" }, 
                                            "id=?",
                new String[] { String.valueOf(id) }, 
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
                 
        // If no row has this id, moveToFirst fails and getString throws; callers must pass an
        // existing id. The cursor is closed either way.
        try {
            // The id is read as text and parsed back to an int, so a stored 7 comes back as "7"
            // and then 7.
            return new AlarmData(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), 
                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
        } finally {
            cursor.close();
        }
    }
    
    public AlarmData getAlarmByRequestCode(String requestCode) {
        SQLiteDatabase db = this.getReadableDatabase();
         
        Cursor cursor = db.query("AUP_LocalNotificationTable", new String[] { 
                                            "id", "AUP_LocalNotificationTitle",
                                            "AUP_LocalNotificationRequestCode",
                                            "AUP_LocalNotificationRepeating",
                                            "AUP_LocalNotificationInterval",
                                            "AUP_LocalNotificationStartTime",
                                            "AUP_LocalNotificationTargetTime" }, 
                                            "AUP_LocalNotificationRequestCode=?",
                new String[] { requestCode }, 
                null, null, null, null);
                  
        AlarmData alarm = null;
        
        // Returns null when no row has this request code; if several do, only the first row the
        // cursor returns is used.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            alarm = new AlarmData(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), 
                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
        }
        cursor.close();
                
        return alarm;
    }
    
    public List<AlarmData> getAllAlarms() {
        List<AlarmData> alarmList = new ArrayList<AlarmData>();
        String selectQuery = "SELECT  * FROM AUP_LocalNotificationTable";
     
        SQLiteDatabase db = this.getWritableDatabase();
        // Closes the cursor but leaves the database open; an empty table skips the loop and
        // returns an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                AlarmData alarm = new AlarmData();
                // Columns are read by position, which works because SELECT * returns them in the
                // order onCreate declared.
                alarm.setId(Integer.parseInt(cursor.getString(0)));
                alarm.setAlarmName(cursor.getString(1));
                alarm.setRequestCode(cursor.getString(2));
                alarm.setIsRepeating(cursor.getString(3));
                alarm.setInterval(cursor.getString(4));
                alarm.setStartTime(cursor.getString(5));
                alarm.setTargetTime(cursor.getString(6));
                alarmList.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
      
        return alarmList;
    }


    public int updateAlarm(AlarmData alarmData) {
        
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("AUP_LocalNotificationTitle", alarmData.getAlarmName());
        values.put("AUP_LocalNotificationRequestCode", alarmData.getRequestCode());
        values.put("AUP_LocalNotificationRepeating", alarmData.getIsRepeating());
        values.put("AUP_LocalNotificationInterval", alarmData.getInterval());
        values.put("AUP_LocalNotificationStartTime", alarmData.getStartTime());
        values.put("AUP_LocalNotificationTargetTime", alarmData.getTargetTime());
     
        // Matches the row by id and returns how many rows changed, which is 0 when no row has that
        // id. The request code is written as given, without the duplicate check that addAlarm
        // does.
        return db.update("AUP_LocalNotificationTable", values, "id = ?",
                new String[] { String.valueOf(alarmData.getId()) });
    }

    public void deleteAlarm(AlarmData alarmData) {
                
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id of the passed object is used; its other fields are ignored.
        db.delete("AUP_LocalNotificationTable", "id = ?",
                new String[] { String.valueOf(alarmData.getId()) });
        db.close();
    }
    public void deleteAlarmByRequestCode(String requestCode) {
                
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this request code; nothing happens when none matches.
        db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode" + " = ?",
                new String[] { requestCode });
        db.close();
    }
    /**
     * Loads every row and, for each one whose request code equals the given one, deletes all rows
     * with that code. The first match removes them all, so later deletes change nothing.
     */
    public void deleteDuplicateRequestCode(String requestCode) {
                
        SQLiteDatabase db = this.getWritableDatabase();
        // getAllAlarms also asks the helper for the writable database, and SQLiteOpenHelper hands
        // back the same open handle, so db is still usable in the loop.
        List<AlarmData> alarmDataCollection = getAllAlarms();
        for(AlarmData alarmData : alarmDataCollection)
        {
            // Each stored row must have a non-null request code, since equals is called on it.
            if(alarmData.getRequestCode().equals(requestCode))
            {
                db.delete("AUP_LocalNotificationTable", "AUP_LocalNotificationRequestCode" + " = ?",
                        new String[] { requestCode });
            }
        }
        db.close();
    }

    // Getting alarms count
    public int getAlarmsCount() {
        // Counts by running a full SELECT and reading the cursor's row count, which is 0 for an
        // empty table.
        String countQuery = "SELECT  * FROM AUP_LocalNotificationTable";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
     
        return count;
    }

}
