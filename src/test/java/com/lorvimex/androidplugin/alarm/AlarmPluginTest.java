/*
 * Robolectric tests that drive the static AlarmPlugin API against a shadow AlarmManager. They
 * check the trigger times, types and intervals it schedules, the saved request codes it reports
 * through IAlarmCallback, and what a fired alarm does through AlarmReceiver and AlarmService.
 * setUp makes a built Activity the UnityPlayer.currentActivity, then runs init, idles the main
 * looper and registers the callback, so any work init posts is done before a test schedules
 * anything. Expected times are recomputed with CalendarUtil from the current clock, so the
 * assertions hold whatever time the tests run at.
 */
package com.lorvimex.androidplugin.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lorvimex.androidplugin.test.AlarmTest;
import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {

	private Activity activity;
	/**
	 * Shadow of the activity's AlarmManager; every scheduled alarm the tests inspect is read from
	 * here.
	 */
	private ShadowAlarmManager alarms;
	/**
	 * One entry per load result, in arrival order: the codes string from AlarmLoadComplete, or
	 * "fail" from AlarmLoadFail.
	 */
	private final List<String> loads = new ArrayList<String>();

	private final IAlarmCallback callback = new IAlarmCallback() {
		public void AlarmLoadComplete(String requestCodes) { loads.add(requestCodes); }
		public void AlarmLoadFail() { loads.add("fail"); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		new AlarmPlugin();
		AlarmPlugin.SetDebug(0);
		startSession();
	}

	/**
	 * Runs init, then drains the main looper, then registers the listener. setUp calls it, and
	 * loadAlarmsReportsTheSavedCodes calls it again mid-test to begin a fresh session over the
	 * codes already saved.
	 */
	private void startSession() {
		AlarmPlugin.init();
		ShadowLooper.idleMainLooper();
		AlarmPlugin.setAlarmCallbackListener(callback);
	}

	/**
	 * Returns the first scheduled alarm whose trigger equals the given epoch milliseconds exactly,
	 * or throws with the time and the alarm count. A bare call therefore works as an assertion
	 * that such an alarm exists.
	 */
	private ScheduledAlarm alarmFor(long triggerAtMs) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() == triggerAtMs) return alarm;
		}
		throw new AssertionError("no alarm at " + triggerAtMs + " in " + alarms.getScheduledAlarms().size());
	}

	/**
	 * Epoch milliseconds for a 12-hour clock time, with amOrPm 0 for AM and 1 for PM. at(1, 5, 0,
	 * 0) is 1:05:00 AM, at its next occurrence under CalendarUtil's rule.
	 */
	private static long at(int hour, int minute, int sec, int amOrPm) {
		return CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm).getTimeInMillis();
	}

	// The saved codes are a set, listed in hash order.
	@Test
	public void everySetCallIsHeldAtTheComputedTimeAndItsCodeSaved() {
		// The arguments after the request code are hour, minute, second and AM/PM, the same order
		// that at() takes, so this alarm is looked up as at(1, 5, 0, 0).
		AlarmPlugin.setAlarm(1, 1, 5, 0, 0, "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setExactAlarm(2, 2, 5, 0, 0, "t", "m", "k", "ch", "Alarms");
		// The extra 2 before the clock time is matched below by
		// CalendarUtil.getMilliSecondsAfterDay(2, 3, 5, 0, 0).
		AlarmPlugin.setAlarmAfterDay(3, 2, 3, 5, 0, 0, "t", "m", "k", "ch", "Alarms");
		// For repeating variants the interval in milliseconds follows the AM/PM flag. The per-day
		// variant takes none and is expected to repeat at AlarmManager.INTERVAL_DAY.
		AlarmPlugin.setRepeatingAlarm(4, 4, 5, 0, 1, 60000L, "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setInExactRepeatingAlarm(5, 5, 5, 0, 1, 120000L, "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setInExactPerDayRepeatingAlarm(6, 6, 5, 0, 1, "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setInExactRepeatingAlarmElapseRealTimeWakeUp(7, 7, 5, 0, 1, 180000L, "t", "m", "k", "ch", "Alarms");
		// Lets any scheduling that was posted to the main thread finish before the alarms are
		// counted.
		ShadowLooper.idleMainLooper();

		// Seven distinct request codes give seven separate alarms.
		assertEquals(7, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarmFor(at(1, 5, 0, 0)).getType());
		alarmFor(at(2, 5, 0, 0));
		alarmFor(CalendarUtil.getMilliSecondsAfterDay(2, 3, 5, 0, 0));
		assertEquals(60000L, alarmFor(at(4, 5, 0, 1)).getIntervalMs());
		assertEquals(120000L, alarmFor(at(5, 5, 0, 1)).getIntervalMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(at(6, 5, 0, 1)).getIntervalMs());
		// The elapsed-realtime alarm cannot be found by wall-clock time, so it is picked out by
		// type; if several matched, the last one would win.
		ScheduledAlarm elapsed = null;
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP) elapsed = alarm;
		}
		// Converts the wall-clock target to the elapsed clock, with a 1000 ms tolerance because
		// the two clocks are read at slightly different moments. If the target is 3,600,000 ms
		// after now and elapsedRealtime is 100,000, the trigger should be about 3,700,000.
		assertEquals(SystemClock.elapsedRealtime() + at(7, 5, 0, 1) - System.currentTimeMillis(), elapsed.getTriggerAtMs(), 1000);

		AlarmPlugin.loadAlarms();
		// The report arrives without idling the looper, so loadAlarms calls back synchronously
		// here.
		assertEquals("[1, 2, 3, 4, 5, 6, 7]", loads.get(0));
	}

	@Test
	public void setAlarmRightAfterInit() {
		// A second init, with no looper idle before setAlarm, checks that scheduling does not wait
		// for work that init posts to the main thread.
		AlarmPlugin.init();
		AlarmPlugin.setAlarm(1, 1, 5, 0, 0, "t", "m", "k", "ch", "Alarms");
		alarmFor(at(1, 5, 0, 0));
	}

	// The codes outlive the controller; cancel and remove-all drop them and their alarms
	@Test
	public void loadAlarmsReportsTheSavedCodes() {
		// Nothing has been saved yet, so this first load reports "fail".
		AlarmPlugin.loadAlarms();
		AlarmPlugin.setAlarm(11, 1, 0, 0, 0, "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setAlarm(12, 2, 0, 0, 0, "t", "m", "k", "ch", "Alarms");
		// The fresh init still finds codes 11 and 12, so the next load reports "[11, 12]".
		startSession();
		AlarmPlugin.loadAlarms();
		// Cancelling 11 drops its code and its alarm, leaving the one alarm and the report "[12]".
		AlarmPlugin.cancelAlarm(11);
		AlarmPlugin.loadAlarms();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// After remove-all the load reports an empty string through AlarmLoadComplete, which is
		// the trailing empty element in the expected list, not "fail".
		AlarmPlugin.removeAllSaveAlarm();
		AlarmPlugin.loadAlarms();

		assertEquals("[fail, [11, 12], [12], ]", loads.toString());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	// CalendarUtil: a clock time still ahead today rings today, one already past rings tomorrow
	@Test
	public void alarmRingsTodayOrTomorrow() {
		// One hour ahead of and one hour behind now, with milliseconds zeroed because the plugin
		// only takes whole seconds.
		Calendar ahead = Calendar.getInstance();
		ahead.add(Calendar.HOUR_OF_DAY, 1);
		ahead.set(Calendar.MILLISECOND, 0);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR_OF_DAY, -1);
		past.set(Calendar.MILLISECOND, 0);
		// Calendar.HOUR (0 to 11) and Calendar.AM_PM (0 or 1) give the same 12-hour form the
		// plugin takes.
		AlarmPlugin.setExactAlarm(21, ahead.get(Calendar.HOUR), ahead.get(Calendar.MINUTE), ahead.get(Calendar.SECOND), ahead.get(Calendar.AM_PM), "t", "m", "k", "ch", "Alarms");
		AlarmPlugin.setExactAlarm(22, past.get(Calendar.HOUR), past.get(Calendar.MINUTE), past.get(Calendar.SECOND), past.get(Calendar.AM_PM), "t", "m", "k", "ch", "Alarms");
		// The past time is expected tomorrow. The test holds across midnight: at 00:30 the "past"
		// time 23:30 yesterday is still ahead today, and past plus one day lands on exactly that.
		past.add(Calendar.DAY_OF_MONTH, 1);

		alarmFor(ahead.getTimeInMillis());
		alarmFor(past.getTimeInMillis());
	}

	// The device has an alarm sound and a quiet ring volume
	@Test
	public void firedAlarmPostsNotificationRingsVibratesAndOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a 1000 ms duration with no preparation delay, so a player can
		// be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Collects each MediaPlayer created, so the last one can be checked for playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume 1 starts below the maximum, so the raise to maximum can be seen.
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		AlarmPlugin.enableSound(true);
		AlarmPlugin.enableVibrate(true);
		AlarmPlugin.setAlarm(31, 8, 0, 0, 0, "Nap", "up", "k", "ch", "Alarms");
		// Same request code as the line above; the notification for code 31 carries the second
		// title, "Wake".
		AlarmPlugin.setAlarm(31, 8, 0, 0, 0, "Wake", "up", "k", "ch", "Alarms");
		// Sends the alarm's PendingIntent directly as if it fired, and the idle delivers it.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// Robolectric records started services but does not run them, so the service is built from
		// the started intent and onStartCommand is called by hand.
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create();
		service.get().onStartCommand(started, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the request code, and the title is read from the "android.title"
		// extra.
		assertEquals("Wake", shadowOf(nm).getNotification(31).extras.getString("android.title"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(players.get(players.size() - 1).isPlaying());
		// The ring stream was raised from 1 to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

		// stopAlarm stops AlarmService; the vibration only ends once the built service is
		// destroyed.
		AlarmPlugin.stopAlarm();
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
		// playAlarm rings (AlarmRingManager raises a quiet ring stream) and vibrates as enableSound / enableVibrate say
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		AlarmPlugin.enableSound(false);
		AlarmPlugin.playAlarm();
		Intent quiet = shadowOf(app).getNextStartedService();
		// With sound disabled, the ring volume stays at 1 while vibration still starts.
		Robolectric.buildService(AlarmService.class, quiet).create().get().onStartCommand(quiet, 0, 2);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(shadowOf(vibrator).isVibrating());
		AlarmPlugin.enableSound(true);
		AlarmPlugin.playAlarm();
		Intent loud = shadowOf(app).getNextStartedService();
		ServiceController<AlarmService> ringing = Robolectric.buildService(AlarmService.class, loud).create();
		ringing.get().onStartCommand(loud, 0, 3);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(players.get(players.size() - 1).isPlaying());
		// a later start with neither flag does not keep the stop from ending the ring and the vibration
		ringing.get().onStartCommand(new Intent(), 0, 4);
		ringing.destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(players.get(players.size() - 1).isPlaying());
	}

	// AlarmReceiver posts the notification it carries and starts AlarmService with it, which vibrates
	@Test
	public void alarmReceiverPostsAndStartsService() {
		AlarmPlugin.enableSound(false);
		AlarmPlugin.enableVibrate(true);
		AlarmPlugin.setAlarm(41, 8, 0, 0, 0, "Wake", "up", "k", "ch", "Alarms");
		// Takes the intent saved inside the PendingIntent instead of sending it, so
		// AlarmReceiver.onReceive can be called directly.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		Application app = RuntimeEnvironment.getApplication();
		new AlarmReceiver().onReceive(app, fired);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(41));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		AlarmService service = Robolectric.buildService(AlarmService.class, started).create().get();
		service.onStartCommand(started, 0, 1);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The service has put itself in the foreground with a notification.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void alarmTestHarness() {
		// The harness is given the activity, and the idle lets anything it posted run before its
		// calls.
		AlarmTest harness = new AlarmTest(activity);
		ShadowLooper.idleMainLooper();
		harness.setAlarm();
		// The harness alarm is at 3:15:00 PM and repeats every 120000 ms, two minutes.
		assertEquals(120000L, alarmFor(at(3, 15, 0, 1)).getIntervalMs());
		harness.cancelAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		harness.stopAlarm();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}
}
