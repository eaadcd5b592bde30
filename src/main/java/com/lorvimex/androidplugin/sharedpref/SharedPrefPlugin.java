/*
 * Static bridge that a Unity script calls to store and read SharedPreferences values through a
 * SharedPrefController fragment attached to the current Unity activity. The constructor must run
 * first, because it sets the static activity that every method posts to, and init must follow to
 * attach the controller. Each call does its work on the UI thread: saves are posted and return at
 * once, while loads post a FutureTask and block the caller until the controller's value comes
 * back. Debug toasts are shown along the way while isDebug is set.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SharedPrefPlugin
{

	private static SharedPrefController sharedPrefController;
	/**
	 * Starts true, so the init toast and every call's toast appear until a SetDebug(0) runnable
	 * has run.
	 */
	private static boolean isDebug = true;

	public SharedPrefPlugin()
	{
		// An instance constructor sets a static field: every static method below dereferences
		// activity, so an instance must be created before any of them.
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any nonzero value enables debug: SetDebug(2) sets isDebug and shows "enable
				// debug 2".
				if (val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[SharedPrefPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void init()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The controller gets its activity only when the fragment transaction runs, so
				// it is run at once, before the calls that follow.
				sharedPrefController = new SharedPrefController();
				FragmentManager fm = activity.getFragmentManager();
				// Each init call adds another fragment under the same tag, and the static field
				// keeps the newest one.
				fm.beginTransaction().add(sharedPrefController, "sharedPrefController").commit();
				fm.executePendingTransactions();

				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] Init", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private static Activity activity;

	public static void saveString(final String sharedPrefname, final String dataKey, final String value)
	{
		// Returns before the value is written. Posts run in order, so a load posted later from the
		// same thread sees the write. A save that runs before init's runnable finds
		// sharedPrefController null.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] save string sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " value " + value, Toast.LENGTH_SHORT).show();
				}
				sharedPrefController.saveStringData(sharedPrefname, dataKey, value);
			}
		});
	}

	public static void saveInt(final String sharedPrefname, final String dataKey, final int value)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] save int sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " value " + value, Toast.LENGTH_SHORT).show();
				}
				sharedPrefController.saveIntData(sharedPrefname, dataKey, value); 
			}
		});
	}

	public static void saveArrayString(final String sharedPrefname, final String dataKey, final ArrayList<String> stringSet)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDebug)
				{
					// The list's toString is printed here, before duplicates are dropped by the
					// controller.
					Toast.makeText(activity, "[SharedPrefPlugin] save array string sharedPrefname " + sharedPrefname + " dataKey " + dataKey + " stringSet " + stringSet, Toast.LENGTH_SHORT).show();
				}
				sharedPrefController.saveArrayString(sharedPrefname, dataKey, stringSet);
			}
		});
	}

	public static String loadString(final String sharedPrefname, final String dataKey) // no need to pass default value for string 
	{
		// This toast is posted ahead of the FutureTask, so it shows before the lookup runs.
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] load string value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();
				}
			}
		});

		String value = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>()
		{
			public String call() throws Exception
			{
				return sharedPrefController.loadStringData(sharedPrefname, dataKey);
			}
		});

		// runOnUiThread runs the task at once when already on the UI thread, so get() below then
		// returns without waiting; from another thread, get() blocks until the UI queue reaches
		// the task.
		activity.runOnUiThread(futureResult);
		try
		{
			// A failure inside the controller surfaces as ExecutionException; it is printed and ""
			// is returned, the same result as refused permission or a missing key.
			value = futureResult.get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}

		return value;
	}

	public static int loadInt(final String sharedPrefname, final String dataKey)
	{
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] load int value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();
				}
			}
		});
		int value = 0;

		FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>()
		{
			public Integer call() throws Exception
			{
				return sharedPrefController.loadIntData(sharedPrefname, dataKey);
			}
		});

		activity.runOnUiThread(futureResult);
		try
		{
			// get() unboxes the controller's int; on interruption or failure, value stays 0.
			value = futureResult.get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}

		return value;
	}

	public static ArrayList<String> loadArrayString(final String sharedPrefname, final String dataKey)
	{

		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (isDebug)
				{
					Toast.makeText(activity, "[SharedPrefPlugin] load array string value sharedPrefname " + sharedPrefname + " dataKey " + dataKey, Toast.LENGTH_SHORT).show();
				}
			}
		});

		ArrayList<String> value = null;

		FutureTask<ArrayList<String>> futureResult = new FutureTask<ArrayList<String>>(new Callable<ArrayList<String>>()
		{
			public ArrayList<String> call() throws Exception
			{
				return sharedPrefController.loadArrayString(sharedPrefname, dataKey);
			}
		});

		activity.runOnUiThread(futureResult);
		try
		{
			// null here covers refused permission, an absent key and a failed or interrupted wait
			// alike.
			value = futureResult.get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}

		return value;

	}
}
