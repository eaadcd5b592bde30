/*
 * Exposes static methods for Unity to call, and each one posts its work to the activity's UI
 * thread, so calls run in the order they were made. The constructor must run first because it
 * stores UnityPlayer.currentActivity, which every method uses. Init must run before the vibrate
 * and stop calls, which forward to the fragment it attaches.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class VibratorPlugin
{
	private static Activity activity;
	private static VibratorController vibratorController;
	/**
	 * Starts true, so toasts show until SetDebug(0) turns them off.
	 */
	private static boolean isDebug = true;
	
	public VibratorPlugin()
	{
		activity							=	UnityPlayer.currentActivity;
	}
	
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Only 0 disables debug toasts; any other value, e.g. 2, enables them and shows
				// that value in a toast.
				if(val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[VibratorPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void init()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Each init call attaches a new fragment under the same tag and replaces the
				// reference the other methods use.
				vibratorController			=	new VibratorController();

				FragmentManager fm 			=	activity.getFragmentManager();
				// commit() is asynchronous, so it is run at once: the calls that follow find the
				// fragment attached.
				fm.beginTransaction().add(vibratorController, "vibratorController").commit();
				fm.executePendingTransactions();
				
				if(isDebug)
					Toast.makeText(activity, "[VibratorPlugin] init", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void vibrate(final long duration)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(isDebug)
					Toast.makeText(activity, "[VibratorPlugin] vibrate, duration " + duration, Toast.LENGTH_SHORT).show();
				
				vibratorController.vibrate(duration);
			}
		});
	}
	
	public static void vibrate(final long[] pattern)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(isDebug)
					Toast.makeText(activity, "[VibratorPlugin] vibrate, pattern " + Arrays.toString(pattern), Toast.LENGTH_SHORT).show();
				
				vibratorController.vibratePattern(pattern);
			}
		});
	}
	
	public static void stopVibrate()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(isDebug)
					Toast.makeText(activity, "[VibratorPlugin] stopVibrate", Toast.LENGTH_SHORT).show();
				
				vibratorController.stopVibrate();
			}
		});
	}
}
