package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Static bridge for Unity. Every call is posted to the activity's UI thread and forwarded to a
 * NotificationController fragment, so the work runs after the call returns. The exception is
 * isOpenUsingNotification, which waits for its result.
 */
public class NotificationPlugin 
{
	/**
	 * Set only by the constructor. Every static method dereferences it, so an instance must be
	 * created before any static call.
	 */
	private static Activity activity = null;
	/**
	 * Assigned inside init()'s UI-thread task. Tasks posted from one thread run in the order
	 * posted, so calling init() before the other methods from the same thread is enough for them
	 * to find this field set.
	 */
	private static NotificationController notificationController;
	/**
	 * Starts true, so debug toasts show until SetDebug(0) runs. It is read and written only inside
	 * UI-thread tasks.
	 */
	private static boolean isDebug = true;

    /**
	 * Default Constructor
	 *
	 * Make the gameActivity as Activity
     */
	public NotificationPlugin()
	{
    	activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * use this if need to show debug message or not
	 *
	 * @param val if not 0 then enable log
     */
	public static void SetDebug(final int val)
	{
		// The flag changes on the UI thread in order with the tasks already queued, so calls made
		// before SetDebug still see the old value.
		activity.runOnUiThread(new Runnable()
        	{			
				@Override
				public void run() 
				{
						// Any non-zero value, negatives included, turns debugging on.
						if(val==0)
						{
							isDebug = false;
						}
						else
						{
							isDebug = true;
							Toast.makeText(activity, "[NotificationPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
						}
				}		
		    }
		);
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable()
		    {			
				@Override
				public void run() 
				{
					// Calling init() again replaces this field with a new controller and adds
					// another fragment under the same tag.
					notificationController = new NotificationController();
					FragmentManager fm = activity.getFragmentManager();
					// commit() only schedules the transaction. The field above is usable at once,
					// but the fragment attaches on a later UI-thread pass.
					fm.beginTransaction().add(notificationController, "notificationController").commit();
					
					if(isDebug==true)
						Toast.makeText(activity, "[NotificationPlugin] init", Toast.LENGTH_SHORT).show();
				}		
		    }
		);
	}
	
	public static void loadNotification()
	{
		activity.runOnUiThread(new Runnable()
	    	{			
				@Override
				public void run() 
		    	{
		    		// Needs init() to have been called first; otherwise notificationController is
		    		// null and this throws on the UI thread.
		    		notificationController.loadAlarms();
		    		if(isDebug==true)
		    			Toast.makeText(activity, "[NotificationPlugin] load notifications", Toast.LENGTH_SHORT).show();
	    		}
	    	}
		);
	}

	public static void setNotificationCallbackListener(final INotificationCallback notificationCallback)
	{
		activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					notificationController.setNotificationCallback(notificationCallback);
					if(isDebug==true)
						Toast.makeText(activity, "[NotificationPlugin] setNotificationCallback", Toast.LENGTH_SHORT).show();
				}
			}
		);
	}
	
	 /** after passing the delay seconds will make it notify and optional if it will vibrate or not
     *
     * @param notificationTitle the title of the local notification
     * @param notificationMessage the message displayed on the local notification
     * @param notificationTickerMessage the ticker message of notification 
     * @param delay the time of delay before showing notification
     * @param enableVibrate if true will make the phone vibrate
     * @param enableSound if true will make the phone make a sound
     * @param requestCode the unique ID of notification
     * @param channelID the channelID of notification
     * @param ChannelName the title of channelID(channel)
     */
	public static void scheduleNotification(final String notificationTitle, final String notificationMessage, final String notificationTickerMessage, final int delay, final boolean enableVibrate, final boolean enableSound, final int requestCode, final String channelID,  final String ChannelName)
	{
			activity.runOnUiThread(new Runnable()
		        	{			
						@Override
						public void run() 
						{
							// The controller takes the debug flag as an int, 1 or 0. Its argument
							// order also differs from this method's: requestCode comes second and
							// delay comes after enableSound.
							if(isDebug == true)
								notificationController.scheduleNotification(notificationTitle, requestCode, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, delay, 1, channelID, ChannelName);
							else
								notificationController.scheduleNotification(notificationTitle, requestCode, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, delay, 0, channelID, ChannelName);
							if(isDebug==true)
								Toast.makeText(activity, "start scheduleNotification intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " delay " + delay, Toast.LENGTH_SHORT).show();
						}		
				    }
			);
	}

	/** This will allow us to specify the hour, minute, second, AM_PM of notification
	 *
	 * @param notificationTitle the title of the local notification
	 * @param notificationMessage the message displayed on the local notification
	 * @param notificationTickerMessage the ticker message of notification
	 */
	public static void scheduleSpecificNotification(final String notificationTitle, final int requestCode, final int hour, final int minute, final int sec, final int AM_PM, final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound, final String channelID, final String ChannelName)
	{
		activity.runOnUiThread(new Runnable()
		        	{			
						@Override
						public void run() 
						{
							// The hour, minute, sec and AM_PM ints select a different
							// scheduleNotification overload from the delay-based one.
							if(isDebug == true)
								notificationController.scheduleNotification(notificationTitle, requestCode, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 1, channelID, ChannelName);
							else
								notificationController.scheduleNotification(notificationTitle, requestCode, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 0, channelID, ChannelName);
							if(isDebug==true)
								Toast.makeText(activity, "start scheduleNotification intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " hour " + hour + " minute " + minute + " sec " + sec + " am or pm " + AM_PM, Toast.LENGTH_SHORT).show();
						}		
				    }
				);
	}

	/** This will allow us to specify the hour, minute, second, AM_PM of notification
	 *  The only difference here is it will be notify every day at the time you specify
	 * @param notificationTitle the title of the local notification
	 * @param notificationMessage the message displayed on the local notification
	 * @param notificationTickerMessage the ticker message of notification
	 */
	public static void scheduleEveryDay(final String notificationTitle, final int requestCode, final int hour, final int minute, final int sec, final int AM_PM, final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound, final String channelID, final String ChannelName)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isDebug == true)
					notificationController.scheduleNotificationEveryDay(notificationTitle, requestCode, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 1, channelID, ChannelName);
				else
					notificationController.scheduleNotificationEveryDay(notificationTitle, requestCode, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 0, channelID, ChannelName);
				if(isDebug==true)
					Toast.makeText(activity, "start scheduleEveryDay intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " hour " + hour + " minute " + minute + " sec " + sec + " am or pm " + AM_PM, Toast.LENGTH_SHORT).show();
			}
		}
		);
	}


	/** This will allow us to specify the day, hour, minute, second, AM_PM of notification
	 *
	 * @param notificationTitle the title of the local notification
	 * @param notificationMessage the message displayed on the local notification
	 * @param notificationTickerMessage the ticker message of notification
	 */
	public static void scheduleAfterDay(final String notificationTitle, final int requestCode, final int day, final int hour, final int minute, final int sec, final int AM_PM,  final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound, final String channelID, final String ChannelName)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isDebug == true)
					notificationController.scheduleNotificationAfterDay(notificationTitle, requestCode, day, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 1, channelID, ChannelName);
				else
					notificationController.scheduleNotificationAfterDay(notificationTitle, requestCode, day, hour, minute, sec, AM_PM, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 0, channelID, ChannelName);
				if(isDebug==true)
					Toast.makeText(activity, "start scheduleNotificationAfterDay intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " day " + day + " hour " + hour + " minute " + minute + " sec " + sec + " am or pm " + AM_PM, Toast.LENGTH_SHORT).show();
			}
		}
		);
	}

	/** This will allow us to specify the day, hour, minute, and second of notification
	 *  The only difference here is it's Time Base
	 * @param notificationTitle the title of the local notification
	 * @param notificationMessage the message displayed on the local notification
	 * @param notificationTickerMessage the ticker message of notification
	 */
	public static void scheduleShortTime(final String notificationTitle, final int requestCode, final int day, final int hour, final int minute, final int sec, final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound, final String channelID, final String ChannelName)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isDebug == true)
					notificationController.scheduleNotificationShortTime(notificationTitle, requestCode, day, hour, minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 1, channelID, ChannelName);
				else
					notificationController.scheduleNotificationShortTime(notificationTitle, requestCode, day, hour, minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 0, channelID, ChannelName);
				if(isDebug==true)
					Toast.makeText(activity, "start scheduleNotificationShortTime intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " day " + day + " hour " + hour + " minute " + minute + " sec "  + sec , Toast.LENGTH_SHORT).show();
			}
		}
		);
	}


	/** This will allow us to specify the year, month, week, day, hour, and second where notification triggers
	 *  The only difference here is it will be uniquely trigger once at specific time you specify
	 * @param notificationTitle the title of the local notification
	 * @param notificationMessage the message displayed on the local notification
	 * @param notificationTickerMessage the ticker message of notification
	 */
	public static void scheduleLongTime(final String notificationTitle, final int requestCode, final int year, final int month, final int week, final int day, final int hour, final int minute, final int sec,  final String notificationMessage, final String notificationTickerMessage, final boolean enableVibrate, final boolean enableSound, final String channelID, final String ChannelName)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isDebug == true)
					notificationController.scheduleNotificationLongTime(notificationTitle, requestCode, year, month, week, day, hour, minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 1, channelID, ChannelName);
				else
					notificationController.scheduleNotificationLongTime(notificationTitle, requestCode, year, month, week, day, hour, minute, sec, notificationMessage, notificationTickerMessage, enableVibrate, enableSound, 0, channelID, ChannelName);
				if(isDebug==true)
					Toast.makeText(activity, "start scheduleNotificationLongTime intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + "year" + year + " month " + month + " weeks " + week + " day " + day + " hour " + hour + " minute " + minute + " sec " + sec + " am or pm " , Toast.LENGTH_SHORT).show();
			}
		}
		);
	}


	/** to cancel the scheduled notification with the specify ID
     *
     * @param requestCode the unique ID of notification 
     */
	public static void cancelScheduledNotification(final int requestCode)
	{
		activity.runOnUiThread(new Runnable()
        	{			
				@Override
				public void run() 
				{
					// 1 when debugging, 0 otherwise, matching what the scheduling methods pass.
					// Here the toast shows before the controller call, so it appears even if
					// cancelling throws.
					int debugMode = 0;
					if(isDebug == true)
					{
						debugMode = 1;
						Toast.makeText(activity, "LocalNotification: canceling Notification requestCode " + requestCode, Toast.LENGTH_SHORT).show();
					}
					notificationController.cancelScheduledNotification(requestCode, debugMode);
				}		
		    }
		);
	}

    /** remove all scheduled notification
     *
     */
	public static void clearAllScheduledNotification()
	{
		activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					notificationController.removeAllSaveAlarm();
					if(isDebug==true)
						Toast.makeText(activity, "LocalNotificationPlugin: clearAllScheduledNotification", Toast.LENGTH_SHORT).show();
				}
			}
		);
	}

	/**
	 * Returns the controller's GetExtra() value, read on the UI thread. It returns 0 when the wait
	 * is interrupted or the task throws.
	 */
	public static int isOpenUsingNotification()
	{
		int extra = 0;
		final FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>()
		{
			@Override
			public Integer call() throws Exception
			{
				return notificationController.GetExtra();
			}
		});

		// From the UI thread this runs the task immediately, so get() below returns at once. From
		// any other thread the caller waits until the UI thread reaches the task.
		activity.runOnUiThread(futureResult);

		try
		{
			// Waits with no timeout.
			extra = futureResult.get();
		}
		catch (InterruptedException e)
		{
			// An interrupted wait leaves extra at 0.
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			// Exceptions from GetExtra(), such as a null controller before init(), arrive here
			// wrapped, and extra stays 0.
			e.printStackTrace();
		}
		return extra;
	}

}
