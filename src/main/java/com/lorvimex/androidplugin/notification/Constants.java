/*
 * Holds the intent action and the extra key used when a notification reopens the host activity.
 */
package com.lorvimex.androidplugin.notification;

public class Constants
{
	    public interface ACTION
	    {
	        public static String MAIN_ACTION = "com.lorvimex.androidplugin.MainActivity";
		public static String IS_OPEN_BY_NOTIFICATION = "isOpenByNotification";
	    }
}
