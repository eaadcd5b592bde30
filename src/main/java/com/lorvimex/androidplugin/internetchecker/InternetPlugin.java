package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Static entry points called from Unity. Every call is run on the UI thread of the stored
 * activity.
 */
public class InternetPlugin extends Fragment{
	public static final String TAG = "InternetPlugin";
	private static Activity activity;
	
	private static InternetChecker internetChecker;

	/**
	 * Debug toasts stay on until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;
	
	/**
	 * activity is static and set only here, so an instance must exist before any static method is
	 * called.
	 */
	public InternetPlugin(){
		activity = UnityPlayer.currentActivity;
	}
	
	// Set Debug..
	public static void SetDebug(final int val) // (val=0), disable debug, (val != 0) enable debug
	{
		// A toast is shown only when enabling; a value of 0 turns messages off silently.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[InternetPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}			
			}
		});
	}
	
	/**
	 * Must run before the other methods, which all use internetChecker, created here. Tasks posted
	 * from another thread run in posting order, so later calls see it set. commit is run at once,
	 * so the fragment reaches onActivityCreated, and starts listening, before those calls.
	 */
	public static void init(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker = new InternetChecker();
				FragmentManager fm = activity.getFragmentManager();
				fm.beginTransaction().add(internetChecker, "internetChecker").commit();	
				fm.executePendingTransactions();
			
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void setInternetCallbackListener(final IInternetCallback iInternetCallback){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.setInternetCallbackListener(iInternetCallback);	
				
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] setWifiStateChangeListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void registerEvent(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.registerEvent();
				
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] registerEvent", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void unRegisterEvent(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.unRegisterEvent();
				
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] unRegisterEvent", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void scanWifi(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				internetChecker.ScanWifi();
				
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] ScanWifi", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static boolean checkInternet(){
		
		// The toast is posted before the task, so it is queued first.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] checking internet...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		boolean isEnable = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public Boolean call() throws Exception {
               return internetChecker.checkInternet();
           }
        });
        
        // From another thread, get blocks until the UI thread has run the check. From the UI
        // thread, runOnUiThread runs it at once. On failure the stack trace is printed and false
        // is returned.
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
	
	public static boolean isWifiConnected(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is Wifi Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		boolean isConnected = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public Boolean call() throws Exception {
               // Also fires the Wi-Fi connect or disconnect callback, as a broadcast would.
               return internetChecker.isWifiConnected();
           }
        });
        
        activity.runOnUiThread(futureResult);
        try {
            isConnected = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return isConnected; 
	}
	
	public static boolean isMobileConnected(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is mobile Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		boolean isConnected = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public Boolean call() throws Exception {
               return internetChecker.isMobileConnected();
           }
        });
        
        activity.runOnUiThread(futureResult);
        try {
            isConnected = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return isConnected; 
	}

	public static boolean isMobileConnectionFast(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[InternetPlugin] is mobile Connection fast...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		boolean isFast = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public Boolean call() throws Exception {
               // False whenever the mobile network is not TYPE_MOBILE or its subtype is not listed
               // as fast.
               return internetChecker.isMobileConnectionFast();
           }
        });
        
        activity.runOnUiThread(futureResult);
        try {
            isFast = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return isFast; 
	}

	public static String getWifiIP(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi ip...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String wifiIP = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public String call() throws Exception {
               return internetChecker.getWifiIP();
           }
        });
        
        // Same blocking pattern as above; on failure the empty string is returned.
        activity.runOnUiThread(futureResult);
        try {
        	wifiIP = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return wifiIP; 
	}

	public static String getWifiSSID(){ 
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi ssid...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String wifiSSID = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public String call() throws Exception {
               return internetChecker.getWifiSSID();
           }
        });
        
        // The result is whatever the connection info reports, or empty when checkPermission fails.
        activity.runOnUiThread(futureResult);
        try {
        	wifiSSID = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return wifiSSID; 
	}

	public static String getWifiBSSID(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi BSSID...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String wifiBSSID = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public String call() throws Exception {
               return internetChecker.getWifiBSSID();
           }
        });
        
        activity.runOnUiThread(futureResult);
        try {
        	wifiBSSID = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return wifiBSSID; 
	}

	public static String getWifiSpeed(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi speed...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String wifiSpeed = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public String call() throws Exception {
               return internetChecker.getWifiSpeed();
           }
        });
        
        // The result already carries the " Mbps" suffix added by the checker.
        activity.runOnUiThread(futureResult);
        try {
        	wifiSpeed = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return wifiSpeed; 
	}
	
	public static String getWifiRssi(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "getting wifi Rssi...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		String wifiRssi = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() { //return 함수를 받을 때 쓰는 패턴. FutureTask객체와 Callable 객체를 새로 만들어서 사용한다. 주로 내부클래스로 구현한다.
           
			@Override
           public String call() throws Exception {
               return internetChecker.getWifiRssi();
           }
        });
        
        // The RSSI comes back as text, or empty when checkPermission fails.
        activity.runOnUiThread(futureResult);
        try {
        	wifiRssi = futureResult.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } 

	    return wifiRssi; 
	}
	
	
}
