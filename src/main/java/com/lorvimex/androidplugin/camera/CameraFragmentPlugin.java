/*
 * Static entry points that run their work on the Unity player activity's UI thread, with optional
 * debug toasts: init builds a camera fragment and openCamera places it in the view hierarchy. The
 * constructor must run before any static method, since it is the only place the shared activity
 * field is set. After that, init must run before openCamera.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraFragmentPlugin {

	/**
	 * Debug toasts are shown while this is true; SetDebug changes it on the UI thread.
	 */
	private static boolean isDebug = true;
	private static Activity activity;
	private static CameraFragment cameraFragment;

	public CameraFragmentPlugin()
	{
		// Stores the Unity activity in a static field shared by every static method, so each new
		// instance overwrites it.
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{			
				// Zero turns debug off; any other value, e.g. 2, turns it on and shows a toast
				// that echoes the value.
				if (val == 0) {
					isDebug = false;
				} 
				else {
					isDebug = true;
					Toast.makeText(activity, "[CameraFragmentPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});				
	}

	// create the camera fragment that openCamera attaches to the view hierarchy
	public static void init() {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				cameraFragment = new CameraFragment();
				if (isDebug) {
					Toast.makeText(activity, "[CameraFragmentPlugin] Init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void openCamera() {
		activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// Starts from the content root and asks the helper for a leaf view; the fragment
				// goes into that leaf's parent, so nothing is attached when no leaf or parent is
				// found, though the debug toast still shows.
				ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
				View topMostView = CameraHelper.getLeafView(rootView);
				if (topMostView != null) {
					ViewGroup leafParent = (ViewGroup) topMostView.getParent();
					if(leafParent != null) {
						// A fragment transaction needs a container id, so the parent is given a
						// fixed one before replace targets it.
						leafParent.setId(131912);
						FragmentManager fragmentManager = activity.getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();   
						// Requires init to have run first; the tag lets the fragment be found
						// again by name, and a later call leaves the fragment where it is.
						fragmentTransaction.replace(leafParent.getId(), cameraFragment, "cameraFragment");
						fragmentTransaction.commit();
					}
				}
				if (isDebug) {
					Toast.makeText(activity, "[CameraFragmentPlugin] openCamera", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
}
