package com.lorvimex.androidplugin.utils;

import java.util.Calendar;

/**
 * Alarm times worked out on java.util.Calendar in the default time zone. hour is on the 12-hour
 * clock (Calendar.HOUR, 0 to 11) and amOrPm is Calendar.AM_PM (0 AM, 1 PM), as TimeController reads them.
 */
public class CalendarUtil {

	/**
	 * The next moment that clock time comes, milliseconds 0: today, or tomorrow when today's has passed.
	 */
	public static Calendar getCalendarAlarm(int hour, int minute, int sec, int amOrPm) {
		Calendar calendar = getClockTimeToday(hour, minute, sec, amOrPm);
		// A time already past moves to tomorrow. At 15:00, hour 2 with amOrPm 1 is 14:00 today, so
		// it becomes 14:00 tomorrow.
		if (calendar.before(Calendar.getInstance())) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar;
	}

	// That clock time today, milliseconds 0.
	private static Calendar getClockTimeToday(int hour, int minute, int sec, int amOrPm) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, 0);
		// HOUR is read together with AM_PM, so hour 0 with amOrPm 1 is 12:00 noon.
		calendar.set(Calendar.AM_PM, amOrPm);
		return calendar;
	}

	public static long getMilliSeconds(int hour, int minute, int sec, int amOrPm) {
		return getCalendarAlarm(hour, minute, sec, amOrPm).getTimeInMillis();
	}

	/**
	 * That clock time, day days from today.
	 */
	public static long getMilliSecondsAfterDay(int day, int hour, int minute, int sec, int amOrPm) {
		Calendar calendar = getClockTimeToday(hour, minute, sec, amOrPm);
		// Unlike getCalendarAlarm, a past time is not moved forward; day 0 can give a moment
		// already gone.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Now plus that many days, hours, minutes and seconds.
	 */
	public static long getMilliSecondsShortTime(int day, int hour, int minute, int sec) {
		return getMilliSecondsLongTime(0, 0, 0, day, hour, minute, sec);
	}

	/**
	 * Now plus that many years, months, weeks, days, hours, minutes and seconds.
	 */
	public static long getMilliSecondsLongTime(int year, int month, int week, int day, int hour, int minute, int sec) {
		Calendar calendar = Calendar.getInstance();
		// Fields are added largest first, so month lengths apply: 31 January plus 1 month is the
		// last day of February, and days are added from there.
		calendar.add(Calendar.YEAR, year);
		calendar.add(Calendar.MONTH, month);
		calendar.add(Calendar.WEEK_OF_YEAR, week);
		calendar.add(Calendar.DAY_OF_MONTH, day);
		calendar.add(Calendar.HOUR_OF_DAY, hour);
		calendar.add(Calendar.MINUTE, minute);
		calendar.add(Calendar.SECOND, sec);
		return calendar.getTimeInMillis();
	}
}
