/*
 * Headless fragment that reads and writes named SharedPreferences files for its host activity,
 * where each public operation first calls checkPermission and does nothing, or returns 0, "" or
 * null, when that reports false. Every read and write goes through CreateGetSharedPrefInstance,
 * which relies on the activity field that onActivityCreated fills in, so the fragment must be
 * attached and its activity created before any data call. Each write takes a fresh Editor and
 * commits it before returning.
 */
package com.lorvimex.androidplugin.sharedpref;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class SharedPrefController extends Fragment
{

	public static final String TAG = "SharedPrefController";

	private Activity activity;

	/**
	 * Searched by CreateGetSharedPrefInstance before it falls back to the application context.
	 */
	private ArrayList<SharedPreferences> sharedPrefCollection = new ArrayList<SharedPreferences>();

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The field is cached here because CreateGetSharedPrefInstance reads it rather than
		// getActivity(); a data call before this point would dereference a null activity.
		getActivityInstance();
	}

	private void getActivityInstance()
	{
		// Keeps the first activity seen, so a later onActivityCreated after a re-attach does not
		// replace it.
		if (activity == null)
		{
			activity = getActivity();
		}
	}

	public void saveIntData(String sharedPrefName, String dataKey, int value)
	{
		if (!checkPermission())
		{
			return;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		Editor editor = sharedPref.edit();
		editor.putInt(dataKey, value);
		// commit writes synchronously on the calling thread, which is the UI thread when reached
		// through the plugin; its boolean success result is dropped.
		editor.commit();
	}

	public void saveStringData(String sharedPrefName, String dataKey, String value)
	{
		if (!checkPermission())
		{
			return;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		Editor editor = sharedPref.edit();
		editor.putString(dataKey, value);
		editor.commit();
	}

	public void saveArrayString(String sharedPrefName, String dataKey, ArrayList<String> stringSet)
	{
		if (!checkPermission())
		{
			return;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);

		Editor editor = sharedPref.edit();
		// A HashSet drops duplicates and order: saving ["a", "b", "a"] stores {"a", "b"}, and
		// loadArrayString may hand them back in any order.
		Set<String> set = new HashSet<String>();
		set.addAll(stringSet);
		editor.putStringSet(dataKey, set);
		editor.commit();
	}

	public int loadIntData(String sharedPrefName, String dataKey)
	{
		// 0 is both the result when permission is refused and the default for a missing key, so
		// neither can be told apart from a stored 0.
		int value = 0;
		if (!checkPermission())
		{
			return value;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		value = sharedPref.getInt(dataKey, 0);
		return value;
	}

	public String loadStringData(String sharedPrefName, String dataKey)
	{
		// As with loadIntData, "" covers refused permission, a missing key and a stored empty
		// string alike.
		String value = "";

		if (checkPermission())
		{
			value = CreateGetSharedPrefInstance(sharedPrefName).getString(dataKey, "");
		}
		return value;
	}

	public ArrayList<String> loadArrayString(String sharedPrefName, String dataKey)
	{
		// Stays null both when permission is refused and when the key is absent, so callers must
		// null-check the result.
		ArrayList<String> ret = null;

		if (!checkPermission())
		{
			return ret;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		sharedPref.edit();
		Set<String> set = sharedPref.getStringSet(dataKey, null);
		if (set != null)
		{
			ret = new ArrayList<String>(set);
		}
		return ret;
	}

	public void clearAllSharedPrefValue(String sharedPrefName)
	{
		if (!checkPermission())
		{
			return;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		Editor editor = sharedPref.edit();
		// clear empties every key in the named file, not only the keys written through this class.
		editor.clear();
		editor.commit();
	}

	public void removeSharedPrefValue(String sharedPrefName, String dataKey)
	{
		if (!checkPermission())
		{
			return;
		}

		SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefName);
		Editor editor = sharedPref.edit();
		// Removing a key that is not present leaves the file unchanged.
		editor.remove(dataKey);
		editor.commit();
	}

	public String convertIntArrayListToString(ArrayList<Integer> collection, String delimiter)
	{
		String ret = "";

		// Returns "" when refused, the same result an empty list gives.
		if (!checkPermission())
		{
			return ret;
		}

		StringBuilder builder = new StringBuilder();
		// Each value is followed by the delimiter: [1, 2, 3] with "," builds "1,2,3,", and
		// trimming delimiter.length() characters leaves "1,2,3"; a null element throws
		// NullPointerException when unboxed.
		for (int data : collection)
		{
			builder.append(data).append(delimiter);
		}
		// drop the trailing delimiter
		if (builder.length() > 0)
		{
			builder.setLength(builder.length() - delimiter.length());
		}
		ret = builder.toString();
		return ret;
	}

	public SharedPreferences CreateGetSharedPrefInstance(String sharedPrefName)
	{
		if (!checkPermission())
		{
			// Callers dereference the result without a null check; they each check first.
			return null;
		}

		SharedPreferences sharedPref = null;

		//check if we have already create share pref for data
		int len = sharedPrefCollection.size();

		for (int index = 0; index < len; ++index)
		{
			SharedPreferences currentSharedPref = sharedPrefCollection.get(index);
			// contains tests for a key inside a file, so this matches an instance holding a key
			// equal to sharedPrefName, not a file with that name.
			if (currentSharedPref.contains(sharedPrefName))
			{
				sharedPref = currentSharedPref;
				break;
			}
		}

		if (sharedPref == null)
		{
			if (	activity.getApplicationContext() != null)
			{
				// getSharedPreferences returns the same instance for the same name within the
				// process; MODE_PRIVATE limits the file to this app.
				sharedPref = activity.getApplicationContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			}
		}

		return sharedPref;
	}

	// Requests a missing storage permission when a rationale should be shown; true when access may go ahead
	private boolean checkPermission()
	{
		boolean ret = false;
		// Below Android M every storage operation is allowed without any permission query.
		if (PermissionController.isMNC())
		{
			// getActivity() is used here, so this must run while the fragment is attached. Read is
			// tried first and write only when read is not being requested; each request also needs
			// the CAMERA rationale flag to be true, so a missing storage grant with that flag
			// false still returns true.
			if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
			{
				getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
			}else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
			{
				getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
			}else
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
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; any
	 * other code goes to the superclass.
	 */
	private static final int REQUEST_READ_STORAGE = 29;


	private static final int REQUEST_WRITE_STORAGE = 30;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_READ_STORAGE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
			}
		}else if (requestCode == REQUEST_WRITE_STORAGE)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
