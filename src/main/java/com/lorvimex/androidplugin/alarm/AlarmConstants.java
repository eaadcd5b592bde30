/*
 * String keys naming an alarm's notification id, notification, debug flag, sound and vibrate
 * switches, and one-time setting.
 */
package com.lorvimex.androidplugin.alarm;

public class AlarmConstants {
	public interface ACTION {
		public static String ALARM_NOTIFICATION_ID			= "alarmNotificationId";
		public static String ALARM_NOTIFICATION				= "alarmNotification";
		public static String ALARM_IS_DEBUG					= "alarmNotificationDebug";
		public static String ALARM_HAS_SOUND				= "alarmHasSound";
		public static String ALARM_HAS_VIBRATE				= "alarmHasVibrate";
		public static String ONE_TIME						= "onetime";
    }
}
