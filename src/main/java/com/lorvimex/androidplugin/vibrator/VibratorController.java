/*
 * Keeps one Vibrator system service inside a fragment with no UI and drives it for the plugin's
 * static entry points. Each public action first runs checkPermission, then fetches the service
 * lazily from the host activity, so the fragment must be attached before any call. The isVibrating
 * flag records that a vibration was started, so stopVibrate cancels only then. Permission results
 * come back through onRequestPermissionsResult under REQUEST_VIBRATE.
 */
package com.lorvimex.androidplugin.vibrator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.lorvimex.androidplugin.utils.PermissionController;

@SuppressLint("NewApi")
public class VibratorController extends Fragment
{
	public static final String TAG 						= "VibratorController";
	
	/**
	 * Set by both vibrate methods and cleared by stopVibrate. It stays true after a timed
	 * vibration ends by itself, so a later stopVibrate still calls cancel.
	 */
	public boolean isVibrating = false;
	
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
	 * tells this request apart from others the fragment forwards to super.
	 */
	private static final int REQUEST_VIBRATE = 23;

	private static String[] PERMISSIONS_VIBRATE =
	{
		Manifest.permission.VIBRATE
	};
	
	private Vibrator vibrator;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here because getActivity() is non-null once the activity is created, and
		// getSystemService needs it.
		init();
	}
	
	public void init()
	{
		if (checkPermission() && vibrator == null)
		{
			vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	public boolean checkVibrator()
	{
		boolean hasVibrator = false;
		
		if (checkPermission())
		{
			if(vibrator == null)
				vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);

			if(vibrator != null)
				vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
			hasVibrator = vibrator.hasVibrator();
		}
		
		return hasVibrator;
	}
	
	public void vibrate(long duration)
	{
		if (checkPermission())
		{
			if(vibrator == null)
				vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			
			if(vibrator != null)
			{
				vibrator.vibrate(duration);
				isVibrating = true;
			}
		}
	}
	
	public void vibratePattern(long[] pattern)
	{
		if (checkPermission())
		{
			if(vibrator == null)
				vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);

			if(vibrator != null)
			{
				// Repeat index 0 replays the whole pattern from its start until cancel, so the
				// vibration keeps going until stopVibrate.
				vibrator.vibrate(pattern, 0);
				isVibrating = true;
			}
		}
	}
	
	public void stopVibrate()
	{
		if (checkPermission())
		{
			if(vibrator == null)
				vibrator				=	(Vibrator) 	getActivity().getSystemService(Context.VIBRATOR_SERVICE);

			if(vibrator != null && isVibrating)
			{
				isVibrating = false;
				vibrator.cancel();
			}
		}
	}
	
	private boolean checkPermission()
	{
		boolean result = true; //checkSelfPermission => 0 perm granted | -1 perm not granted

		// Returns false and requests the permission only when all three hold: isMNC reports true,
		// VIBRATE is not granted, and the activity asks for a rationale. In every other case the
		// caller goes ahead.
		if(PermissionController.isMNC()
			&& getActivity().checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
			&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.VIBRATE))
		{
			result = false;
			getActivity().requestPermissions(PERMISSIONS_VIBRATE, REQUEST_VIBRATE);
		}

		return result;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_VIBRATE:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					
				}
				else
				{	
					
				}
				break;
				
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
