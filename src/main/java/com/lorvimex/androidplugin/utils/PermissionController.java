package com.lorvimex.androidplugin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvimex.androidplugin.interfaces.IPermission;

/**
 * Lint's warning is silenced for the API 23 calls; the static checks guard them with isMNC.
 */
@SuppressLint("NewApi")
public class PermissionController implements IPermission {

	/**
	 * Activity.checkSelfPermission exists only from API 23, so callers must be on 23 or later.
	 */
	@Override
	public boolean checkPermission(Activity activity, String selfPermission) {
		// Asks the platform directly, with no API level check.
		return activity.checkSelfPermission(selfPermission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasSelfPermission(Activity activity, String[] selfPermission){
		if(isMNC()){
			// An empty array grants nothing to check and yields true.
			for(String permission: selfPermission){
				// Stops at the first permission not granted.
				if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
					return false;
				}
			}
			return true;
		}else{
			return true;
		}
	}

	public static boolean hasSelfPermission(Activity activity, String selfPermission){
		if(isMNC()){
			if(activity.checkSelfPermission(selfPermission) == PackageManager.PERMISSION_GRANTED){
				return true;
			}
			return false;
		}else{
			return true;
		}
	}

	/**
	 * True on Android M (API 23) and later, where permissions are granted at run time; below it
	 * both hasSelfPermission overloads report true without asking the platform.
	 */
	public static boolean isMNC(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return true;
		}else{
			return false;
		}
	}
}
