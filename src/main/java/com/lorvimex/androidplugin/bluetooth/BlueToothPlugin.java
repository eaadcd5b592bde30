/*
 * Static bridge that Unity code calls to drive one BluetoothController fragment on the Android UI
 * thread. A BlueToothPlugin must be constructed once first, because the constructor stores the
 * current Unity activity that every static method uses to reach the UI thread. initBlueTooth then
 * creates the controller, and each later call forwards to it inside runOnUiThread, so calls made
 * from one thread reach the controller in the order they were made. Action methods return at once,
 * while the getters queue a FutureTask and block until the UI thread has produced the value. While
 * isDebug is true, each call also shows a short Toast naming itself.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BlueToothPlugin {

	/**
	 * Set only by the constructor and used by every static method, so it is null until a
	 * BlueToothPlugin has been constructed.
	 */
	private static Activity activity;
	/**
	 * Created on the UI thread by initBlueTooth; every method that forwards to it assumes that
	 * call was queued first.
	 */
	private static BluetoothController bluetoothController;
	/**
	 * Starts true, so debug toasts show until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;

	public BlueToothPlugin()
	{
		activity = UnityPlayer.currentActivity;
	}
	
	/**
	 * Zero turns toasts off; any other value turns them on and echoes that value, so SetDebug(2)
	 * shows "enable debug 2". The flag is written on the UI thread, where the toast checks also
	 * read it.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if( val == 0)
					isDebug = false;
				else
				{
					isDebug = true;
					Toast.makeText(activity, "enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Creates the controller and attaches it as a headless fragment under the tag "myBlueTooth",
	 * so it can receive onActivityResult and lifecycle calls. The commit is run at once, so the
	 * fragment is attached to the activity when the calls that follow run.
	 */
	public static void initBlueTooth() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController = new BluetoothController();
				final FragmentManager fm = activity.getFragmentManager();
				fm.beginTransaction().add(bluetoothController,"myBlueTooth").commit();
				fm.executePendingTransactions();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] InitBlueTooth", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	
	}

	/**
	 * Stores the listener that the controller's handler calls on connection changes; a second call
	 * replaces the first listener.
	 */
	public static void setConnectionCallbackListener(final IConnectionCallback connectionCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.setConnectionCallbackListener(connectionCallback);
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] setConnectionCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Stores the listener that receives sent, received and log text from the controller.
	 */
	public static void setDataCallbackListener(final IDataCallback dataCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.setDataCallbackListener(dataCallback);
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] setDataCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Prompts only when the device is not already discoverable; the user's answer comes back in
	 * the controller's onActivityResult.
	 */
	public static void ensureDiscoverable() {		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.ensureDiscoverable();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] ensureDiscoverable", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns false when Bluetooth is off, and also when the wait is interrupted or the check
	 * throws, because both exceptions are only printed.
	 */
	public static boolean checkBlueTooth()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] checking BlueTooth...", Toast.LENGTH_SHORT).show();
				}
			}
		});		
		boolean isEnable = false;
		
		FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return bluetoothController.checkIfEnable();
			}
		});
		
		// runOnUiThread runs the task at once when called on the UI thread and queues it
		// otherwise. Either way, get() below returns only after the task has run behind any
		// earlier queued calls, including initBlueTooth.
		activity.runOnUiThread(futureResult);
	
		try {
			isEnable = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return isEnable;
	}
	
	/**
	 * Shows the system enable prompt; if the user accepts, the controller's onActivityResult
	 * starts the server.
	 */
	public static void notifyUserToEnableBlueTooth()
	{		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.notifyUserToEnableBlueTooth();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] notifyUserToEnableBlueTooth", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
	/**
	 * Creates the controller's service on the first call and starts it if idle; later calls only
	 * restart an idle service.
	 */
	public static void initServer()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.initServer();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] initServer", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
	/**
	 * Returns the controller's comma-separated "name_address" list, or "" if the wait fails.
	 */
	public static String getPairedDevices()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] get Paired Devices", Toast.LENGTH_SHORT).show();
				}
			}
		});	

		String pairedDevices="";
		FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return bluetoothController.getPairedDevices();
			}
		});
		
		activity.runOnUiThread(futureResult);
	
		try {
			pairedDevices = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return pairedDevices;
	}
	
	/**
	 * macAddress must not be null. An empty string skips the connection attempt but still shows
	 * the debug toast.
	 */
	public static void connectDevice(final String macAddress,final boolean isSecure)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!macAddress.equals(""))
				{
					bluetoothController.connectDevice(macAddress,isSecure);
				}
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] ConnectDevice macAddress: "+macAddress+" isSecure "+isSecure, Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
	/**
	 * Has no effect in the controller when initServer never ran.
	 */
	public static void disConnect()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.disConnect();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] disConnect ", Toast.LENGTH_SHORT).show();
				}
			}
		});	
	}
	
	/**
	 * Requires initServer to have run. When the service is not in the connected state, the
	 * controller only logs through the data callback.
	 */
	public static void sendMessage(final String message)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.sendMessage(message);
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] sendMessage ", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	public static void stopServer()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.stopServer();
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] StopServer ", Toast.LENGTH_SHORT).show();
				}
			}
		});			
	}
	
	/**
	 * Same blocking pattern as getPairedDevices; yields "" if the wait is interrupted or the call
	 * throws.
	 */
	public static String getDeviceName()
	{

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] getDeviceName", Toast.LENGTH_SHORT).show();
				}
			}
		});	

		String deviceName="";
		FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return bluetoothController.getDeviceName();
			}
		});
		
		activity.runOnUiThread(futureResult);
	
		try {
			deviceName = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return deviceName;

		 
	}
	
	/**
	 * Same blocking pattern; yields "" if the wait is interrupted or the call throws.
	 */
	public static String getDeviceAddress()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] getDeviceAddress", Toast.LENGTH_SHORT).show();				
				}
			}
		});	

		String deviceAddress="";
		FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return bluetoothController.getDeviceAddress();
			}
		});
		
		activity.runOnUiThread(futureResult);
	
		try {
			deviceAddress = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return deviceAddress;

	}
	
	/**
	 * Unlike the other methods this is an instance method, so it needs a BlueToothPlugin object;
	 * the controller only calls the given object's onConnect with a fixed string.
	 */
	public void testConnect(final IBluetooth bluetooth)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bluetoothController.testConnect(bluetooth);
				if(isDebug)
				{
					Toast.makeText(activity, "[BlueToothPlugin] testConnect ", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
	}
}
