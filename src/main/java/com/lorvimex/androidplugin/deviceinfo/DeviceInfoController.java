/*
 * Reads device identifiers from a headless fragment bound to the host activity: the Android ID,
 * telephony device id, SIM serial, line number, SIM presence and the advertising id. The telephony
 * getters first cache the TelephonyManager and then ask checkPermission. On newer API levels it
 * requests the phone-state permission and reports false until that is granted, so the getter
 * returns an empty value on that call. Values come back synchronously except the advertising id,
 * which is looked up on a worker thread and delivered through the IDeviceInfoCallback set by
 * setDeviceInfoCallbackListener.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.PermissionController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@SuppressLint("NewApi")
public class DeviceInfoController extends Fragment
{
	public static  final String TAG = "DeviceInfoController"; 
	
	/**
	 * Cached on first use once permission is granted; getters that read it call
	 * GetTelephonyService first and only touch it when checkPermission passes.
	 */
	private TelephonyManager tm = null;
	
	/**
	 * Request code passed with the permission request and matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PHONE_INFO = 9;	
	private static String[] PERMISSIONS_READ_PHONE_INFO = { Manifest.permission.READ_PHONE_STATE };
	
	/**
	 * Only the advertising-id path reports through this; it may be null, and every use is guarded.
	 */
	private IDeviceInfoCallback ideviceInfoCallback;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Tries to cache the TelephonyManager as soon as the fragment's activity exists; without
		// permission this only fires the request, and a later getter retries.
		init();
	}
	
	public void init()
	{
		GetTelephonyService();
	}
	
	public void setDeviceInfoCallbackListener(IDeviceInfoCallback ideviceInfoCallback)
	{
		this.ideviceInfoCallback = ideviceInfoCallback;
	}
	
	private void GetTelephonyService ()
	{
		if (checkPermission() && tm == null)
		{
			tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	public String getSecureAndroidId()
	{
		String android_id = "";
		if (checkPermission())
		{
			android_id = Secure.getString(getActivity().getApplicationContext().getContentResolver(), 
					Secure.ANDROID_ID); 
		}
		return android_id;
	}
	
	/**
	 * Type 0 gives the raw ANDROID_ID, types 1 and 2 its MD5 digest as 32 uppercase hex digits,
	 * and any other type an empty string; no permission check is made here.
	 */
	public String getAndroidId(int type)
	{
		String android_id = Secure.getString(getActivity().getContentResolver(),
                Secure.ANDROID_ID); 
		
		if(type == 0)
			return android_id;
		else if(type == 1)
		{
			try {
			    MessageDigest md = MessageDigest.getInstance("MD5");
			    md.update(android_id.getBytes());
			    byte byteData[] = md.digest();
			    StringBuffer sb = new StringBuffer();
			    for (int i = 0; i < byteData.length; i++) {
			     // Adding 0x100 forces three hex digits, so dropping the first keeps the leading
			     // zero: byte 0x0A gives 10+256=266, "10a", then "0a".
			     sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			    }
			    
			    return sb.toString().toUpperCase();
			    
			} catch (NoSuchAlgorithmException e){
			        return "";
			}
		}
		else if(type == 2)
		{
			try {
			    MessageDigest md = MessageDigest.getInstance("MD5");
			    md.update(android_id.getBytes());
			    byte[] byteData = md.digest();
			 
			    //convert the byte to hex format
			    StringBuffer hexString = new StringBuffer();
			    for (int i = 0; i<byteData.length; i++) {
			    	String hex = Integer.toHexString(0xff & byteData[i]);
			    	// Pads single-digit values, e.g. 10 gives "a" then "0a", so types 1 and 2
			    	// yield the same string.
			    	if(hex.length()==1)	
			    		hexString.append('0');
			    	hexString.append(hex);
			    }
			 
			    return hexString.toString().toUpperCase();
			    
			} catch (NoSuchAlgorithmException e){
			        return "";
			}
		}
		
		return "";
		
	}
	
	
	
	/**
	 * Check if a Sim card is present
	 * 
	 * @return false if the Sim is absent or the permission check fails
	 */
	public boolean checkSim() 
	{
    	GetTelephonyService ();
		boolean IsSim = true;
		
    	if (checkPermission())
    	{
			// Only SIM_STATE_ABSENT counts as missing; any other state, such as unknown or
			// PIN-locked, leaves the result true.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
			{
				IsSim = false;
			}
    	}
    	else
    	{
    		IsSim = false;
    	}
		return IsSim;
	}
	
	public String getTelephonyDeviceId()
	{
		GetTelephonyService ();
		// Concatenating with "" turns a null device id into the text "null" rather than returning
		// null.
		return checkPermission() ? "" + tm.getDeviceId() : "";
	}
	
	public String getTelephonySimSerialNumber()
	{
		GetTelephonyService ();
		return checkPermission() ? "" + tm.getSimSerialNumber() : "";
	}
	
	public String generateUniqueId()
	{
		String uniqueId = "";
		GetTelephonyService ();
		if (checkPermission())
		{
			// Because of the "" prefix a missing value hashes as the string "null" instead of
			// throwing.
			String tmDevice = "" + tm.getDeviceId();										  //null on devices without telephone 
			String tmSerial = "" + tm.getSimSerialNumber();                                   //null on devices without SimCard
			String androidId = "" + getAndroidId(0);
		
			// The Android ID hash fills the most significant long and the other two hashes are
			// packed into the least significant long, so the same three inputs always give the
			// same UUID string.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());   //combined 64-bit (Upper-32-bit and lower-32-bit) 
		
			uniqueId = deviceUuid.toString();
		}
		return uniqueId;
	}
	
	private void extractAdvertisingId()
	{
		if(checkPermission())
		{
			AdvertisingIdClient.Info adInfo = null;
			Activity activity = null;
			try
			{
				activity = getActivity();
			} catch(NullPointerException ex)
			{
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException activity is null");
				
				ex.printStackTrace();
			}
			try {
			
				// Each failure below reports its exception name to the callback and leaves adInfo
				// null.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
				
			} catch (IllegalStateException e)
			{
					if(ideviceInfoCallback != null)
						ideviceInfoCallback.GetAdvertisingIdFail("IllegalStateException");
					
					e.printStackTrace();
					
			} catch (GooglePlayServicesRepairableException e) 
			{
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesRepairableException");
				
				e.printStackTrace();
			} 
			catch (IOException e) {
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("IOException");
				
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) 
			{
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesNotAvailableException");
				
				e.printStackTrace();
			}catch(NullPointerException e)
			{
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
				
				e.printStackTrace();
			}
			try {
				
			
			// When the lookup failed adInfo is still null, so this throws and the catch below
			// reports a failure; otherwise the id goes to the completion callback.
			String AdId = adInfo.getId();
			
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdComplete(AdId);
			
			} catch(NullPointerException e)
			{
				if(ideviceInfoCallback != null)
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
				
				e.printStackTrace();
			}
		}
	}
	
	public void getAdvertisingId()
	{
		if(checkPermission())
		{
			// The advertising-id client blocks on I/O, so the lookup runs on its own thread and
			// returns its result only through the callback.
			new AdvertisingIdLooperThread().start();
		}
		
	}
	
	class AdvertisingIdLooperThread extends Thread 
	{  
		public void run() 
		{  
			// Prepares a Looper on the worker thread before the lookup runs; that thread's looper
			// is quit once extractAdvertisingId returns.
			Looper.prepare();                    //Initialize the current thread as a looper.
			extractAdvertisingId();
			Looper looper = Looper.myLooper();   //Return the Looper object associated with the current thread.
			looper.quit();
			
		}
	}
	
	public String getPhoneNumber()
	{
		 GetTelephonyService ();
		 // Unlike the other telephony getters this returns the manager's value as is, so it can be
		 // null.
		 return checkPermission() ? tm.getLine1Number() : "";
	}
	
	void showToastMessage(String message)
	{
	}
	
	/**
	 * Returns false only on API 23 and above, when permission is missing; a permission request is
	 * fired in that case, whether or not a rationale should be shown.
	 */
	private boolean checkPermission()
	{
		if (PermissionController.isMNC())
		{
			if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
			
				if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) 
				{
					
					getActivity().requestPermissions( PERMISSIONS_READ_PHONE_INFO, REQUEST_PHONE_INFO);	
					return false;
				} 
				else 
				{
					getActivity().requestPermissions( PERMISSIONS_READ_PHONE_INFO, REQUEST_PHONE_INFO);
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
		
		// The grant result is not acted on here; a granted permission takes effect on the next
		// getter call, which re-checks it and caches the manager.
		if (requestCode == REQUEST_PHONE_INFO)	
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
    }
}
