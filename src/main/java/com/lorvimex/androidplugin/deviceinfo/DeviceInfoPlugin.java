/*
 * Gives Unity scripts static, blocking access to a DeviceInfoController fragment attached to the
 * current Unity activity. The constructor captures the activity and init adds the controller.
 * After that, each value getter posts an optional debug toast, wraps the matching controller call
 * in a FutureTask, posts it to the UI thread and waits on get(). The fragment is thus touched only
 * on the UI thread while the caller receives a plain return value. Failures inside the task are
 * printed, and the getter falls back to an empty string or false. setDeviceInfoCallbackListener
 * and getAdvertisingId return at once, and the advertising id arrives later through the callback.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DeviceInfoPlugin
{
	/**
	 * Set by the constructor and read by every static method, so an instance must be created
	 * first.
	 */
	private static Activity activity;
	/**
	 * Shared by all getters; null until init's runnable has run on the UI thread.
	 */
	private static DeviceInfoController deviceInfoController;
	/**
	 * Starts true and is changed only by SetDebug; each method checks it before showing a toast.
	 */
	private static boolean isDebug = true;
	
	public DeviceInfoPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	// Zero disables the toasts; any other value enables them and shows the value.
            	if(val == 0)
            		isDebug = false;
            	else 
            	{
            		isDebug = true;
            		Toast.makeText(activity, "[DeviceInfoPlugin] enable debug " + val  , Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	public static void init()
	{
		// Adds the controller as a headless fragment and attaches it at once, so the getters can
		// use it right after; its telephony setup runs in onActivityCreated.
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				deviceInfoController = new DeviceInfoController();					
				FragmentManager fm = activity.getFragmentManager();							
				fm.beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
				fm.executePendingTransactions();
				
				if(isDebug)
					Toast.makeText(activity, "[deviceInfoController] init", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Posted to the UI thread like init, so when called later from the same thread it runs after
	 * init's runnable.
	 */
	public static void setDeviceInfoCallbackListener(final IDeviceInfoCallback ideviceInfoCallback)
	{
        
    	
        activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	
            	deviceInfoController.setDeviceInfoCallbackListener(ideviceInfoCallback);

            	if(isDebug)
            		Toast.makeText(activity, "[DeviceInfoPlugin] setDeviceInfoCallbackListener", Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	public static String getAndroidId(final int type)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Android id.. type" + type, Toast.LENGTH_SHORT).show();
			}
		});
		
		// Returned unchanged when the task fails or the wait is interrupted.
		String androidId = "";

		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
			public String call() throws Exception 
			{
				return deviceInfoController.getAndroidId(type);
			}
		});
		
		// runOnUiThread runs the task at once when already on the UI thread and otherwise queues
		// it behind earlier posts such as init's runnable, so get() below does not wait on itself.
		activity.runOnUiThread(futureResult);
		
		try {
			// Blocks the calling thread until the controller call on the UI thread completes; an
			// exception thrown by the controller arrives here as ExecutionException.
			androidId = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return androidId;
	}
    
    public static String getTelephonyDeviceId()
	{
    	activity.runOnUiThread(new Runnable()
    	{
			public void run() 
			{
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Device id...", Toast.LENGTH_SHORT).show();
			}
		});
		
		String telephonyDeviceId = "";
		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
			public String call() throws Exception 
			{
				return deviceInfoController.getTelephonyDeviceId();
			}
		});
		
		activity.runOnUiThread(futureResult);
		
		try {
			telephonyDeviceId = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		// Holds the text "null" when the manager has no device id, as built by the controller.
		return telephonyDeviceId;
    }
    
    public static String getSecureAndroidId()
	{
    	activity.runOnUiThread(new Runnable()
    	{
			public void run() 
			{
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Secure Android id...", Toast.LENGTH_SHORT).show();
			}
		});
		
		String androidId = "";
		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{
			public String call() throws Exception 
			{
				return deviceInfoController.getSecureAndroidId();
			}
		});
		
		activity.runOnUiThread(futureResult);
		
		try {
			androidId = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		// Empty either when the controller's permission check fails or when the task fails.
		return androidId;
    }
    
    public static String getTelephonySimSerialNumber()
	{
    	activity.runOnUiThread(new Runnable()
    	{
			public void run() 
			{
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Sim Serial Number...", Toast.LENGTH_SHORT).show();
			}
		});

		String telephonySimSerialNumber = "";
		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{  
			public String call() throws Exception 
			{   
				return deviceInfoController.getTelephonySimSerialNumber();
			}
		});
		
		activity.runOnUiThread(futureResult);
		
		try {
			telephonySimSerialNumber = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		return telephonySimSerialNumber;
    }
    
    public static String getPhoneNumber()
	{
    	activity.runOnUiThread(new Runnable()
    	{
			public void run() 
			{
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Phone Number...", Toast.LENGTH_SHORT).show();
			}
		});

		String phoneNumber = "";
		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{  
			public String call() throws Exception 
			{   
				return deviceInfoController.getPhoneNumber();
			}
		});
		
		
		activity.runOnUiThread(futureResult);
		
		try {
			phoneNumber = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		// May be null, since the controller passes the line number through unchanged.
		return phoneNumber;
    }
    
    public static void getAdvertisingId()
	{
    	activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	// Only starts the controller's background lookup; the id or failure comes back
            	// through the listener set earlier, so set it before calling this.
            	deviceInfoController.getAdvertisingId();    		
            	
            	if(isDebug)
            		Toast.makeText(activity, "[DeviceInfoPlugin] getting Advertising Id...", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public static String generateUniqueId()
	{
    	activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if(isDebug)
            		Toast.makeText(activity, "[DeviceInfoPlugin] generating Unique Id...", Toast.LENGTH_SHORT).show();
            }
        });

		String uniqueId = "";
		
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() 
		{  
			public String call() throws Exception 
			{   
				// The controller returns an empty string when phone-state permission is missing,
				// and this getter passes that on.
				return deviceInfoController.generateUniqueId();
			}
		});
		
		activity.runOnUiThread(futureResult);
		
		try {
			uniqueId = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		return uniqueId;
    }
    
    public static boolean checkSim()
	{
    	activity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if(isDebug)
            		Toast.makeText(activity, "[DeviceInfoPlugin] checking Sim if present...", Toast.LENGTH_SHORT).show();
            }
        });

		boolean hasSim = false;
		
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() 
		{  
			public Boolean call() throws Exception 
			{   
				return deviceInfoController.checkSim();
			}
		});
		
		activity.runOnUiThread(futureResult);
		
		try {
			// Auto-unboxes the task's Boolean; on failure hasSim keeps its false default, the same
			// answer as a missing SIM.
			hasSim = futureResult.get();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (ExecutionException e) 
		{
			e.printStackTrace();
		}
		
		return hasSim;
    }
}
