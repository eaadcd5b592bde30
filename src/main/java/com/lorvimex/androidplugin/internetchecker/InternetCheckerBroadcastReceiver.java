/*
 * Relays connectivity, RSSI-change and scan-results broadcasts to an IInternetChecker. Every
 * action goes to the same iInternetChecker.onReceive() with no payload. isRegistered makes
 * registerEvent and unRegisterEvent safe to repeat.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class InternetCheckerBroadcastReceiver extends BroadcastReceiver{
	
	private Activity activity = null;
    private IInternetChecker iInternetChecker = null;
    /**
     * Guards against unregistering a receiver that is not registered, which the platform rejects
     * with an IllegalArgumentException.
     */
    private boolean isRegistered = false;
    
    public InternetCheckerBroadcastReceiver(Activity activity, IInternetChecker iInternetChecker){
    	this.activity = activity;
    	this.iInternetChecker = iInternetChecker;
    }
    
    /**
     * One receiver is registered under three filters, once. unregisterReceiver(this) removes all
     * three at once, and only while they are registered.
     */
    public void registerEvent(){
        if (isRegistered) return;
        activity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.registerReceiver(this, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        activity.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        isRegistered = true;
    }
    
	public void unRegisterEvent(){
		if (!isRegistered) return;
		activity.unregisterReceiver(this);
		isRegistered = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These branches are empty, so every action falls through to the same forward below.
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		}else if(action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
		}else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
		}
		
		if(iInternetChecker != null){
			iInternetChecker.onReceive();	
		}
	}
	
}
