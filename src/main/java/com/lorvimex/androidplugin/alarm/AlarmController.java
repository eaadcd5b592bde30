/*
 * Builds alarm notifications and schedules them with AlarmManager as broadcasts to
 * AlarmManagerBroadcastReceiver, packing the built notification, request code and 0/1 vibrate and
 * sound flags into the intent extras. init(), run from onActivityCreated, must come before any
 * other call, because it sets context, am and saveController, which every scheduling and
 * bookkeeping method reads. Each scheduled request code is kept as a string in
 * requestCodeCollection and written through SaveController, so cancelAlarm, removeAllSaveAlarm and
 * loadAlarms can find alarms later. Notifications are built through a channel on Android O and
 * later and through NotificationCompat before that. playAlarm and stopAlarm start and stop
 * AlarmService directly.
 */
package com.lorvimex.androidplugin.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class AlarmController extends Fragment 
{
	/**
	 * Copied into each scheduled intent as "alarmNotificationDebug", so SetDebug only affects
	 * alarms scheduled after it is called.
	 */
	private boolean isDebug = false;	
	private Activity activity;
	private AudioManager audioManager;
	private SaveController saveController;
	/**
	 * Preference file name and key under which SaveController stores the list of request codes.
	 */
	private static final String alarmSharedPref = "alarmSharedPref";
	private static final String alarmRequestCode = "alarmRequestCode";
	private AlarmManager am;
	private IAlarmCallback iAlarmCallback;
	private Context context;
	/**
	 * Shared by both notification builders and pre-incremented on every build. It lives only in
	 * this instance, so it starts again at 0 when the fragment is recreated.
	 */
	private int numMessages = 0;
	/**
	 * Request codes as decimal strings, with no duplicates as long as entries are added only
	 * through SearchAndSaveRequestCode. Every change is written back through saveController, and
	 * loadAlarms may replace the list object.
	 */
	private ArrayList<String> requestCodeCollection = new ArrayList<String>();
	
	//lifecycle of a fragment
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The activity is attached by now, so getActivity() inside init() returns it.
		init(); 
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	//options
	public void SetDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}
	
	//init
	public void init()
	{
		// getActivity() returns null while the fragment is detached, and the next line would then
		// throw.
		activity = getActivity();
		context = activity.getApplicationContext();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		saveController = new SaveController(context);
		if(audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	//Callback 
	public void setAlarmCallBackListener(IAlarmCallback iAlarmCallback) {
		this.iAlarmCallback = iAlarmCallback;
 	}
	 
 
	//Notification ----------------------------------------------------------------------
	public Notification createSimpleNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound, String channelID, String ChannelName)
	{
        Notification newNotification;
		// Channels exist only from Android O on, so older versions take the NotificationCompat
		// path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			newNotification = createNewSimpleNotification(requestCode,title, message, tickerMessage, enableVibrate, enableSound, channelID, ChannelName);
		}
		else
		{
			newNotification = createSimpleOldNotification(requestCode,title, message, tickerMessage, enableVibrate, enableSound);
		} 
		return newNotification;
	} 
	
	@SuppressLint("WrongConstant")
	public Notification createSimpleOldNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound)
	{
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
        
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(tickerMessage);

		Resources res = context.getResources();
		// getIdentifier looks the resources up by name in the app package and returns 0 when no
		// resource of that name exists.
		int icon = res.getIdentifier("ic_launcher", "drawable", activity.getPackageName());		
		int notificationAlertToneId = res.getIdentifier("alert", "raw", activity.getPackageName());		
		mBuilder.setSmallIcon(icon);
		// The first notification built shows 1, the second 2, and so on, counting across all
		// alarms.
		mBuilder.setNumber(++numMessages);
		// Ongoing and not auto-cancelled, so the notification stays until cancelAlarm or
		// removeAllSaveAlarm cancels it by its request code.
		mBuilder.setAutoCancel(false);
		mBuilder.setOngoing(true);
		// The first value is the delay before vibrating, so the device waits 1 s, vibrates 1 s,
		// waits 1 s, vibrates 1 s and waits 1 s.
		if(enableVibrate)	mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 }); // vibration 
        mBuilder.setLights(Color.RED, 3000, 3000); // flashing LED 
		
		if(enableSound)
		{
			Uri notificationAlertTone = Uri.parse("android.resource://" + activity.getPackageName() + "/" + notificationAlertToneId);
			mBuilder.setSound(notificationAlertTone);
		}
		   
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		// Targets the hosting activity's own class and carries isOpenByNotification=1 for the
		// launched activity to read.
		Intent notificationIntent = new Intent(activity, activity.getClass());
		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");
		notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		 
		// Using the request code keeps the content intents of different alarms apart.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
		// code.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent); 
		
		return mBuilder.build();
	}
	 
	@SuppressLint("WrongConstant")
	public Notification createNewSimpleNotification(int requestCode, String title, String message, String tickerMessage, boolean enableVibrate, boolean enableSound, String channelID, String ChannelName)
	{
		// Lights are always requested, and the vibrate flag is turned into the 0/1 form that
		// createChannel compares against.
		int enableLights = 1;
		int enableVibration = enableVibrate ? 1 : 0;
	    // The channel is registered before the builder is given channelID, so the id names an
	    // existing channel when the notification is posted.
	    createChannel( channelID, ChannelName, enableLights, enableVibration, enableVibrate, enableSound);
        Notification.Builder mBuilder = new Notification.Builder(getContext(), channelID); 
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(tickerMessage);

		Resources res = context.getResources();
		int icon = res.getIdentifier("ic_launcher", "drawable", activity.getPackageName());		
		int notificationAlertToneId = res.getIdentifier("alert", "raw", activity.getPackageName());		
		mBuilder.setSmallIcon(icon);
		mBuilder.setNumber(++numMessages);
		mBuilder.setAutoCancel(false);
		mBuilder.setOngoing(true);
		if(enableVibrate)	mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 }); // vibration 
        mBuilder.setLights(Color.RED, 3000, 3000); // flashing LED 
		// From Android O on, the sound and vibration the user hears come from the channel
		// settings, not from this builder.
		if(enableSound)
		{
			Uri notificationAlertTone = Uri.parse("android.resource://" + activity.getPackageName() + "/" + notificationAlertToneId);
			mBuilder.setSound(notificationAlertTone);
		}
		  
		Intent notificationIntent = new Intent(activity, activity.getClass());
		notificationIntent.putExtra("isOpenByNotification", 1);
		notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");
		notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		 
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent); 
		 
		return mBuilder.build();
	}
	
	
	// Channel
	public void createChannel(String channelID, String channelName, int enableLights, int enableVibration, boolean enableVibrate, boolean enableSound)
	{
		// On versions before O this method does nothing, so calling it directly there is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
			// Only the value 1 enables lights or vibration; any other value, including 2, disables
			// them.
			if (enableLights==1) 
			{
				notificationChannel.enableLights(true);
			}
			else
			{
				notificationChannel.enableLights(false);
			}
			
			if (enableVibration ==1) 
			{
				notificationChannel.enableVibration(true);
			}
			else
			{
				notificationChannel.enableVibration(false);
			}
			
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(false);
			
			// The pattern is set only by the boolean, separately from the int flag that switches
			// vibration on.
			if (enableVibrate) 
			{
				notificationChannel.setVibrationPattern(new long[] { 1000, 1000, 1000, 1000, 1000 });
			}
			 
			Resources res = getActivity().getResources();
			res.getIdentifier("alert", "raw", getActivity().getPackageName());		
			
			if (enableSound) 
			{
				// A channel with sound uses the device's default alarm ringtone with alarm usage,
				// not the packaged "alert" tone.
				Uri notificationAlertTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	    		AudioAttributes audioAttri = new AudioAttributes. Builder().setUsage(AudioAttributes.USAGE_ALARM).build();
	    		notificationChannel.setSound(notificationAlertTone, audioAttri);
			} 
			else
			{
				// A channel keeps the default notification sound unless it is cleared.
				notificationChannel.setSound(null, null);
			}
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			// Once a channel id exists, creating it again does not change its sound, vibration or
			// importance, so new settings need a different channelID.
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}
	

	//set Alarm -------------------------------------------------------------------------
    public void setAlarm(int requestCode, int hour, int minute, int sec, int amOrPm, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {	    	
    	// The notification is built with vibration and sound off. hasVibrate and hasSound travel
    	// instead as 0/1 extras, which the receiver forwards to AlarmService. On O and later this
    	// also creates the channel without sound.
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Read by the receiver, which takes missing extras as not one-time.
        intent.putExtra("onetime", Boolean.TRUE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        // Uses the same request code as the notification content intent. cancelAlarm finds this
        // PendingIntent again with an intent for the same receiver class and the same code,
        // because extras play no part in matching.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm);
        // From API 19 on, set() is inexact, and the system may defer delivery to batch it with
        // other alarms.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        // Recorded after scheduling. Scheduling a code that is already listed replaces the pending
        // alarm but does not add a second entry.
        SearchAndSaveRequestCode(requestCode);
    }

    public void setExactAlarm(int requestCode, int hour, int minute, int sec, int amOrPm, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm);
        // setExact asks for delivery at the given time instead of allowing it to be batched like
        // set().
        am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi); 
        SearchAndSaveRequestCode(requestCode);
    }  
    
    public void setAlarmAfterDay(int requestCode, int day, int hour, int minute, int sec, int amOrPm, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Here the trigger time comes back directly as epoch milliseconds instead of as a
        // Calendar.
        long targetTime = CalendarUtil.getMilliSecondsAfterDay(day, hour, minute, sec, amOrPm);
        am.setExact(AlarmManager.RTC_WAKEUP, targetTime, pi);
        SearchAndSaveRequestCode(requestCode);
    }  
    
    public void setInExactRepeatingAlarm(int requestCode, int hour, int minute, int sec, int amOrPm, long delay, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm); 
        // delay is the repeat interval in milliseconds, so 3600000 asks for about hourly repeats,
        // timed inexactly by the system.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), delay, pi);  
        SearchAndSaveRequestCode(requestCode);
    } 
    
    public void setInExactPerDayRepeatingAlarm(int requestCode, int hour, int minute, int sec, int amOrPm, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm); 
        // INTERVAL_DAY is 86400000 ms, so after the first trigger the alarm repeats about once a
        // day.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        SearchAndSaveRequestCode(requestCode); 
    }
    
    public void setRepeatingAlarm(int requestCode, int hour, int minute, int sec, int amOrPm, long delay, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String ChannelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, ChannelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm); 
        // From API 19 on, setRepeating is also delivered inexactly, like setInexactRepeating.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delay, pi);
        SearchAndSaveRequestCode(requestCode);
    }
    
    
    public void setInExactRepeatingAlarmElapseRealTimeWakeUp(int requestCode, int hour, int minute, int sec, int amOrPm, long delay, String alarmTitle, String alarmMessage, String alarmTickerMessage, boolean hasVibrate, boolean hasSound, String channelID, String channelName)
    {
    	Notification notification = createSimpleNotification(requestCode, alarmTitle, alarmMessage, alarmTickerMessage, false, false, channelID, channelName);
    	Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", requestCode);
        intent.putExtra("alarmNotification", notification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        intent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
        intent.putExtra("alarmHasSound", hasSound ? 1 : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// Suppose the calendar time is 90000 ms after now and the device has been up for 500000
    	// ms. The first trigger then falls at 590000 ms on the boot clock. A calendar time already
    	// past gives a first trigger before now.
    	Calendar calendar =CalendarUtil.getCalendarAlarm(hour, minute, sec, amOrPm);  
        // ELAPSED_REALTIME_WAKEUP measures time since boot, so the wall-clock time is turned into
        // the same moment on that clock.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (calendar.getTimeInMillis() - System.currentTimeMillis()), delay, pi); 
        SearchAndSaveRequestCode(requestCode);
    } 
    //--------------------------------------------------------------------------
     
    public void stopAlarm()
	{  
	    // Stops AlarmService whichever alarm or playAlarm call started it.
	    Intent stopIntent = new Intent(context, AlarmService.class);
	    context.stopService(stopIntent);
	} 
	
	public void playAlarm(boolean hasVibrate, boolean hasSound)
	{
		// Starts the service right away with the same 0/1 flags the receiver forwards, but without
		// a notification or id extra.
		Intent startIntent = new Intent(context, AlarmService.class);
		startIntent.putExtra("alarmHasVibrate", hasVibrate ? 1 : 0);
		startIntent.putExtra("alarmHasSound", hasSound ? 1 : 0);
		context.startService(startIntent);
	}  
    
	//Save alarm
	private void SearchAndSaveRequestCode(int requestCode)
	{
		// A linear string search, so a code already present is neither added again nor re-saved.
		if(!searchRequestCode(requestCode))
		{
			requestCodeCollection.add(String.valueOf(requestCode) );
			// The whole list is written each time, not only the new entry.
			saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);
		}
	}
	
	public void cancelAlarm(int requestCode)
	{
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
    	// Flag 0 returns the existing PendingIntent for this receiver and request code, whichever
    	// set method created it. Cancelling the notification by requestCode matches the id the
    	// receiver posts it under.
    	PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
    	am.cancel(sender);     
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(requestCode);  
		// Removes the code and saves the list even if no alarm was found for it.
		searchAndRemoveRequestCode(requestCode); 
	}
  
	public void removeAllSaveAlarm()
	{
		Intent intent;
		PendingIntent sender;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(requestCodeCollection!=null)
		{ 
			for(String reqCode: requestCodeCollection)
			{
				intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		    	// Each stored string is parsed back to an int, and a non-numeric entry would throw
		    	// NumberFormatException here.
		    	sender = PendingIntent.getBroadcast(context, Integer.parseInt(reqCode), intent, 0);
		    	am.cancel(sender); 
		    	notificationManager.cancel(Integer.parseInt(reqCode));
			}
		}
		// The list is cleared and the now empty list is saved, so a later loadAlarms reports "".
		requestCodeCollection.clear();	
		saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);	
	}  
	
	
	public void loadAlarms()
	{
		// Cleared first, so when loading fails the in-memory list stays empty and later cancel-all
		// calls reach nothing.
		requestCodeCollection.clear();
		ArrayList<String> temp;
		if(saveController!=null) 
		{
			temp = saveController.loadArrayString(alarmSharedPref, alarmRequestCode);
			if(temp!=null)
			{
				// Replaces the list object with the loaded one, so later additions go to the
				// loaded list.
				requestCodeCollection = temp;	
				if(iAlarmCallback!=null)
				{
					// The callback receives the list in ArrayList.toString form, for example "[3,
					// 7]", or "" when the saved list is empty.
					if(requestCodeCollection.size()>0)
						iAlarmCallback.AlarmLoadComplete(requestCodeCollection.toString());
					else
						iAlarmCallback.AlarmLoadComplete("");
					
				}	
			}		
			else
			{
				if(iAlarmCallback!=null)
				{
					 // A null result from SaveController counts as a failed load.
					 iAlarmCallback.AlarmLoadFail();			
				}	
				
			}	
		}
		else
		{
			// saveController is still null when init() has not run yet.
			if(iAlarmCallback!=null) 
			{
				 iAlarmCallback.AlarmLoadFail();			
			} 
		}
	}
	
	//utils
  public boolean searchRequestCode(int requestCode)
  {
	  // The codes are compared as decimal strings, so 7 matches "7" and -7 matches "-7".
	  String toSearch =String.valueOf(requestCode);
	  
	  if(requestCodeCollection!=null)
		{
			for(String reqCode: requestCodeCollection)
			{ 
				if(toSearch.equals(reqCode))
					return true;
			}		
		}
	  
	  return false;
  }
       
  public void searchAndRemoveRequestCode(int requestCode)
  {
	  String toSearch =String.valueOf(requestCode);
	  String curRequestCode;
	  if(requestCodeCollection!=null)
		{
		  // len is taken once, which works only because the loop breaks right after the single
		  // remove. Just the first match is removed.
		  int len = requestCodeCollection.size();
			for(int i=0; i< len; i++)
			{
				curRequestCode = requestCodeCollection.get(i);
				if(toSearch.equals(curRequestCode))
				{
					requestCodeCollection.remove(i);
					break;
				}
			}	
		} 
	  // Saves even when nothing was removed, and like the other save calls it needs init() to have
	  // set saveController.
	  saveController.saveArrayString(alarmSharedPref, alarmRequestCode, requestCodeCollection);		
  }
      
}
