/*
 * Robolectric tests for NotificationPlugin's static scheduling API. Each test starts the plugin on
 * an Activity, compares the alarms held by the shadow AlarmManager with times computed by
 * CalendarUtil or read from the clock, and fires alarms to check what gets posted. start() makes
 * an activity current, runs init, sets the recording callback and idles the main looper; a test
 * can run it again on the same activity or on a new one to model a restart. The callback puts
 * ready, fail and load messages into one list, and some tests compare that list as a whole.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorvimex.androidplugin.test.LocalNotificationTest;
import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {

	private Activity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	private final List<String> events = new ArrayList<String>();

	/**
	 * NotificationLoadComplete records its message unchanged, so the saved codes show up in the
	 * event list in their string form, such as [11, 12].
	 */
	private final INotificationCallback callback = new INotificationCallback() {
		public void NotificationReady() { events.add("ready"); }
		public void NotificationLoadFail() { events.add("fail"); }
		public void NotificationLoadComplete(String message) { events.add(message); }
	};

	@Before
	public void setUp() {
		activity = start(Robolectric.buildActivity(Activity.class).setup().get());
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Activity start(Activity activity) {
		UnityPlayer.currentActivity = activity;
		new NotificationPlugin();
		NotificationPlugin.SetDebug(0);
		NotificationPlugin.init();
		NotificationPlugin.setNotificationCallbackListener(callback);
		// Completes what init queued before a test schedules anything.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Finds the alarm whose trigger time equals the given one exactly, and fails the test with
	 * that time if none does. Exact equality only holds for times that do not drift with the
	 * clock, such as CalendarUtil clock times.
	 */
	private ScheduledAlarm alarmFor(long triggerAtMs) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() == triggerAtMs) return alarm;
		}
		throw new AssertionError("no alarm at " + triggerAtMs);
	}

	/**
	 * Asserts that exactly one alarm is held and returns its trigger time.
	 */
	private long onlyTrigger() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.getNextScheduledAlarm().getTriggerAtMs();
	}

	// A delay of a week in minutes is the trigger time, exactly; fired, NotificationPublisher posts it
	@Test
	public void scheduleNotificationTriggersAfterTheDelayAndPosts() throws Exception {
		long before = System.currentTimeMillis();
		NotificationPlugin.scheduleNotification("Come back", "Your game waits", "tick", 10080, false, false, 7, "ch", "Local");
		long after = System.currentTimeMillis();
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 10080 minutes is 10080 × 60000 = 604,800,000 ms, one week. The trigger minus that amount
		// must fall between the two clock readings taken around the call, so the delay counts from
		// the moment of scheduling.
		long start = alarm.getTriggerAtMs() - 10080 * 60000L;
		assertTrue(before + " <= " + start + " <= " + after, before <= start && start <= after);

		// Sending the alarm's PendingIntent stands in for the alarm firing; after idling, the
		// notification is found under id 7, the id given when it was scheduled.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your game waits", posted.extras.getString(Notification.EXTRA_TEXT));
	}

	// Each clock-time call is held at the time CalendarUtil computes
	@Test
	public void scheduledNotificationsAreHeldAtTheComputedTimes() {
		// The four numbers after the id are passed on, in order, as the values later given to
		// CalendarUtil.getMilliSeconds.
		NotificationPlugin.scheduleSpecificNotification("t", 1, 9, 30, 0, 1, "m", "k", false, false, "ch", "Local");
		NotificationPlugin.scheduleEveryDay("t", 2, 8, 0, 0, 0, "m", "k", false, false, "ch", "Local");
		NotificationPlugin.scheduleAfterDay("t", 3, 3, 7, 0, 0, 0, "m", "k", false, false, "ch", "Local");
		// The one-off alarm at a clock time uses RTC_WAKEUP, and the every-day alarm repeats at
		// INTERVAL_DAY.
		assertEquals(AlarmManager.RTC_WAKEUP, alarmFor(CalendarUtil.getMilliSeconds(9, 30, 0, 1)).getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(CalendarUtil.getMilliSeconds(8, 0, 0, 0)).getIntervalMs());
		// The values after the id of scheduleAfterDay map in order onto getMilliSecondsAfterDay;
		// the call asserts only that an alarm exists at that time.
		alarmFor(CalendarUtil.getMilliSecondsAfterDay(3, 7, 0, 0, 0));
	}

	// Short and long times count from now
	@Test
	public void shortAndLongTimesCountFromNow() {
		// The expected time is computed before and after the call because short times count from
		// now; the trigger must fall between the two readings.
		long before = CalendarUtil.getMilliSecondsShortTime(1, 2, 3, 4);
		NotificationPlugin.scheduleShortTime("t", 4, 1, 2, 3, 4, "m", "k", false, false, "ch", "Local");
		long trigger = onlyTrigger();
		assertTrue(before <= trigger && trigger <= CalendarUtil.getMilliSecondsShortTime(1, 2, 3, 4));
		// Cancelling id 4 empties the alarm list, so onlyTrigger then sees the long-time alarm
		// alone.
		NotificationPlugin.cancelScheduledNotification(4);

		before = CalendarUtil.getMilliSecondsLongTime(1, 2, 3, 4, 5, 6, 7);
		NotificationPlugin.scheduleLongTime("t", 5, 1, 2, 3, 4, 5, 6, 7, "m", "k", false, false, "ch", "Local");
		trigger = onlyTrigger();
		assertTrue(before <= trigger && trigger <= CalendarUtil.getMilliSecondsLongTime(1, 2, 3, 4, 5, 6, 7));
	}

	// Ready on attach; the saved codes (a set, listed in hash order) outlive the controller; cancel and clear drop them
	@Test
	public void loadCancelAndClear() {
		// "ready" from setUp's start is already recorded; this load, with nothing saved yet,
		// records "fail".
		NotificationPlugin.loadNotification();
		NotificationPlugin.scheduleNotification("a", "m", "k", 5, false, false, 11, "ch", "Local");
		NotificationPlugin.scheduleNotification("b", "m", "k", 6, false, false, 12, "ch", "Local");
		// Running start again on the same activity records "ready" again, and the saved codes 11
		// and 12 are kept.
		start(activity);
		NotificationPlugin.loadNotification();
		// After cancelling 11, the next load reports [12].
		NotificationPlugin.cancelScheduledNotification(11);
		NotificationPlugin.loadNotification();
		assertEquals(1, alarms.getScheduledAlarms().size());
		NotificationPlugin.clearAllScheduledNotification();
		// After clearing, the load reports an empty message, which is the last element in the list
		// below, and not "fail".
		NotificationPlugin.loadNotification();

		assertEquals("[ready, fail, ready, [11, 12], [12], ]", events.toString());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	// 1 only when the activity was opened through one of these notifications
	@Test
	public void isOpenUsingNotification() throws Exception {
		// A launch that did not come through a notification reports 0.
		assertEquals(0, NotificationPlugin.isOpenUsingNotification());
		NotificationPlugin.scheduleNotification("Come back", "m", "k", 1, false, false, 9, "ch", "Local");
		// Fires the one-minute alarm so that the notification under id 9 is posted.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Notification posted = shadowOf(notifications).getNotification(9);

		// The posted notification's content intent launches a fresh Activity, and start() makes
		// that activity current; this launch reports 1.
		start(Robolectric.buildActivity(Activity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get());
		assertEquals(1, NotificationPlugin.isOpenUsingNotification());
	}

	// LocalNotificationTest schedules its twelve notifications at their clock times
	@Test
	public void localNotificationTestHarness() {
		// The harness is built on the setUp activity, and the looper is idled before it schedules.
		LocalNotificationTest harness = new LocalNotificationTest(activity);
		ShadowLooper.idleMainLooper();
		harness.setNotification();
		// All twelve alarms are held; two of them are checked at their exact clock times.
		assertEquals(12, alarms.getScheduledAlarms().size());
		alarmFor(CalendarUtil.getMilliSeconds(9, 50, 0, 1));
		alarmFor(CalendarUtil.getMilliSeconds(10, 45, 0, 1));
	}
}
