/*
 * A headless fragment that answers connectivity and Wi-Fi queries from the platform's system
 * services and pushes Wi-Fi events to a registered IInternetCallback. Once the host activity is
 * created it builds an InternetCheckerBroadcastReceiver and registers it, and each broadcast it
 * receives comes back to onReceive, which fires the connect or disconnect callback and, when
 * connected, reports signal strength. Every query first passes checkPermission; when that returns
 * false the query yields its default of false or an empty string. The ConnectivityManager and
 * WifiManager are fetched lazily and cached in fields shared by all queries, and the receiver is
 * unregistered in onDestroy.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.List;

@SuppressLint("NewApi")
public class InternetChecker extends Fragment implements IInternetChecker{
	public static final String TAG = "InternetChecker";
	
    /**
     * Null until setInternetCallbackListener runs. Every callback site checks for null, so events
     * before that produce no callback.
     */
    private IInternetCallback iInternetCallback = null;

    /**
     * Request codes passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CHANGE_WIFI_STATE = 12;
    private static final int REQUEST_ACCESS_WIFI_STATE = 13;
	private static String[] PERMISSIONS_WIFI = 
		{ 
			android.Manifest.permission.CHANGE_WIFI_STATE,
			android.Manifest.permission.ACCESS_WIFI_STATE
		};
	
	/**
	 * Filled on first use by getConnectivityManager and then reused by every connectivity query.
	 */
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	 
	/**
	 * Created in init. registerEvent and unRegisterEvent check for null, so they do nothing if
	 * called before init.
	 */
	private InternetCheckerBroadcastReceiver internetCheckerBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs getActivity() to be non-null for the receiver and its
		// registration.
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops broadcasts from reaching this fragment after it is destroyed.
		unRegisterEvent();
	}
	
	public void init(){
		// The receiver gets this fragment as its IInternetChecker, so its broadcasts reach
		// onReceive below.
		internetCheckerBroadcastReceiver = new InternetCheckerBroadcastReceiver(getActivity(),this);
		registerEvent();
	}
	
	public void registerEvent(){
		// The receiver ignores a second registerEvent while it is registered, so repeated calls
		// register it only once.
		if (internetCheckerBroadcastReceiver != null){
			internetCheckerBroadcastReceiver.registerEvent();
		}	
	}
	
	public void unRegisterEvent(){
		if (internetCheckerBroadcastReceiver != null){
			internetCheckerBroadcastReceiver.unRegisterEvent();
		}	
	}
	
	public void setInternetCallbackListener(IInternetCallback iInternetCallback){
		this.iInternetCallback = iInternetCallback;
	}
	
    public void ScanWifi(){
    	if (checkPermission()){
    		getWifiManager();
	    	// The scan completes asynchronously. Its SCAN_RESULTS_AVAILABLE_ACTION broadcast
	    	// reaches onReceive through the receiver.
	    	wifiManager.startScan();
    	}
    }
    
	/**
	 * This sets the field and returns nothing, so callers read connectivityManager right after
	 * calling it.
	 */
	private void getConnectivityManager(){
		if (checkPermission()){
			if(connectivityManager == null)
			{
				connectivityManager = (ConnectivityManager)getActivity().getSystemService (Context.CONNECTIVITY_SERVICE);
			}
		}
	}
	
	private void getWifiManager(){
		if (checkPermission()){
			if (wifiManager == null)
			{//Android Wifi Manager  Get instance
				wifiManager = (WifiManager)getActivity().getSystemService (Context.WIFI_SERVICE);
			}
		}
	}
		
	/**
	 * True when either Wi-Fi or mobile data reports CONNECTED. Also false when checkPermission
	 * fails.
	 */
	public boolean checkInternet() {
		boolean isEnable = false;
		
    	if (checkPermission()){
    		getConnectivityManager();
		
    		NetworkInfo isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		boolean isWifiAvail = isWifi.getState() == NetworkInfo.State.CONNECTED;
    		NetworkInfo isMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		// devices without a mobile radio return no mobile network info
    		boolean isMobileAvail = isMobile != null && isMobile.getState() == NetworkInfo.State.CONNECTED;
    		if(isWifiAvail || isMobileAvail){
    			isEnable = true;    			
    		}
    	}
    	
		return isEnable;
	}
	
	public boolean isMobileConnected(){
		boolean isConnected = false;
    	if (checkPermission()){
    		getConnectivityManager();
    		
	        final NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        isConnected = (network != null && network.getState() == NetworkInfo.State.CONNECTED);
    	}  
        return isConnected;
	}
	
	public boolean isWifiConnected(){
		boolean isConnected = false;
    	if (checkPermission()){
    		getConnectivityManager();
    		
	        final NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        isConnected = (network.getState() == NetworkInfo.State.CONNECTED);
	          
	        // Every call fires exactly one of onWifiConnect or onWifiDisconnect, so a plain query
	        // also notifies the callback, as onReceive does.
	        if(isConnected){
	        	if(iInternetCallback != null){
	        		iInternetCallback.onWifiConnect();
	        	}
	        }else{
	        	if(iInternetCallback != null){
	        		iInternetCallback.onWifiDisconnect();
	        	}
	        }
    	}
        return isConnected;
	}
	
	/**
	 * Returns a level from 0 to 4 as text, because five levels are asked for. Returns an empty
	 * string when checkPermission fails.
	 */
	public String getWifiSignalStrength(){
		int level = 0;
		String result = "";
    	if (checkPermission()){
    		getWifiManager();
		
			int numberOfLevels = 5;
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// calculateSignalLevel maps the RSSI to a value from 0 to numberOfLevels - 1, which is
			// 0 to 4 here.
			level = WifiManager.calculateSignalLevel (wifiInfo.getRssi(), numberOfLevels);
			result = String.valueOf(level);
    	}
		return result;
	}

	
	/**
	 * Looks for the connected access point among the scan results by BSSID. Only a match computes
	 * a strength and fires onWifiSignalStrengthChange. With Wi-Fi not enabled, or with no matching
	 * result, it returns "" and fires no callback.
	 */
	private String reportWifiSignalStrength(){
		String result = "";
		int strength = 0;
    	if (checkPermission()){
    		getWifiManager();
		
    		int state = wifiManager.getWifiState();
    		if (state == WifiManager.WIFI_STATE_ENABLED){
    		    List<ScanResult> scanResults = wifiManager.getScanResults();
    		    for(ScanResult scanResult : scanResults) {
    		    	if(scanResult.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
        		    	// With 101 levels the level runs from 0 to 100, so per equals the level as
        		    	// a percentage. Level 80 gives per 80 and strength 3. Level 100 gives 4.
        		    	// Level 24 leaves strength at 0.
        		    	int numberOfLevels = 101;
        		    	int level = WifiManager.calculateSignalLevel (wifiManager.getConnectionInfo().getRssi(), numberOfLevels);
        		    	int per = (100 * level) / (numberOfLevels - 1);
        		    	if(per >= 100){
        		    		strength = 4;
        		    	}else if(per >= 75){
        		    		strength = 3;
        		    	}else if(per >= 50){
        		    		strength = 2;
        		    	}else if(per >= 25){
        		    		strength = 1;
        		    	}
        		    	
        		    	result = String.valueOf(strength);
        		    	if(iInternetCallback != null){
        		    		iInternetCallback.onWifiSignalStrengthChange(strength,per);
        		    	}
     		        }   
    		    }
    		}
    	}
		return result;
	}
	
	public String getWifiIP(){
		String IP = "";
    	if (checkPermission()){
    		getWifiManager();
    
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		
    		int intMyIP = wifiInfo.getIpAddress();
    		// unsigned ops so octets of 128 and above are not negative
    		int intMyIP3 = intMyIP >>> 24;
    		// Masking off the top byte leaves a non-negative 24-bit value, so the divisions and
    		// remainders below yield plain byte values.
    		int intMyIP3mod = intMyIP & 0xFFFFFF;
    		int intMyIP2 = intMyIP3mod / 0x10000;
    		int intMyIP2mod = intMyIP3mod % 0x10000;
    		int intMyIP1 = intMyIP2mod / 0x100;
    		int intMyIP0 = intMyIP2mod % 0x100;
    		
    		IP=String.valueOf(intMyIP0)+"."+String.valueOf(intMyIP1)+"."+String.valueOf(intMyIP2)+"."+String.valueOf(intMyIP3);
    	}
    	return IP;
	}
	
	public String getWifiSSID()
	{
		String SSID = "";
    	if (checkPermission()){
    		getWifiManager();
    		
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
    		SSID = wifiInfo.getSSID();
    	}
		return SSID;
	}
	
	public String getWifiBSSID()
	{
		String BSSID = "";
    	if (checkPermission()){
    		getWifiManager();
    		
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
    		BSSID = wifiInfo.getBSSID();
    	}
		return BSSID;
	}
	
	public String getWifiSpeed()
	{
		String linkSpeed = "";
    	if (checkPermission()){
    		getWifiManager();
    		
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
    		// getLinkSpeed reports the speed in Mbps, so the unit is appended to the number.
    		linkSpeed = wifiInfo.getLinkSpeed() + " Mbps";
    	}
		return linkSpeed;
	}
	
	public String getWifiRssi()
	{
		String rssi = "";
    	if (checkPermission()){
    		getWifiManager();
    		
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
    		rssi = String.valueOf(wifiInfo.getRssi());
    	}
		return rssi;
	}
	
	public boolean isMobileConnectionFast(){
		boolean isConnected = false;
    	if (checkPermission()){
    		getConnectivityManager();
    		
	        final NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // A missing mobile network gives false without calling isConnectionFast.
	        isConnected = network != null && isConnectionFast(network.getType(),network.getSubtype());  
    	}
        
        return isConnected;
	}
	
	/**
	 * Returns true only when the type is TYPE_MOBILE and the subtype is one of the EVDO,
	 * HSPA-family, UMTS, EHRPD or LTE cases. Every other type or subtype gives false, and so does
	 * a failed checkPermission.
	 */
	private boolean isConnectionFast(int type, int subType){
		boolean isFast = false;
 
    	if (checkPermission()){
	        if(type==ConnectivityManager.TYPE_MOBILE){
	            switch(subType){
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	                isFast = false;
	                break;
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	                isFast = false;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	                isFast = false;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	                isFast = false;
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EHRPD:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSPAP:
	                isFast = true;
	                break;
	            case TelephonyManager.NETWORK_TYPE_IDEN:
	                isFast = false;
	                break;
	            case TelephonyManager.NETWORK_TYPE_LTE:
	                 isFast = true;
	                 break;
	            // Unknown
	            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	            // Any subtype not listed above falls here, so it counts as slow.
	            default:
	                 isFast = false;
	            }
	        } else{
	        	isFast = false;
	        }
    	}
    	return isFast;
	}
	
	/**
	 * At most one permission is requested per call, and CHANGE_WIFI_STATE is checked first. A
	 * request is made only when the permission is missing and shouldShowRequestPermissionRationale
	 * is true; that call then returns false. A missing permission with no rationale requested
	 * still returns true. When PermissionController.isMNC() is false, it returns true without any
	 * check.
	 */
	private boolean checkPermission(){//marshmallow permission
		boolean ret = false;
		
		if (PermissionController.isMNC())
		{
			if (getActivity().checkSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
					&& getActivity().shouldShowRequestPermissionRationale(android.Manifest.permission.CHANGE_WIFI_STATE))
			{
				getActivity().requestPermissions(new String[]{android.Manifest.permission.CHANGE_WIFI_STATE }, REQUEST_CHANGE_WIFI_STATE);
			}
			else if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
					&& getActivity().shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_WIFI_STATE))
			{
				getActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_WIFI_STATE }, REQUEST_ACCESS_WIFI_STATE);
			}
			else
			{
				ret = true;
			}		
		}
		else
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Grant results are not stored here. checkPermission re-reads the permission state on each
	 * call, so a grant counts from the next query.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CHANGE_WIFI_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					
				} 
				break;
			}
			case REQUEST_ACCESS_WIFI_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
		
				} 
				break;
			}
			// Request codes other than the two above go to the default handling.
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	@Override
	public void onReceive() {
		// Each broadcast re-runs isWifiConnected, so the connect or disconnect callback fires
		// every time. Signal strength is reported only while connected.
		if(isWifiConnected())
		{
			reportWifiSignalStrength();
		}
	}
	
}
